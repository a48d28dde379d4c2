/*
 * Answers the forum endpoints from the Store given to the constructor, building each answer as an
 * ordered map with Json.o or through the server's ok, fail and needLogin helpers. Lists are
 * gathered by scanning the store's collections, sorted and then cut to pages of PAGE with
 * Store.page and the request's page number. NEWEST puts the later postdate first and breaks ties
 * by the higher tid. Handlers that change data first turn away a request whose uid is 0, then
 * check the input. Some reads change state too: readConv clears a conversation's new flag, and a
 * page-1 notices call marks every matching notice read.
 */
package portal;

import static portal.Json.o;
import static portal.PortalServer.fail;
import static portal.PortalServer.needLogin;
import static portal.PortalServer.ok;
import static portal.Store.esc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.Store.Attachment;
import portal.Store.Conv;
import portal.Store.Fav;
import portal.Store.Forum;
import portal.Store.Link;
import portal.Store.Msg;
import portal.Store.Notice;
import portal.Store.Post;
import portal.Store.Topic;
import portal.Store.User;

/**
 * Part of the replacement server that stands in for the portal API, which can't be had here.
 * The …/app2/ endpoints: boards and threads, posting, likes, private
 * messages, @-notices, favourites, search, the home tabs, classifieds and the splash ad.
 */
final class ForumApi {
	static final int PAGE = 20;
	/** Posts per page of the thread page; the thread detail answer pages by the same count. */
	static final int READ_PAGE = 10;

	private final Store s;

	ForumApi(Store s) {
		this.s = s;
	}

	private static final Comparator<Topic> NEWEST = (a, b) -> Long.compare(b.postdate, a.postdate) != 0
			? Long.compare(b.postdate, a.postdate) : b.tid - a.tid;

	// ---- forum lists ----

	Object boards() {
		List<Object> list = new ArrayList<>();
		long today = Store.startOfToday();
		for (Forum f : s.forums.values()) {
			if (f.fup == 0) continue;
			Topic last = null;
			int num = 0;
			for (Topic t : s.topics.values()) {
				if (t.fid != f.fid) continue;
				if (last == null || t.lastpost > last.lastpost) last = t;
				if (t.postdate >= today) num++;
				for (Post p : t.posts) if (p.postdate >= today) num++;
			}
			list.add(o("fid", f.fid, "name", f.name, "logo", f.logo, "num", num, "thread",
					last == null ? o("tid", "", "fup", f.fup, "subject", "") : o("tid", last.tid, "fup", f.fup, "subject", esc(last.subject))));
		}
		return o("forums", list);
	}

	Object boardTree() {
		List<Object> list = new ArrayList<>();
		for (Forum f : s.forums.values()) list.add(o("fid", f.fid, "fup", f.fup, "name", f.name));
		return o("forums", list);
	}

	Object pictureBoards() {
		List<Object> list = new ArrayList<>();
		for (Forum f : s.forums.values()) {
			for (Topic t : s.topics.values()) {
				if (t.fid == f.fid && !t.images.isEmpty()) {
					list.add(o("fid", f.fid, "name", f.name, "logo", f.logo));
					break;
				}
			}
		}
		return o("forums", list);
	}

	Object waterfall(Req r) {
		List<Topic> all = new ArrayList<>();
		for (Topic t : s.topics.values()) if (t.fid == r.i("fid") && !t.images.isEmpty()) all.add(t);
		all.sort(NEWEST);
		List<Object> list = new ArrayList<>();
		for (Topic t : Store.page(all, r.page(), PAGE)) {
			Attachment a = s.attachmentByUrl(t.images.get(0));
			list.add(o("tid", t.tid, "fid", t.fid, "postdate", t.postdate, "lastpost", t.lastpost, "digtiboo", t.digs.size(), "cover",
					t.images.get(0), "ratio", a == null ? "1" : Store.ratio(a.bytes), "ifcheck", 1, "attnum", t.images.size(), "author",
					s.name(t.authorid), "authorid", t.authorid, "subject", esc(t.subject), "replies", t.posts.size()));
		}
		return o("threads", list);
	}

	Object threads(Req r) {
		int fid = r.i("fid");
		boolean dig = r.p("b").equals("dig");
		List<Topic> all = new ArrayList<>();
		for (Topic t : s.topics.values()) if (t.fid == fid && (!dig || !t.digs.isEmpty())) all.add(t);
		all.sort(dig ? Comparator.comparingInt((Topic t) -> -t.digs.size()).thenComparing(NEWEST)
				: Comparator.comparingLong((Topic t) -> -t.lastpost).thenComparing(NEWEST));
		List<Object> list = new ArrayList<>();
		for (Topic t : Store.page(all, r.page(), PAGE)) {
			list.add(o("tid", t.tid, "fup", t.fid, "fid", t.fid, "subject", esc(t.subject), "author", s.name(t.authorid), "authorid",
					t.authorid, "replies", t.posts.size(), "hits", t.hits, "digtiboo", t.digs.size(), "face", s.avatar(t.authorid),
					"lstptime", Store.fmt(t.lastpost)));
		}
		return o("threads", list);
	}

	Object userThreads(Req r) {
		int uid = r.i("uid");
		List<Topic> all = new ArrayList<>();
		for (Topic t : s.topics.values()) if (t.authorid == uid) all.add(t);
		all.sort(NEWEST);
		List<Object> list = new ArrayList<>();
		for (Topic t : Store.page(all, r.page(), PAGE)) {
			list.add(o("tid", t.tid, "fid", t.fid, "subject", esc(t.subject), "author", s.name(uid), "authorid", uid, "postdate",
					t.postdate, "ifcheck", 1, "replies", t.posts.size(), "hits", t.hits, "titlefont", "", "anonymous",
					0, "modelid", 0, "special", 0, "forum", s.forumName(t.fid), "pdate", t.postdate, "ptime",
					Store.fmt(t.postdate), "pcid", 0));
		}
		return o("threads", list);
	}

	Object myThreads(Req r) {
		List<Topic> all = new ArrayList<>();
		for (Topic t : s.topics.values()) if (r.uid != 0 && t.authorid == r.uid) all.add(t);
		all.sort(NEWEST);
		List<Object> list = new ArrayList<>();
		for (Topic t : Store.page(all, r.page(), PAGE)) {
			list.add(o("tid", t.tid, "lstptime", Store.fmt(t.lastpost), "fid", t.fid, "subject", esc(t.subject), "author",
					s.name(t.authorid), "authorid", t.authorid, "views", t.hits, "replies", t.posts.size(), "digest", 0,
					"forumname", s.forumName(t.fid)));
		}
		return o("threads", list);
	}

	Object myReplies(Req r) {
		List<Post> all = new ArrayList<>();
		for (Post p : s.posts.values()) if (r.uid != 0 && p.authorid == r.uid) all.add(0, p);
		List<Object> list = new ArrayList<>();
		for (Post p : Store.page(all, r.page(), PAGE)) {
			Topic t = s.topics.get(p.tid);
			list.add(o("pid", p.pid, "tid", t.tid, "lstptime", Store.fmt(p.postdate), "fid", t.fid, "subject", esc(t.subject),
					"author", s.name(t.authorid), "authorid", t.authorid, "hits", t.hits, "replies", t.posts.size(), "titlefont", "",
					"anonymous", 0, "forum", s.forumName(t.fid)));
		}
		return o("threads", list);
	}

	// ---- thread detail, posting, replying ----

	Object share(Req r) {
		Topic t = s.topics.get(r.i("tid"));
		if (t == null) return fail("帖子不存在");
		return o("code", 1, "thread", o("subject", t.subject, "descrip", Store.cut(t.content, 80), "img",
				t.images.isEmpty() ? "" : t.images.get(0), "pages", Store.pages(t.posts.size(), READ_PAGE)));
	}

	Object dig(Req r) {
		if (r.uid == 0) return needLogin();
		Topic t = s.topics.get(r.i("tid"));
		if (t == null) return fail("帖子不存在");
		if (!t.digs.add(r.uid)) return fail("您已经赞过了");
		return ok("称赞成功");
	}

	Object post(Req r) {
		if (r.uid == 0) return needLogin();
		Forum f = s.forums.get(r.i("fid"));
		String subject = r.p("subject").trim(), content = r.p("content").trim();
		if (f == null || f.fup == 0) return fail("请选择正确的版块");
		if (subject.isEmpty() || subject.length() > 100) return fail("标题不能为空且不超过100字");
		if (content.isEmpty()) return fail("内容不能为空");
		Topic t = s.postThread(r.uid, f.fid, subject, content, s.attached(r.uid, r.p("flashatt")));
		return o("code", 1, "msg", "发帖成功", "tid", t.tid);
	}

	Object reply(Req r) {
		if (r.uid == 0) return needLogin();
		Topic t = s.topics.get(r.i("tid"));
		String content = r.p("content").trim();
		if (t == null) return fail("帖子不存在");
		if (content.isEmpty()) return fail("内容不能为空");
		Post quoted = s.posts.get(r.i("pid"));
		if (quoted != null && quoted.tid == t.tid) content = "回复 " + s.name(quoted.authorid) + "：" + content;
		Post p = s.reply(r.uid, t, content, s.attached(r.uid, r.p("flashatt")));
		return o("code", 1, "msg", "回复成功", "pid", p.pid);
	}

	Object uploadImage(Req r) {
		if (r.uid == 0) return needLogin();
		Req.Upload f = r.files.get("file");
		if (f == null && !r.files.isEmpty()) f = r.files.values().iterator().next();
		if (f == null) return fail("请选择图片");
		Attachment a = s.upload(r.uid, f.data, f.mime);
		return o("code", 1, "msg", "上传成功", "aid", a.aid, "url", a.url);
	}

	// ---- private messages and @-notices ----

	Object convs(Req r) {
		List<Conv> all = new ArrayList<>();
		for (Conv c : s.convs) if (r.uid != 0 && c.owner == r.uid && !c.msgs.isEmpty()) all.add(c);
		all.sort(Comparator.comparingInt((Conv c) -> -c.msgs.get(c.msgs.size() - 1).mid));
		List<Object> list = new ArrayList<>();
		for (Conv c : Store.page(all, r.page(), PAGE)) {
			Msg last = c.msgs.get(c.msgs.size() - 1);
			list.add(o("rid", c.rid, "mid", last.mid, "isnew", c.isnew ? "1" : "0", "author", s.name(c.other), "authorid", c.other,
					"datetime", Store.fmt(last.time), "message", esc(last.content), "avatar", s.avatar(c.other)));
		}
		return o("zywy_totalpage", Store.pages(all.size(), PAGE), "list", list);
	}

	Object readConv(Req r, boolean byUid) {
		Conv c = null;
		if (r.uid != 0) {
			if (byUid) {
				c = s.conv(r.uid, r.i("uid"), false);
			} else {
				for (Conv x : s.convs) if (x.rid == r.i("rid") && x.owner == r.uid) c = x;
			}
		}
		List<Object> list = new ArrayList<>();
		if (c != null) {
			c.isnew = false;
			List<Msg> all = new ArrayList<>(c.msgs);
			java.util.Collections.reverse(all);
			for (Msg m : Store.page(all, r.page(), PAGE)) {
				list.add(o("rid", c.rid, "mid", m.mid, "uid", m.from, "username", s.name(m.from), "message", esc(m.content), "avatar",
						s.avatar(m.from), "dateline", Store.fmt(m.time)));
			}
		}
		return o("msgs", list);
	}

	Object sendPm(Req r) {
		if (r.uid == 0) return needLogin();
		String content = r.p("content").trim();
		if (content.isEmpty()) return fail("内容不能为空");
		List<User> to = new ArrayList<>();
		for (String name : r.p("usernames").split("[,，]")) {
			if (name.trim().isEmpty()) continue;
			User u = s.byName(name);
			if (u == null) return fail("用户不存在：" + name.trim());
			if (u.uid == r.uid) return fail("不能给自己发短消息");
			to.add(u);
		}
		if (to.isEmpty()) return fail("请填写收件人");
		for (User u : to) s.sendPm(r.uid, u.uid, content);
		return ok("发送成功");
	}

	Object deleteConv(Req r) {
		if (r.uid == 0) return needLogin();
		return s.convs.removeIf(c -> c.rid == r.i("rid") && c.owner == r.uid) ? ok("删除成功") : fail("对话不存在");
	}

	Object notices(Req r) {
		List<Notice> all = new ArrayList<>();
		boolean quan = r.p("type").equals("quan");
		for (Notice n : s.notices) if (r.uid != 0 && n.uid == r.uid && n.quan == quan) all.add(0, n);
		List<Object> list = new ArrayList<>();
		for (Notice n : Store.page(all, r.page(), PAGE)) list.add(o("content", n.content, "tid", n.tid, "pid", n.pid == 0 ? "" : n.pid));
		if (r.page() == 1) for (Notice n : all) n.read = true;
		return o("list", list);
	}

	// ---- favourites ----

	Object favorites(Req r) {
		List<Fav> all = new ArrayList<>();
		for (Fav f : s.favs) if (r.uid != 0 && f.uid == r.uid && s.topics.containsKey(f.tid)) all.add(0, f);
		List<Object> list = new ArrayList<>();
		for (Fav f : Store.page(all, r.page(), PAGE)) {
			Topic t = s.topics.get(f.tid);
			list.add(o("id", f.id, "tid", t.tid, "fid", t.fid, "postdate", String.valueOf(f.time), "subject", esc(t.subject)));
		}
		return o("threads", list);
	}

	Object addFavorite(Req r) {
		if (r.uid == 0) return needLogin();
		Topic t = s.topics.get(r.i("tid"));
		if (t == null) return fail("帖子不存在");
		return s.favorite(r.uid, t.tid) == null ? fail("您已收藏过该帖") : ok("收藏成功");
	}

	Object delFavorite(Req r) {
		if (r.uid == 0) return needLogin();
		return s.favs.removeIf(f -> f.id == r.i("id") && f.uid == r.uid) ? ok("删除成功") : fail("收藏不存在");
	}

	// ---- search ----

	Object search(Req r) {
		String kw = r.p("keyword").trim();
		List<Object> list = new ArrayList<>();
		if (kw.isEmpty()) return o("list", list);
		String low = kw.toLowerCase();
		List<Topic> all = new ArrayList<>();
		for (Topic t : s.topics.values()) {
			if (t.subject.toLowerCase().contains(low) || t.content.toLowerCase().contains(low)) all.add(t);
		}
		all.sort(NEWEST);
		for (Topic t : Store.page(all, r.page(), PAGE)) {
			int at = t.content.toLowerCase().indexOf(low);
			String excerpt = at < 30 ? t.content : "…" + t.content.substring(at - 20);
			list.add(o("tid", t.tid, "fid", t.fid, "author", s.name(t.authorid), "subject", mark(t.subject, kw), "content",
					mark(Store.cut(excerpt, 80), kw), "postdate", String.valueOf(t.postdate)));
		}
		return o("list", list);
	}

	private static String mark(String text, String kw) {
		Matcher m = Pattern.compile(Pattern.quote(kw), Pattern.CASE_INSENSITIVE).matcher(text);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (m.find()) {
			sb.append(esc(text.substring(last, m.start()))).append("<font color=red>").append(esc(m.group())).append("</font>");
			last = m.end();
		}
		return sb.append(esc(text.substring(last))).toString();
	}

	// ---- home tabs ----

	Object index(Req r, String b) {
		List<Object> list = new ArrayList<>();
		switch (b) {
		case "tab1": {
			List<Topic> all = new ArrayList<>(s.topics.values());
			all.sort(NEWEST);
			for (Topic t : Store.page(all, r.page(), PAGE)) {
				Map<String, Object> m = o("tid", t.tid, "subject", esc(t.subject), "hits", t.hits, "replies", t.posts.size(), "link",
						"read.php?tid=" + t.tid, "addtime", Store.fmt(t.postdate), "descrip", esc(Store.cut(t.content, 60)), "author",
						s.name(t.authorid), "authorid", t.authorid, "face", s.avatar(t.authorid), "fid", t.fid, "forumname",
						s.forumName(t.fid), "reason", "最新发布");
				if (!t.images.isEmpty()) m.put("photo", t.images.subList(0, Math.min(3, t.images.size())));
				list.add(m);
			}
			break;
		}
		case "tabrecommend": {
			long since = s.now() - 30 * 86400L;
			List<Topic> all = new ArrayList<>();
			for (Topic t : s.topics.values()) if (t.postdate >= since) all.add(t);
			all.sort(Comparator.comparingInt((Topic t) -> -(t.posts.size() * 2 + t.hits / 10 + t.digs.size() * 3)).thenComparing(NEWEST));
			for (Topic t : Store.page(all, r.page(), PAGE)) {
				list.add(o("tid", t.tid, "subject", t.subject, "dis", Store.cut(t.content, 60), "img", t.images.isEmpty() ? "" : t.images.get(0),
						"link", "read.php?tid=" + t.tid, "dateline", Store.fmt(t.postdate), "time", t.postdate, "thread",
						o("author", s.name(t.authorid), "authorid", t.authorid, "hits", t.hits, "replies", t.posts.size())));
			}
			break;
		}
		case "tabhd":
			for (Link l : s.slides) list.add(o("tid", l.tid, "img", l.img, "subject", l.subject, "link", l.link));
			break;
		case "tab3":
			for (Link l : Store.page(s.acts, r.page(), PAGE)) list.add(o("subject", l.subject, "link", l.link, "img", l.img, "dateline", l.date, "from", l.from));
			break;
		case "topbutton":
			for (Link l : s.buttons) list.add(o("subject", l.subject, "link", l.link, "img", l.img));
			break;
		default:
			return fail("未知的请求");
		}
		return o("msg", list);
	}

	// ---- classifieds and ad ----

	Object fenlei() {
		List<Object> index = new ArrayList<>(), hots = new ArrayList<>();
		for (Store.Cat c : s.cats.values()) {
			index.add(o("tid", 0, "dateline", "", "img", c.icon, "dis", c.name, "subject", c.name, "link",
					s.base + "/list.php?cid=" + c.cid + "&rightType=post"));
		}
		List<Store.Item> items = new ArrayList<>(s.items.values());
		java.util.Collections.reverse(items);
		for (Store.Item it : items) {
			hots.add(o("tid", it.id, "dateline", Store.fmt(it.time), "img", it.images.isEmpty() ? s.cats.get(it.cid).icon : it.images.get(0),
					"dis", Store.cut(it.content, 30), "subject", it.title, "link", s.base + "/item.php?id=" + it.id));
		}
		return o("index", index, "hots", hots);
	}

	Object ad() {
		Link a = s.ad;
		return o("src", a.img, "url", a.link, "type", "web", "open", "1", "i_id", a.tid, "title", a.subject);
	}
}
