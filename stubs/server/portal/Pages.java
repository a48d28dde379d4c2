/*
 * Builds the HTML answers from the same Store: page picks a handler by the ending of the
 * lower-cased path, and each page goes through html, which wraps the body in a fixed head carrying
 * styles and the goSub and share scripts. User text goes through esc, and text also turns newlines
 * into br. Each thread load adds a hit, jumps to the page that holds a given pid, and on app paths
 * adds melvabex_app_response links whose titles pass through param, which strips ? & = before
 * encoding. The submit and sendpwd forms post back to themselves, showing the form again with the
 * error until the input passes.
 */
package portal;

import static portal.Store.esc;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import portal.PortalServer.Out;
import portal.Store.Cat;
import portal.Store.Item;
import portal.Store.Post;
import portal.Store.QPost;
import portal.Store.Topic;
import portal.Store.User;

/**
 * Part of the replacement server that stands in for the portal API, which can't be had here.
 * The HTML pages: the thread page that InfoDetailActivity loads, with the melvabex_app_response
 * links the app intercepts, the public share views, check-in, my classifieds, the classifieds form,
 * listing and item pages, password reset and plain titled pages for the rest.
 */
final class Pages {
	private final Store s;

	Pages(Store s) {
		this.s = s;
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:8px;color:#222}img{max-width:100%;display:block;"
				+ "margin:4px 0}.m{color:#888;font-size:12px}.p{border-top:1px solid #ddd;padding:6px 0}a{color:#1565c0}</style><script>"
				+ "function goSub(){location.href='/submit.php?openNewWindow=1&needlogin=1'}"
				+ "function share(){if(window.jsCalljava)jsCalljava.share(document.title,'','',location.href)}</script></head><body>"
				+ body + "</body></html>";
	}

	private static Out page(String title, String body) {
		return Out.html(html(title, body));
	}

	/** Text as HTML paragraphs. */
	private static String text(String t) {
		return esc(t).replace("\n", "<br>");
	}

	private static String imgs(List<String> urls) {
		StringBuilder b = new StringBuilder();
		for (String u : urls) b.append("<img src=\"").append(esc(u)).append("\">");
		return b.toString();
	}

	/** A value for the naive ? & = split of the app: no such characters, then percent-encoded. */
	private static String param(String v) {
		try {
			return URLEncoder.encode(v.replaceAll("[?&=%#\\s]", ""), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	Object page(Req r) {
		String p = r.path.toLowerCase();
		if (p.endsWith("/read.php") || p.endsWith("/job.php")) return thread(r, p.contains("/app2/"));
		if (p.endsWith("/quan/share.php")) return quanShare(r);
		if (p.endsWith("/dk.php")) return checkin(r);
		if (p.endsWith("/u.php")) return myItems(r);
		if (p.endsWith("/submit.php")) return submit(r);
		if (p.endsWith("/list.php")) return listing(r);
		if (p.endsWith("/item.php")) return item(r);
		if (p.endsWith("/sendpwd.php")) return sendpwd(r);
		if (p.endsWith("/huodong.php")) {
			int i = r.i("id") - 1;
			String t = i >= 0 && i < s.acts.size() ? s.acts.get(i).subject : "活动";
			return page(t, "<h3>" + esc(t) + "</h3><p>活动详情请关注站内公告。</p>");
		}
		if (p.endsWith("/help.php")) return page("帮助与反馈", "<h3>帮助与反馈</h3><p>使用中遇到问题，可以在站务公告版发帖反馈。</p>");
		if (p.endsWith(".html")) return page("客户端", "<h3>客户端</h3><p>欢迎使用客户端，您正在使用最新版本。</p>");
		return page("页面", "<h3>页面</h3><p>" + esc(r.path) + "</p>");
	}

	// ---- a thread ----

	Object thread(Req r, boolean app) {
		Topic t = s.topics.get(r.i("tid"));
		if (t == null) return page("帖子不存在", "<p>帖子不存在或已被删除。</p>");
		t.hits++;
		int pages = Store.pages(t.posts.size(), ForumApi.READ_PAGE), page = r.page();
		Post target = s.posts.get(r.i("pid"));
		if (target != null && target.tid == t.tid) page = t.posts.indexOf(target) / ForumApi.READ_PAGE + 1;
		page = Math.min(page, pages);
		String title = param(t.subject);
		StringBuilder b = new StringBuilder();
		if (page == 1) {
			b.append("<h3>").append(esc(t.subject)).append("</h3><div class=m>").append(esc(s.name(t.authorid))).append(" · ")
					.append(Store.fmt(t.postdate)).append(" · ").append(esc(s.forumName(t.fid))).append(" · 查看 ").append(t.hits)
					.append(" · 回复 ").append(t.posts.size()).append("</div><div>").append(text(t.content)).append("</div>")
					.append(imgs(t.images)).append("<p>");
			if (app) {
				b.append("<a href=\"?melvabex_app_response=zan\">赞(").append(t.digs.size()).append(")</a>")
						.append(t.digs.contains(r.uid) ? " 你已赞过" : "");
				boolean fav = false;
				for (Store.Fav f : s.favs) fav |= f.uid == r.uid && f.tid == t.tid;
				b.append(fav ? " · 已收藏" : "").append(" · <a href=\"?melvabex_app_response=reply&tid=").append(t.tid)
						.append("&pid=&title=").append(title).append("\">回复</a>");
			} else {
				b.append("赞 ").append(t.digs.size());
			}
			b.append("</p>");
		}
		int from = (page - 1) * ForumApi.READ_PAGE;
		for (int i = from; i < Math.min(t.posts.size(), from + ForumApi.READ_PAGE); i++) {
			Post p = t.posts.get(i);
			b.append("<div class=p id=p").append(p.pid).append("><div class=m>").append(i + 1).append("楼 ")
					.append(esc(s.name(p.authorid))).append(" · ").append(Store.fmt(p.postdate)).append("</div><div>")
					.append(text(p.content)).append("</div>").append(imgs(p.images));
			if (app) {
				b.append("<a class=m href=\"?melvabex_app_response=reply&tid=").append(t.tid).append("&pid=").append(p.pid)
						.append("&title=").append(title).append("\">回复此楼</a>");
			}
			b.append("</div>");
		}
		b.append("<p>");
		String base = app ? "?ac=read&tid=" + t.tid + "&page=" : "?tid=" + t.tid + "&page=";
		if (page > 1) b.append("<a href=\"").append(base).append(page - 1).append("\">上一页</a> ");
		b.append("第").append(page).append("/").append(pages).append("页");
		if (page < pages) b.append(" <a href=\"").append(base).append(page + 1).append("\">下一页</a>");
		b.append("</p>");
		if (app) {
			Topic next = null;
			for (Topic x : s.topics.values()) if (x.fid == t.fid && x.tid < t.tid && (next == null || x.tid > next.tid)) next = x;
			if (next != null) {
				b.append("<p class=m>下一主题：<a href=\"?melvabex_app_response=new&tid=").append(next.tid).append("&title=")
						.append(param(next.subject)).append("\">").append(esc(next.subject)).append("</a></p>");
			}
		}
		return page(t.subject, b.toString());
	}

	Object quanShare(Req r) {
		QPost p = s.qposts.get(r.i("id"));
		if (p == null) return page("内容不存在", "<p>内容不存在或已被删除。</p>");
		StringBuilder b = new StringBuilder("<div class=m>").append(esc(s.name(p.uid))).append(" · ").append(Store.fmt(p.addtime))
				.append("</div><div>").append(text(p.content)).append("</div>").append(imgs(p.images)).append("<div class=m>赞 ")
				.append(p.digs.size()).append(" · 评论 ").append(p.critiques.size()).append("</div>");
		for (Store.Critique c : p.critiques) {
			b.append("<div class=p>").append(esc(s.name(c.uid))).append("：").append(text(c.content)).append("</div>");
		}
		return page(Store.cut(p.content, 20), b.toString());
	}

	// ---- check-in ----

	private Object checkin(Req r) {
		User u = s.user(r.uid);
		if (u == null) return page("每日打卡", "<p>请先登录。</p>");
		String msg = "";
		if (r.p("do").equals("qd")) {
			int award = s.checkin(u);
			msg = award < 0 ? "今天已经打过卡了" : "打卡成功，获得金币" + award;
		}
		boolean done = Store.day(s.now()).equals(u.lastCheckin);
		return page("每日打卡", "<h3>每日打卡</h3><p>" + esc(msg) + "</p><p>连续打卡 " + u.streak + " 天，金币 " + u.money + "</p>"
				+ (done ? "<p>今天已打卡</p>" : "<form action=\"dk.php\"><input type=hidden name=do value=qd><button>打卡</button></form>"));
	}

	// ---- classifieds ----

	private static final String[][] KINDS = { { "info", "我的分类" }, { "resume", "我的简历" }, { "zhaopin", "我的招聘" }, { "jiaoyou", "我的交友" } };

	private Object myItems(Req r) {
		String q = r.p("q").isEmpty() ? "info" : r.p("q"), title = "我的分类";
		for (String[] k : KINDS) if (k[0].equals(q)) title = k[1];
		if (r.uid == 0) return page(title, "<p>请先登录。</p>");
		if (r.has("del")) s.items.values().removeIf(it -> it.id == r.i("del") && it.uid == r.uid);
		StringBuilder b = new StringBuilder("<h3>").append(title).append("</h3>");
		for (Item it : s.items.values()) {
			if (it.uid != r.uid || !(q.equals("info") || it.kind.equals(q))) continue;
			b.append("<div class=p><a href=\"item.php?id=").append(it.id).append("\">").append(esc(it.title)).append("</a> <span class=m>")
					.append(Store.fmt(it.time)).append("</span> <a class=m href=\"u.php?q=").append(q).append("&del=").append(it.id)
					.append("\" onclick=\"return confirm('确定删除？')\">删除</a></div>");
		}
		return page(title, b.append("<p><a href=\"submit.php?openNewWindow=1&needlogin=1\">发布信息</a></p>").toString());
	}

	private Object submit(Req r) {
		if (r.uid == 0) return page("发布信息", "<p>请先登录。</p>");
		String err = "";
		if (r.method.equals("POST")) {
			Cat c = s.cats.get(r.i("cid"));
			String title = r.p("title").trim(), content = r.p("content").trim(), phone = r.p("phone").trim();
			if (c == null) err = "请选择分类";
			else if (title.isEmpty() || title.length() > 60) err = "标题不能为空且不超过60字";
			else if (content.isEmpty()) err = "内容不能为空";
			else if (!phone.matches("[0-9-]{5,20}")) err = "请填写正确的电话";
			else {
				List<String> pics = new ArrayList<>();
				for (Req.Upload f : r.files.values()) pics.add(s.upload(r.uid, f.data, f.mime).url);
				return Out.redirect("item.php?id=" + s.addItem(r.uid, c, title, content, phone, pics).id);
			}
		}
		StringBuilder b = new StringBuilder("<h3>发布信息</h3><p style=\"color:red\">").append(esc(err))
				.append("</p><form method=post enctype=\"multipart/form-data\" action=\"submit.php\"><p>分类 <select name=cid>");
		for (Cat c : s.cats.values()) b.append("<option value=").append(c.cid).append(c.cid == r.i("cid") ? " selected>" : ">").append(esc(c.name)).append("</option>");
		b.append("</select></p><p>标题 <input name=title value=\"").append(esc(r.p("title"))).append("\"></p><p>内容<br><textarea name=content rows=5>")
				.append(esc(r.p("content"))).append("</textarea></p><p>电话 <input id=phone name=phone value=\"").append(esc(r.p("phone")))
				.append("\"> <a href=\"#\" onclick=\"if(window.jsCalljava)document.getElementById('phone').value=jsCalljava.getPhone();return false\">本机号码</a></p>")
				.append("<p>图片 <input type=file name=pic1 accept=\"image/*\"> <input type=file name=pic2 accept=\"image/*\"></p><p><button>发布</button></p></form>");
		return page("发布信息", b.toString());
	}

	private Object listing(Req r) {
		Cat c = s.cats.get(r.i("cid"));
		if (c == null) return page("分类信息", "<p>分类不存在。</p>");
		StringBuilder b = new StringBuilder("<h3>").append(esc(c.name)).append("</h3>");
		List<Item> list = new ArrayList<>(s.items.values());
		java.util.Collections.reverse(list);
		for (Item it : list) {
			if (it.cid != c.cid) continue;
			b.append("<div class=p><a href=\"item.php?id=").append(it.id).append("\">").append(esc(it.title)).append("</a><div class=m>")
					.append(esc(Store.cut(it.content, 40))).append(" · ").append(Store.fmt(it.time)).append("</div></div>");
		}
		return page(c.name, b.append("<p><a href=\"#\" onclick=\"goSub();return false\">发布信息</a></p>").toString());
	}

	private Object item(Req r) {
		Item it = s.items.get(r.i("id"));
		if (it == null) return page("信息不存在", "<p>信息不存在或已被删除。</p>");
		StringBuilder b = new StringBuilder("<h3>").append(esc(it.title)).append("</h3><div class=m>").append(esc(s.cats.get(it.cid).name))
				.append(" · ").append(esc(s.name(it.uid))).append(" · ").append(Store.fmt(it.time)).append("</div><p>").append(text(it.content))
				.append("</p><p>电话：<a href=\"tel:").append(esc(it.phone)).append("\" onclick=\"if(window.jsCalljava){jsCalljava.callPhone('")
				.append(esc(it.phone)).append("');return false}\">").append(esc(it.phone)).append("</a></p>");
		for (int i = 0; i < it.images.size(); i++) {
			b.append("<img src=\"").append(esc(it.images.get(i))).append("\" onclick=\"if(window.jsCalljava)jsCalljava.showImages('")
					.append(esc(String.join("_-_", it.images))).append("',").append(i).append(")\">");
		}
		return page(it.title, b.toString());
	}

	// ---- password reset ----

	private Object sendpwd(Req r) {
		String msg = "";
		if (r.method.equals("POST")) {
			User u = s.byName(r.p("username"));
			String pwd = r.p("pwd");
			if (u == null || !u.email.equalsIgnoreCase(r.p("email").trim())) msg = "用户名与邮箱不匹配";
			else if (pwd.length() < 6 || pwd.length() > 16) msg = "密码长度应为6-16个字符";
			else if (!pwd.equals(r.p("pwd2"))) msg = "两次输入的密码不一致";
			else {
				u.password = pwd;
				s.revokeAll(u.uid);
				return page("找回密码", "<h3>找回密码</h3><p>密码已重置，请用新密码登录。</p>");
			}
		}
		return page("找回密码", "<h3>找回密码</h3><p style=\"color:red\">" + esc(msg) + "</p><form method=post action=\"sendpwd.php\">"
				+ "<p>用户名 <input name=username></p><p>注册邮箱 <input name=email></p><p>新密码 <input type=password name=pwd></p>"
				+ "<p>确认密码 <input type=password name=pwd2></p><p><button>重置密码</button></p></form>");
	}
}
