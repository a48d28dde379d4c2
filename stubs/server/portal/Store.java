/*
 * Keeps all portal state in memory, in maps and lists keyed by ids that next hands out per kind
 * from one counter map, so each kind counts up from 1. The constructor runs Seed.fill, so a new
 * Store already holds the demo data. Every dated row takes its time from now(), which reads a
 * settable clock and falls back to system seconds while that clock is 0. Posting a thread, reply,
 * circle post or critique scans the text for @names, matches the longest prefix that is a
 * username, and queues at most one notice per named user other than the writer. Critiques and
 * likes also queue circle notifications for the post's author and the addressee. Uploads sniff
 * PNG, JPEG and GIF headers to pick a MIME type and URL suffix, and image builds solid-colour PNGs
 * in memory, so every avatar, logo and seed picture is a stored attachment.
 */
package portal;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the replacement server that stands in for the portal API, which can't be had here.
 * Everything the portal keeps, held in memory: users and sessions, forums, threads and posts, likes,
 * favourites, @-notices, private messages, circles (quan) with posts, critiques, likes, collects and
 * follows, uploads, classifieds and the editorial tables. Seed data is built with the same operations
 * that the endpoints use. Callers hold the lock: synchronized (store) { ... }.
 */
public final class Store {
	static final class User {
		int uid, gender, phoneCert, money, streak;
		String username, password, email = "", mobile = "", oicq = "", introduce = "", avatar = "";
		String lastCheckin = "";
	}

	static final class Forum {
		int fid, fup;
		String name, logo = "";
	}

	static final class Topic {
		int tid, fid, authorid, hits;
		String subject, content;
		List<String> images = new ArrayList<>();
		long postdate, lastpost;
		final Set<Integer> digs = new LinkedHashSet<>();
		final List<Post> posts = new ArrayList<>();
	}

	static final class Post {
		int pid, tid, authorid;
		String content;
		List<String> images = new ArrayList<>();
		long postdate;
	}

	static final class Fav {
		int id, uid, tid;
		long time;
	}

	static final class Notice {
		int uid, tid, pid;
		String content;
		boolean read;
		/** Left in a circle post or critique (tid the post, pid the critique), not a forum thread. */
		boolean quan;
	}

	static final class Msg {
		int mid, from;
		String content;
		long time;
	}

	/** One side of a conversation: owner's view of the talk with other. */
	static final class Conv {
		int rid, owner, other;
		boolean isnew;
		final List<Msg> msgs = new ArrayList<>();
	}

	static final class Circle {
		int id, topid;
		String title, explain, icon, img;
	}

	static final class QPost {
		int id, qid, uid, readnum;
		String content;
		List<String> images = new ArrayList<>();
		long addtime;
		final Set<Integer> digs = new LinkedHashSet<>();
		final List<Critique> critiques = new ArrayList<>(); // oldest first
	}

	static final class Critique {
		int id, tid, uid, toUid;
		String content;
		long addtime;
	}

	static final class QNotify {
		int uid;
		Critique critique;
		boolean read;
	}

	static final class Attachment {
		int aid, uid;
		byte[] bytes;
		String mime, url;
	}

	/** An editorial row: slide, activity, title-bar button or ad. */
	static final class Link {
		int tid;
		String subject, img, link, date = "", from = "";
	}

	/** Classifieds: a category (kind = "" ) and the items posted in it. */
	static final class Cat {
		int cid;
		String name, kind, icon;
	}

	static final class Item {
		int id, uid, cid;
		String kind, title, content, phone;
		List<String> images = new ArrayList<>();
		long time;
	}

	final String base;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<Integer, Forum> forums = new LinkedHashMap<>();
	final Map<Integer, Topic> topics = new LinkedHashMap<>();
	final Map<Integer, Post> posts = new LinkedHashMap<>();
	final List<Fav> favs = new ArrayList<>();
	final List<Notice> notices = new ArrayList<>();
	final List<Conv> convs = new ArrayList<>();
	final Map<Integer, Circle> circles = new LinkedHashMap<>();
	final Map<Integer, QPost> qposts = new LinkedHashMap<>();
	final List<QNotify> qnotifies = new ArrayList<>();
	final Map<Integer, Set<Integer>> follows = new HashMap<>();
	final Map<Integer, Map<Integer, Long>> qcollects = new HashMap<>();
	final Map<Integer, Attachment> atts = new HashMap<>();
	final Map<String, Integer> pushIds = new HashMap<>();
	final Map<Integer, String[]> certCodes = new HashMap<>();
	final List<Link> slides = new ArrayList<>(), acts = new ArrayList<>(), buttons = new ArrayList<>(),
			quanSlides = new ArrayList<>();
	Link ad;
	final Map<Integer, Cat> cats = new LinkedHashMap<>();
	final Map<Integer, Item> items = new LinkedHashMap<>();
	private final Map<String, Integer> seq = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long fakeNow;

	Store(String base) {
		this.base = base;
		Seed.fill(this);
	}

	int next(String kind) {
		return seq.merge(kind, 1, Integer::sum);
	}

	long now() {
		return fakeNow != 0 ? fakeNow : System.currentTimeMillis() / 1000;
	}

	/** Seeding runs on a moving clock so that seed rows get distinct times in the past. */
	void clock(long t) {
		fakeNow = t;
	}

	static String fmt(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
	}

	static String day(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(sec * 1000));
	}

	String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---- users ----

	User user(int uid) {
		return users.get(uid);
	}

	User byName(String name) {
		for (User u : users.values()) if (u.username.equalsIgnoreCase(name.trim())) return u;
		return null;
	}

	String name(int uid) {
		User u = users.get(uid);
		return u == null ? "" : u.username;
	}

	String avatar(int uid) {
		User u = users.get(uid);
		return u == null ? "" : u.avatar;
	}

	static final Pattern EMAIL = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((.[a-zA-Z0-9_-]{2,3}){1,2})$");

	/** The registration checks; null when the data is acceptable. */
	String checkRegister(String name, String pwd, String pwd2, String email) {
		name = name.trim();
		if (name.length() < 3 || name.length() > 15) return "用户名长度应为3-15个字符";
		if (name.matches(".*[\\s@&=?<>'\"%,;:].*")) return "用户名含有非法字符";
		if (byName(name) != null) return "该用户名已被注册";
		if (pwd.length() < 6 || pwd.length() > 16) return "密码长度应为6-16个字符";
		if (!pwd.equals(pwd2)) return "两次输入的密码不一致";
		if (!EMAIL.matcher(email).matches()) return "邮箱格式不正确";
		return null;
	}

	User register(String name, String pwd, String email, int gender) {
		User u = new User();
		u.uid = next("uid");
		u.username = name.trim();
		u.password = pwd;
		u.email = email;
		u.gender = gender;
		u.avatar = image(u.uid, 64, 64, 0x3366cc + u.uid * 0x2a4f1b).url;
		users.put(u.uid, u);
		return u;
	}

	/** Checks the password. */
	User auth(String name, String pwd) {
		User u = byName(name);
		return u != null && u.password.equals(pwd) ? u : null;
	}

	String login(User u) {
		String t = token();
		sessions.put(t, u.uid);
		return t;
	}

	void revokeAll(int uid) {
		sessions.values().removeIf(v -> v == uid);
	}

	/** Daily check-in: returns the coins awarded now, or -1 if already done today. */
	int checkin(User u) {
		String today = day(now());
		if (today.equals(u.lastCheckin)) return -1;
		String yesterday = day(now() - 86400);
		u.streak = yesterday.equals(u.lastCheckin) ? u.streak + 1 : 1;
		u.lastCheckin = today;
		int award = 5 + Math.min(u.streak, 7);
		u.money += award;
		return award;
	}

	int postCount(int uid) {
		int n = 0;
		for (Topic t : topics.values()) if (t.authorid == uid) n++;
		for (Post p : posts.values()) if (p.authorid == uid) n++;
		return n;
	}

	String level(int uid) {
		int n = postCount(uid);
		return n < 5 ? "新手上路" : n < 20 ? "初级会员" : n < 100 ? "中级会员" : n < 500 ? "高级会员" : "论坛元老";
	}

	Set<Integer> following(int uid) {
		return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	List<Integer> fans(int uid) {
		List<Integer> r = new ArrayList<>();
		for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) if (e.getValue().contains(uid)) r.add(e.getKey());
		return r;
	}

	// ---- forums ----

	Forum forum(int fid, int fup, String name) {
		Forum f = new Forum();
		f.fid = fid;
		f.fup = fup;
		f.name = name;
		f.logo = image(0, 48, 48, 0x20a0a0 + fid * 0x1f3d).url;
		forums.put(fid, f);
		return f;
	}

	String forumName(int fid) {
		Forum f = forums.get(fid);
		return f == null ? "" : f.name;
	}

	/** Attachment ids (comma list, from the upload answer) owned by uid, as image URLs. */
	List<String> attached(int uid, String flashatt) {
		List<String> r = new ArrayList<>();
		for (String s : flashatt.split(",")) {
			Attachment a = atts.get(toInt(s.trim()));
			if (a != null && a.uid == uid) r.add(a.url);
		}
		return r;
	}

	Topic postThread(int uid, int fid, String subject, String content, List<String> images) {
		Topic t = new Topic();
		t.tid = next("tid");
		t.fid = fid;
		t.authorid = uid;
		t.subject = subject;
		t.content = content;
		t.images.addAll(images);
		t.postdate = t.lastpost = now();
		topics.put(t.tid, t);
		mention(uid, t.tid, 0, t.subject, content, false);
		return t;
	}

	Post reply(int uid, Topic t, String content, List<String> images) {
		Post p = new Post();
		p.pid = next("pid");
		p.tid = t.tid;
		p.authorid = uid;
		p.content = content;
		p.images.addAll(images);
		p.postdate = t.lastpost = now();
		posts.put(p.pid, p);
		t.posts.add(p);
		mention(uid, t.tid, p.pid, t.subject, content, false);
		return p;
	}

	private static final Pattern AT = Pattern.compile("@([^\\s@:：,，。!！<>]+)");

	/** @username in a thread or reply, or in a circle post or critique (quan), leaves a notice for that user. */
	private void mention(int uid, int tid, int pid, String subject, String content, boolean quan) {
		Matcher m = AT.matcher(content);
		Set<Integer> done = new LinkedHashSet<>();
		while (m.find()) {
			String s = m.group(1);
			for (int len = s.length(); len > 0; len--) {
				User u = byName(s.substring(0, len));
				if (u != null) {
					if (u.uid != uid && done.add(u.uid)) {
						Notice n = new Notice();
						n.uid = u.uid;
						n.tid = tid;
						n.pid = pid;
						n.content = "<b>" + esc(name(uid)) + "</b> 在《" + esc(subject) + "》中提到了你：" + esc(cut(content, 60));
						n.quan = quan;
						notices.add(n);
					}
					break;
				}
			}
		}
	}

	/** Adds a favourite; null when uid already has this thread. */
	Fav favorite(int uid, int tid) {
		for (Fav f : favs) if (f.uid == uid && f.tid == tid) return null;
		Fav f = new Fav();
		f.id = next("fav");
		f.uid = uid;
		f.tid = tid;
		f.time = now();
		favs.add(f);
		return f;
	}

	/** The conversation that owner has with other, created on demand. */
	Conv conv(int owner, int other, boolean create) {
		for (Conv c : convs) if (c.owner == owner && c.other == other) return c;
		if (!create) return null;
		Conv c = new Conv();
		c.rid = next("rid");
		c.owner = owner;
		c.other = other;
		convs.add(c);
		return c;
	}

	Msg sendPm(int from, int to, String content) {
		Msg m = new Msg();
		m.mid = next("mid");
		m.from = from;
		m.content = content;
		m.time = now();
		Conv mine = conv(from, to, true);
		mine.msgs.add(m);
		mine.isnew = false;
		Conv c = conv(to, from, true);
		c.msgs.add(m);
		c.isnew = true;
		return m;
	}

	// ---- quan ----

	Circle circle(String title, String explain, int color) {
		Circle c = new Circle();
		c.id = next("qid");
		c.title = title;
		c.explain = explain;
		c.icon = image(0, 48, 48, color).url;
		c.img = image(0, 320, 120, color).url;
		circles.put(c.id, c);
		return c;
	}

	QPost quanPost(int uid, int qid, String content, List<String> images) {
		QPost p = new QPost();
		p.id = next("qpost");
		p.qid = qid;
		p.uid = uid;
		p.content = content;
		p.images.addAll(images);
		p.addtime = now();
		qposts.put(p.id, p);
		mention(uid, p.id, 0, circles.get(qid).title, content, true);
		return p;
	}

	Critique critique(int uid, QPost p, String content, int toUid) {
		Critique c = new Critique();
		c.id = next("critique");
		c.tid = p.id;
		c.uid = uid;
		c.content = content;
		c.toUid = users.containsKey(toUid) ? toUid : 0;
		c.addtime = now();
		p.critiques.add(c);
		mention(uid, p.id, c.id, circles.get(p.qid).title, content, true);
		notify(p.uid, c);
		if (c.toUid != p.uid) notify(c.toUid, c);
		return c;
	}

	/** A like of uid on p; false when uid has liked it already. It reaches the author's new messages as an entry without text. */
	boolean quanDig(int uid, QPost p) {
		if (!p.digs.add(uid)) return false;
		Critique like = new Critique();
		like.tid = p.id;
		like.uid = uid;
		like.content = "";
		like.addtime = now();
		notify(p.uid, like);
		return true;
	}

	private void notify(int to, Critique c) {
		if (to == 0 || to == c.uid) return;
		QNotify n = new QNotify();
		n.uid = to;
		n.critique = c;
		qnotifies.add(n);
	}

	/** The quan posts uid has collected, id to time. */
	Map<Integer, Long> collects(int uid) {
		return qcollects.computeIfAbsent(uid, k -> new LinkedHashMap<>());
	}

	// ---- classifieds ----

	Cat cat(String name, String kind, int color) {
		Cat c = new Cat();
		c.cid = next("cid");
		c.name = name;
		c.kind = kind;
		c.icon = image(0, 64, 64, color).url;
		cats.put(c.cid, c);
		return c;
	}

	Item addItem(int uid, Cat c, String title, String content, String phone, List<String> images) {
		Item it = new Item();
		it.id = next("item");
		it.uid = uid;
		it.cid = c.cid;
		it.kind = c.kind;
		it.title = title;
		it.content = content;
		it.phone = phone;
		it.images.addAll(images);
		it.time = now();
		items.put(it.id, it);
		return it;
	}

	// ---- uploads and images ----

	Attachment upload(int uid, byte[] bytes, String mime) {
		Attachment a = new Attachment();
		a.aid = next("aid");
		a.uid = uid;
		a.bytes = bytes;
		a.mime = sniff(bytes, mime);
		a.url = base + "/app2/images/att/" + a.aid + (a.mime.endsWith("jpeg") ? ".jpg" : a.mime.endsWith("gif") ? ".gif" : ".png");
		atts.put(a.aid, a);
		return a;
	}

	Attachment image(int uid, int w, int h, int rgb) {
		return upload(uid, png(w, h, rgb & 0xffffff), "image/png");
	}

	Attachment attachmentByUrl(String url) {
		for (Attachment a : atts.values()) if (a.url.equals(url)) return a;
		return null;
	}

	static String sniff(byte[] b, String mime) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
		if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		return mime == null || mime.isEmpty() ? "application/octet-stream" : mime;
	}

	/** Height/width of a PNG or JPEG, "1" when unknown. */
	static String ratio(byte[] b) {
		int w = 0, h = 0;
		if (b.length > 24 && (b[0] & 0xff) == 0x89) {
			ByteBuffer bb = ByteBuffer.wrap(b);
			w = bb.getInt(16);
			h = bb.getInt(20);
		} else if (b.length > 4 && (b[0] & 0xff) == 0xff) {
			for (int i = 2; i + 9 < b.length;) {
				if ((b[i] & 0xff) != 0xff) break;
				int marker = b[i + 1] & 0xff, len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
				if (marker >= 0xc0 && marker <= 0xc3) {
					h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
					w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
					break;
				}
				i += 2 + len;
			}
		}
		if (w <= 0 || h <= 0) return "1";
		return String.format(java.util.Locale.ROOT, "%.2f", h / (double) w);
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x89);
		out.write('P');
		out.write('N');
		out.write('G');
		out.write(new byte[] { 13, 10, 26, 10 }, 0, 4);
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes();
		out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}

	// ---- text helpers ----

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String cut(String s, int n) {
		s = s == null ? "" : s.replaceAll("\\s+", " ").trim();
		return s.length() <= n ? s : s.substring(0, n) + "…";
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Rows [(page-1)*size, page*size) of a list; page numbers start at 1. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = (Math.max(page, 1) - 1) * size;
		return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
	}

	static int pages(int n, int size) {
		return Math.max(1, (n + size - 1) / size);
	}

	static long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}
}
