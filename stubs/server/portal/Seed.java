/*
 * Fills a new Store with demo data: three users, a two-level forum tree, threads, replies, likes,
 * a favourite, private messages, circles with posts, critiques, likes and collects, follows,
 * editorial links and classified items. Most rows go through the Store's own operations, while
 * hits, read counts, thread likes, follows, collects and the editorial lists are set or added
 * directly. The static clock t starts two days back, and tick moves it on 5400 seconds before each
 * dated row, so those rows get distinct, rising times. A few late rows are pinned near the present
 * instead. The clock is set to 0 at the end, so Store.now falls back to the system time.
 */
package portal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import portal.Store.Cat;
import portal.Store.Circle;
import portal.Store.Link;
import portal.Store.QPost;
import portal.Store.Topic;
import portal.Store.User;

/**
 * Part of the replacement server that stands in for the portal API, which can't be had here.
 * Seed data, made at start through the same Store operations that the endpoints use.
 * Users: demo/demo123, alice/alice123, bob/bob123 (see PortalServer).
 */
final class Seed {
	private Seed() {
	}

	private static long t;

	private static void tick(Store s) {
		t += 5400;
		s.clock(t);
	}

	private static List<String> pics(Store s, int uid, int n, int color) {
		List<String> r = new ArrayList<>();
		int[][] sizes = { { 240, 180 }, { 180, 240 }, { 240, 240 } };
		for (int i = 0; i < n; i++) r.add(s.image(uid, sizes[(color + i) % 3][0], sizes[(color + i) % 3][1], color * 0x3a5f17 + i * 0x203040).url);
		return r;
	}

	static void fill(Store s) {
		long now = System.currentTimeMillis() / 1000;
		t = now - 2 * 86400;
		s.clock(t);
		User demo = s.register("demo", "demo123", "demo@example.com", 1);
		User alice = s.register("alice", "alice123", "alice@example.com", 2);
		User bob = s.register("bob", "bob123", "bob@example.com", 1);
		demo.introduce = "演示账号";
		alice.introduce = "喜欢摄影和猫";
		bob.oicq = "10001";

		s.forum(1, 0, "生活");
		s.forum(155, 1, "摄影天地");
		s.forum(197, 1, "美食分享");
		s.forum(202, 1, "旅游出行");
		s.forum(2, 0, "兴趣");
		s.forum(74, 2, "宠物乐园");
		s.forum(148, 2, "家居装修");
		s.forum(147, 2, "汽车之家");
		s.forum(3, 0, "综合");
		s.forum(10, 3, "灌水闲聊");
		s.forum(11, 3, "站务公告");

		Object[][] threads = {
				{ 11, bob, "论坛版规（请先阅读）", "发帖请选择正确的版块，文明交流，禁止广告。", 0 },
				{ 155, alice, "周末拍的晚霞", "傍晚在江边拍的，天空像烧起来一样。", 3 },
				{ 197, demo, "自制红烧肉", "五花肉切块，冰糖炒色，小火炖一个小时。", 2 },
				{ 155, bob, "城市夜景分享", "三脚架加长曝光，大家看看效果如何。", 2 },
				{ 202, bob, "五一去哪儿玩", "想找个人少景美的地方，求推荐。", 1 },
				{ 74, alice, "我家猫咪", "新来的小橘猫，特别能吃。", 2 },
				{ 148, demo, "小户型装修心得", "收纳是关键，墙面尽量利用起来。", 1 },
				{ 147, bob, "新车提车作业", "终于提车了，分享几张照片。", 2 },
				{ 197, alice, "街边小吃推荐", "老街口那家煎饼果子真的好吃。", 1 },
				{ 10, demo, "大家好，新人报到", "刚注册，请多关照！", 0 },
				{ 10, alice, "今天天气真好", "@demo 周末一起去拍照吗？", 0 } };
		List<Topic> ts = new ArrayList<>();
		for (int i = 0; i < threads.length; i++) {
			Object[] r = threads[i];
			tick(s);
			User u = (User) r[1];
			ts.add(s.postThread(u.uid, (Integer) r[0], (String) r[2], (String) r[3], pics(s, u.uid, (Integer) r[4], i + 1)));
		}
		for (Topic x : ts) x.hits = 5 + x.tid * 7 % 40;
		tick(s);
		s.reply(demo.uid, ts.get(1), "拍得真漂亮！@alice 用的什么相机？", Collections.emptyList());
		tick(s);
		s.reply(alice.uid, ts.get(1), "手机拍的，没有修图。", Collections.emptyList());
		tick(s);
		s.reply(bob.uid, ts.get(2), "看着就饿了", pics(s, bob.uid, 1, 9));
		tick(s);
		s.reply(alice.uid, ts.get(9), "欢迎欢迎", Collections.emptyList());
		ts.get(1).digs.add(demo.uid);
		ts.get(1).digs.add(bob.uid);
		ts.get(2).digs.add(alice.uid);
		ts.get(5).digs.add(demo.uid);
		tick(s);
		s.favorite(demo.uid, ts.get(1).tid);
		tick(s);
		s.sendPm(bob.uid, demo.uid, "欢迎来到论坛，有问题可以找我。");
		tick(s);
		s.sendPm(alice.uid, demo.uid, "你好，周末一起去拍照吗？");
		tick(s);
		s.sendPm(demo.uid, alice.uid, "好啊，几点？");

		Circle c1 = s.circle("随手拍", "分享身边的美好瞬间", 0xe07030);
		Circle c2 = s.circle("美食圈", "吃货的聚集地", 0xd04060);
		Circle c3 = s.circle("萌宠", "猫猫狗狗", 0x40a070);
		s.circle("吐槽大会", "有话直说", 0x6060c0);
		Object[][] qp = { { c1, alice, "路边的小花开了", 2 }, { c2, bob, "今天的午饭 [微笑]", 1 }, { c3, alice, "猫咪睡午觉", 1 },
				{ c1, demo, "下班路上的晚霞", 1 }, { c2, demo, "有人知道哪里的火锅好吃吗？", 0 } };
		List<QPost> qs = new ArrayList<>();
		for (int i = 0; i < qp.length; i++) {
			tick(s);
			User u = (User) qp[i][1];
			qs.add(s.quanPost(u.uid, ((Circle) qp[i][0]).id, (String) qp[i][2], pics(s, u.uid, (Integer) qp[i][3], i + 20)));
		}
		for (QPost p : qs) p.readnum = 3 + p.id * 5 % 20;
		s.following(demo.uid).add(alice.uid);
		s.following(alice.uid).add(demo.uid);
		s.following(bob.uid).add(demo.uid);
		s.clock(now - 1800);
		s.critique(demo.uid, qs.get(0), "好看！", 0);
		s.clock(now - 1200);
		s.critique(alice.uid, qs.get(0), "谢谢～", demo.uid);
		s.critique(alice.uid, qs.get(4), "春熙路那家不错", 0);
		s.quanDig(demo.uid, qs.get(0));
		s.quanDig(alice.uid, qs.get(3));
		s.collects(demo.uid).put(qs.get(2).id, s.now());
		s.clock(now - 600);
		s.reply(bob.uid, ts.get(10), "算我一个 @alice", Collections.emptyList());

		for (int i : new int[] { 1, 3, 5 }) s.slides.add(link(ts.get(i).tid, ts.get(i).subject, ts.get(i).images.get(0), "read.php?tid=" + ts.get(i).tid));
		s.acts.add(link(0, "摄影大赛开始报名", s.image(0, 320, 120, 0x2080c0).url, s.base + "/huodong.php?id=1"));
		s.acts.add(link(0, "美食节线下聚会", s.image(0, 320, 120, 0xc08020).url, s.base + "/huodong.php?id=2"));
		s.acts.get(0).date = Store.day(now + 5 * 86400);
		s.acts.get(1).date = Store.day(now + 12 * 86400);
		for (Link a : s.acts) a.from = "站务";
		s.buttons.add(link(0, "打卡", s.image(0, 24, 24, 0xe04040).url, s.base + "/dk.php?needlogin=1"));
		s.buttons.add(link(0, "发布", s.image(0, 24, 24, 0x4040e0).url, s.base + "/submit.php?openNewWindow=1&needlogin=1"));
		s.ad = link(0, "欢迎使用", s.image(0, 320, 480, 0x3070b0).url, s.base + "/huodong.php?id=1");
		s.quanSlides.add(link(0, c2.title, c2.img, "qid=" + c2.id));
		s.quanSlides.add(link(ts.get(1).tid, ts.get(1).subject, ts.get(1).images.get(0), "tid=" + ts.get(1).tid));

		Cat[] cs = { s.cat("二手", "info", 0x808020), s.cat("房产", "info", 0x208080), s.cat("招聘", "zhaopin", 0x802080),
				s.cat("求职", "resume", 0x208020), s.cat("交友", "jiaoyou", 0xc04080), s.cat("宠物", "info", 0x40c080),
				s.cat("车辆", "info", 0x4080c0), s.cat("服务", "info", 0xc08040) };
		s.clock(now - 7200);
		s.addItem(bob.uid, cs[0], "九成新自行车转让", "骑了半年，价格面议。", "13800000001", pics(s, bob.uid, 1, 30));
		s.addItem(bob.uid, cs[2], "招聘前台一名", "五险一金，双休。", "13800000001", Collections.emptyList());
		s.addItem(demo.uid, cs[3], "求职：Android 开发", "三年经验，熟悉 Java。", "13800000000", Collections.emptyList());
		s.addItem(alice.uid, cs[4], "周末摄影搭子", "喜欢拍照的朋友一起出去走走。", "13800000002", Collections.emptyList());
		s.clock(0);
	}

	private static Link link(int tid, String subject, String img, String link) {
		Link l = new Link();
		l.tid = tid;
		l.subject = subject;
		l.img = img;
		l.link = link;
		return l;
	}
}
