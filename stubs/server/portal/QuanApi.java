package portal;

import static portal.Json.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import portal.Store.Circle;
import portal.Store.Critique;
import portal.Store.QNotify;
import portal.Store.QPost;

/**
 * Part of the replacement server that stands in for the portal API, which can't be had here.
 * The circle (quan) endpoints, …/quan/app.php?ac=…&do=…: circles, post lists,
 * the following feed, details and critiques, likes, follows, collects, notifications and posting.
 * Envelope {code:"1", msg:…}, failure {code:"0", msg:"<text>"}.
 */
final class QuanApi {
	static final int PAGE = 10;
	/** Critiques in a detail answer and per critiques page. */
	static final int CRITIQUES_PAGE = 10;
	/** Critiques shown with a post in a list. */
	static final int LIST_CRITIQUES = 6;

	private final Store s;

	QuanApi(Store s) {
		this.s = s;
	}

	private static Map<String, Object> ok(Object msg) {
		return o("code", "1", "msg", msg);
	}

	private static Map<String, Object> no(String msg) {
		return o("code", "0", "msg", msg);
	}

	Object handle(Req r) {
		String ac = r.p("ac"), d = r.p("do");
		switch (ac + "/" + d) {
		case "type/getall": return circles();
		case "posts/att": return feed(r);
		case "posts/collect": return collected(r);
		case "info/postsinfobyid": return detail(r);
		case "info/getcritiques": return critiques(r);
		case "user/reply": return reply(r);
		case "user/dignum": return dig(r);
		case "user/followadd": return follow(r, true);
		case "user/follow_cancel": return follow(r, false);
		case "user/collect": return collect(r, true);
		case "user/cancel_collect": return collect(r, false);
		case "user/myatt": return people(r);
		case "user/postsadd": return add(r);
		case "msg/newmsg": return newmsg(r);
		default: return ac.equals("posts") ? posts(r, d) : no("未知的请求");
		}
	}

	// ---- shapes ----

	private Map<String, Object> user(int uid) {
		return o("uid", uid, "username", s.name(uid), "icon", s.avatar(uid));
	}

	private Map<String, Object> critique(Critique c) {
		return o("id", c.id, "tid", c.tid, "content", c.content, "addtime", Store.fmt(c.addtime), "uid", c.uid, "username", s.name(c.uid), "icon",
				s.avatar(c.uid), "to_uid", c.toUid == 0 ? "" : c.toUid, "tousername", c.toUid == 0 ? "" : s.name(c.toUid));
	}

	private static List<Critique> newestFirst(QPost p) {
		List<Critique> l = new ArrayList<>(p.critiques);
		Collections.reverse(l);
		return l;
	}

	/** P (list form, user under "user") or P′ (detail form, user fields at top level plus collect/att). */
	private Map<String, Object> post(QPost p, boolean detail, int viewer) {
		Map<String, Object> m = o("id", p.id, "qid", p.qid, "content", p.content, "addtime", Store.fmt(p.addtime), "readnum", p.readnum,
				"replynum", p.critiques.size(), "dignum", p.digs.size(), "pictureurls", String.join("_-_", p.images));
		if (detail) {
			m.putAll(user(p.uid));
			m.put("collect", s.collects(viewer).containsKey(p.id) ? 1 : 0);
			m.put("att", viewer != 0 && s.following(viewer).contains(p.uid) ? 1 : 0);
		} else {
			m.put("user", user(p.uid));
		}
		List<Object> cs = new ArrayList<>();
		for (Critique c : Store.page(newestFirst(p), 1, detail ? CRITIQUES_PAGE : LIST_CRITIQUES)) cs.add(critique(c));
		m.put("critiques", cs);
		List<Object> digs = new ArrayList<>();
		for (int uid : p.digs) digs.add(o("uid", uid, "username", s.name(uid), "tid", p.id));
		m.put("diglog", digs);
		return m;
	}

	private List<Object> posts(List<QPost> l, int page, int viewer) {
		List<Object> r = new ArrayList<>();
		for (QPost p : Store.page(l, page, PAGE)) r.add(post(p, false, viewer));
		return r;
	}

	private static final Comparator<QPost> NEWEST = (a, b) -> a.addtime != b.addtime ? Long.compare(b.addtime, a.addtime) : b.id - a.id;

	private static int score(QPost p) {
		return p.digs.size() + p.critiques.size() + p.readnum / 10;
	}

	// ---- lists ----

	private Object circles() {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Circle c : s.circles.values()) m.put(String.valueOf(c.id), o("id", c.id, "title", c.title, "explain", c.explain, "icon", c.icon));
		return ok(m);
	}

	private Object posts(Req r, String d) {
		List<QPost> all = new ArrayList<>();
		Map<String, Object> extra = new LinkedHashMap<>();
		int page = r.page();
		switch (d) {
		case "new":
		case "hot": {
			long since = s.now() - 30 * 86400L;
			for (QPost p : s.qposts.values()) if (d.equals("new") || p.addtime >= since) all.add(p);
			all.sort(d.equals("new") ? NEWEST : Comparator.comparingInt((QPost p) -> -score(p)).thenComparing(NEWEST));
			if (page == 1 && d.equals("new") && !s.quanSlides.isEmpty()) {
				List<Object> slides = new ArrayList<>();
				for (Store.Link l : s.quanSlides) slides.add(o("subject", l.subject, "img", l.img, "link", l.link));
				extra.put("slide", slides);
			}
			break;
		}
		case "type":
		case "hottype": {
			Circle c = s.circles.get(r.i("typeid"));
			if (c == null) return no("圈子不存在");
			for (QPost p : s.qposts.values()) if (p.qid == c.id) all.add(p);
			all.sort(d.equals("type") ? NEWEST : Comparator.comparingInt((QPost p) -> -score(p)).thenComparing(NEWEST));
			extra.put("typeinfo", o("id", c.id, "title", c.title, "img", c.img, "topid", String.valueOf(c.topid), "url", ""));
			break;
		}
		case "user": {
			int uid = r.p("to_uid").isEmpty() ? r.uid : r.i("to_uid");
			if (uid == 0) return no("请先登录");
			for (QPost p : s.qposts.values()) if (p.uid == uid) all.add(p);
			all.sort(NEWEST);
			break;
		}
		case "critique": {
			if (r.uid == 0) return no("请先登录");
			Map<QPost, Integer> latest = new HashMap<>();
			for (QPost p : s.qposts.values()) for (Critique c : p.critiques) if (c.uid == r.uid) latest.put(p, c.id);
			all.addAll(latest.keySet());
			all.sort(Comparator.comparingInt((QPost p) -> -latest.get(p)));
			break;
		}
		default:
			return no("未知的请求");
		}
		Map<String, Object> m = ok(posts(all, page, r.uid));
		m.putAll(extra);
		return m;
	}

	private Object feed(Req r) {
		if (r.uid == 0) return no("请先登录");
		Set<Integer> who = s.following(r.uid);
		List<QPost> all = new ArrayList<>();
		long lasttime = Long.MAX_VALUE;
		int num = Integer.MAX_VALUE;
		boolean cursor = !r.p("lasttime").isEmpty();
		if (cursor) {
			lasttime = Store.toInt(r.p("lasttime"));
			num = r.p("num").isEmpty() ? Integer.MAX_VALUE : r.i("num");
		}
		for (QPost p : s.qposts.values()) {
			if (who.contains(p.uid) && (p.addtime < lasttime || (p.addtime == lasttime && p.id < num))) all.add(p);
		}
		all.sort(NEWEST);
		List<QPost> got = cursor ? Store.page(all, 1, PAGE) : Store.page(all, r.page(), PAGE);
		Map<String, Object> m = new LinkedHashMap<>();
		for (QPost p : got) m.put("p" + p.id, post(p, false, r.uid));
		QPost oldest = got.isEmpty() ? null : got.get(got.size() - 1);
		m.put("lasttime", oldest != null ? String.valueOf(oldest.addtime) : cursor ? r.p("lasttime") : "");
		m.put("num", oldest != null ? String.valueOf(oldest.id) : cursor ? r.p("num") : "");
		return ok(m);
	}

	private Object collected(Req r) {
		if (r.uid == 0) return no("请先登录");
		List<Integer> ids = new ArrayList<>(s.collects(r.uid).keySet());
		Collections.reverse(ids);
		List<QPost> all = new ArrayList<>();
		for (int id : ids) if (s.qposts.containsKey(id)) all.add(s.qposts.get(id));
		return ok(posts(all, r.page(), r.uid));
	}

	// ---- detail and critiques ----

	private Object detail(Req r) {
		QPost p = s.qposts.get(r.i("id"));
		if (p == null) return no("内容不存在或已被删除");
		p.readnum++;
		return ok(post(p, true, r.uid));
	}

	private Object critiques(Req r) {
		QPost p = s.qposts.get(r.i("tid"));
		if (p == null) return no("内容不存在或已被删除");
		List<Object> list = new ArrayList<>();
		for (Critique c : Store.page(newestFirst(p), Math.max(1, r.i("page")) + 1, CRITIQUES_PAGE)) list.add(critique(c));
		return ok(list);
	}

	// ---- actions ----

	private Object reply(Req r) {
		if (r.uid == 0) return no("请先登录");
		QPost p = s.qposts.get(r.i("tid"));
		String content = r.p("content").trim();
		if (p == null) return no("内容不存在或已被删除");
		if (content.isEmpty()) return no("请填写回复内容");
		if (content.length() > 500) return no("评论不能超过500字");
		Critique c = s.critique(r.uid, p, content, r.i("to_uid"));
		return ok(String.valueOf(c.id));
	}

	private Object dig(Req r) {
		if (r.uid == 0) return no("请先登录");
		QPost p = s.qposts.get(r.i("tid"));
		if (p == null) return no("内容不存在或已被删除");
		if (p.uid == r.uid) return no("不能赞自己的帖子");
		if (!s.quanDig(r.uid, p)) return no("您已经赞过了");
		return ok("点赞成功");
	}

	private Object follow(Req r, boolean add) {
		if (r.uid == 0) return no("请先登录");
		int to = r.i("to_uid");
		if (s.user(to) == null) return no("用户不存在");
		if (to == r.uid) return no("不能关注自己");
		if (!(add ? s.following(r.uid).add(to) : s.following(r.uid).remove(to))) return no(add ? "您已关注过" : "您未关注过");
		return ok(add ? "关注成功" : "取消关注成功");
	}

	private Object collect(Req r, boolean add) {
		if (r.uid == 0) return no("请先登录");
		int id = r.i("tid");
		if (!add) return s.collects(r.uid).remove(id) == null ? no("您未收藏过") : ok("取消收藏成功");
		if (!s.qposts.containsKey(id)) return no("内容不存在或已被删除");
		if (s.collects(r.uid).containsKey(id)) return no("您已收藏过");
		s.collects(r.uid).put(id, s.now());
		return ok("收藏成功");
	}

	// ---- new messages, posting, follows and fans ----

	private Object newmsg(Req r) {
		if (r.uid == 0) return no("请先登录");
		List<QNotify> all = new ArrayList<>();
		for (QNotify n : s.qnotifies) if (n.uid == r.uid && s.qposts.containsKey(n.critique.tid)) all.add(0, n);
		List<Object> list = new ArrayList<>();
		for (QNotify n : Store.page(all, r.page(), PAGE)) {
			Critique c = n.critique;
			QPost p = s.qposts.get(c.tid);
			list.add(o("id", c.id, "addtime", Store.fmt(c.addtime), "uid", c.uid, "username", s.name(c.uid), "icon", s.avatar(c.uid),
					"critiquecontent", c.content, "tid", p.id, "content", p.content, "pictureurls", String.join("_-_", p.images)));
		}
		for (QNotify n : s.qnotifies) if (n.uid == r.uid) n.read = true;
		return ok(list);
	}

	private Object add(Req r) {
		if (r.uid == 0) return no("请先登录");
		Circle c = s.circles.get(r.i("qid"));
		String content = r.p("content").trim();
		if (c == null) return no("请选择圈子");
		List<String> images = new ArrayList<>();
		for (int i = 0; r.files.containsKey("quanfile" + i) || r.form.containsKey("quanfilename" + i); i++) {
			Req.Upload f = r.files.get("quanfile" + i);
			if (f != null) images.add(s.upload(r.uid, f.data, f.mime).url);
		}
		if (content.isEmpty() && images.isEmpty()) return no("请填写内容");
		if (content.length() > 2000) return no("内容不能超过2000字");
		return ok(String.valueOf(s.quanPost(r.uid, c.id, content, images).id));
	}

	private Object people(Req r) {
		if (r.uid == 0) return no("请先登录");
		List<Integer> ids = r.p("type").equals("1") ? new ArrayList<>(s.following(r.uid)) : s.fans(r.uid);
		List<Object> list = new ArrayList<>();
		for (int uid : Store.page(ids, r.page(), 20)) if (s.user(uid) != null) list.add(user(uid));
		return ok(list);
	}
}
