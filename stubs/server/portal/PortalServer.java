package portal;

import static portal.Json.o;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import portal.Store.Attachment;
import portal.Store.User;

/**
 * The replacement server that stands in for the portal API, which can't be had here
 * (written from the client's calls). It keeps everything in memory (Store) and computes every
 * answer from it. Routing is on path and query only (ac, b, do); the host is ignored, and a hosts
 * file (stubs/hosts, -Djdk.net.hosts.file) points every host the app names at 127.0.0.1.
 * HTTPS (port 443 when HTTP is on 80, else the next port) serves the same answers with a self-signed
 * certificate for every name in that hosts file, made by the JDK's keytool at start; a client JVM
 * trusts it by taking keyStore() as its javax.net.ssl.trustStore (password PASSWORD). A password
 * (login, register, password change) is taken over HTTPS only.
 * The user is known from the login cookie f8c3b_winduser=&lt;code&gt; only.
 *
 * Seeded users (username / password):
 *   demo  / demo123   (uid 1)
 *   alice / alice123  (uid 2)
 *   bob   / bob123    (uid 3)
 *
 * This file: start-up, dispatch, the account endpoints (login, register, logout, push id, phone
 * check) and uploaded images. ForumApi: the …/app2/ endpoints; QuanApi: the circle (quan) endpoints;
 * Pages: the HTML pages.
 */
public final class PortalServer {
	private static PortalServer running;

	/** Password of keyStore(). */
	public static final String PASSWORD = "portal";

	private final HttpServer http;
	private final HttpsServer https;
	private final File keyStore;
	private final Store store;
	private final ForumApi forum;
	private final QuanApi quan;
	private final Pages pages;

	/** Starts the server once per JVM on the loopback address and returns the running one. */
	public static synchronized PortalServer start(int port) {
		if (running == null) {
			try {
				running = new PortalServer(port);
			} catch (IOException e) {
				throw new IllegalStateException("portal server can't listen on port " + port, e);
			}
		}
		return running;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("portal server on port " + port);
	}

	public Store store() {
		return store;
	}

	/** Test switch: while true the server answers nothing and drops each connection, as a server out of reach. */
	public volatile boolean down;

	private PortalServer(int port) throws IOException {
		store = new Store("http://api.portal.example" + (port == 80 ? "" : ":" + port));
		forum = new ForumApi(store);
		quan = new QuanApi(store);
		pages = new Pages(store);
		String address = System.getProperty("portal.address");
		http = HttpServer.create(new InetSocketAddress(address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address), port), 50);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "portal-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		keyStore = makeKeyStore();
		https = HttpsServer.create(new InetSocketAddress(http.getAddress().getAddress(), port == 80 ? 443 : port + 1), 50);
		SSLContext tls = sslContext(keyStore);
		// Sets up the JDK's TLS classes now, before a test host (Robolectric) puts its own provider first.
		tls.createSSLEngine();
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", this::handle);
		https.setExecutor(http.getExecutor());
		https.start();
	}

	/** The PKCS12 file holding the HTTPS key and its certificate. */
	public File keyStore() {
		return keyStore;
	}

	private static File makeKeyStore() throws IOException {
		StringBuilder san = new StringBuilder("SAN=dns:localhost");
		String hosts = System.getProperty("jdk.net.hosts.file");
		if (hosts != null) {
			for (String line : Files.readAllLines(Paths.get(hosts))) {
				String[] names = line.trim().split("\\s+");
				for (int i = 1; i < names.length && !line.trim().startsWith("#"); i++) san.append(",dns:").append(names[i]);
			}
		}
		File f = new File(Files.createTempDirectory("portal").toFile(), "portal.p12");
		f.deleteOnExit();
		f.getParentFile().deleteOnExit();
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", f.getPath(), "-storetype", "PKCS12",
				"-storepass", PASSWORD, "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=portal", "-ext", san.toString()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return f;
	}

	private static SSLContext sslContext(File keyStore) throws IOException {
		try (InputStream in = new FileInputStream(keyStore)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			SSLContext c = SSLContext.getInstance("TLS");
			c.init(kmf.getKeyManagers(), null, null);
			return c;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** A response other than a plain JSON object. */
	static final class Out {
		int status = 200;
		String type, cookie, location;
		byte[] body;

		static Out json(Object m) {
			Out o = new Out();
			o.type = "application/json; charset=utf-8";
			o.body = Json.write(m).getBytes(StandardCharsets.UTF_8);
			return o;
		}

		static Out html(String s) {
			Out o = new Out();
			o.type = "text/html; charset=utf-8";
			o.body = s.getBytes(StandardCharsets.UTF_8);
			return o;
		}

		static Out redirect(String url) {
			Out o = html("");
			o.status = 302;
			o.location = url;
			return o;
		}
	}

	static Map<String, Object> ok(String msg) {
		return o("code", 1, "msg", msg);
	}

	static Map<String, Object> fail(String msg) {
		return o("code", 0, "msg", msg);
	}

	static Map<String, Object> needLogin() {
		return fail("请先登录");
	}

	private void handle(HttpExchange ex) throws IOException {
		if (down) {
			ex.close();
			return;
		}
		Out out;
		try {
			Req r = new Req(ex);
			Object res;
			synchronized (store) {
				Integer uid = store.sessions.get(r.token);
				r.uid = uid == null || store.user(uid) == null ? 0 : uid;
				res = route(r);
				out = res instanceof Out ? (Out) res : Out.json(res);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			out = Out.json(fail("服务器错误"));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", out.type);
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			if (out.cookie != null) ex.getResponseHeaders().add("Set-Cookie", out.cookie);
			if (out.location != null) ex.getResponseHeaders().set("Location", out.location);
			boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
			ex.sendResponseHeaders(out.status, head || out.body.length == 0 ? -1 : out.body.length);
			if (!head && out.body.length > 0) {
				try (OutputStream os = ex.getResponseBody()) {
					os.write(out.body);
				}
			}
		} finally {
			ex.close();
		}
	}

	private static final Pattern ATT = Pattern.compile("/att/(\\d+)");

	private Object route(Req r) {
		String p = r.path.toLowerCase();
		String ac = r.p("ac");
		if (!r.secure && (!r.p("password").isEmpty() || !r.p("regpwd").isEmpty() || !r.p("oldpwd").isEmpty())) {
			Out o = Out.html("<html><head><title>403</title></head><body>密码只收HTTPS</body></html>");
			o.status = 403;
			return o;
		}
		if (p.contains("/images/")) {
			Matcher m = ATT.matcher(p);
			Attachment a = m.find() ? store.atts.get(Store.toInt(m.group(1))) : null;
			if (a == null) {
				Out o = Out.html("<html><head><title>404</title></head><body>没有这个图片</body></html>");
				o.status = 404;
				return o;
			}
			Out o = new Out();
			o.type = a.mime;
			o.body = a.bytes;
			return o;
		}
		if (p.endsWith("/quan/app.php")) return quan.handle(r);
		if (p.endsWith("/login.php")) return login(r);
		if (p.endsWith("/register_ys.php")) return register(r);
		if (p.endsWith("/qq_login.php")) {
			return ac.equals("qq_quit") ? logout(r) : login(r);
		}
		if (p.endsWith("/app_push.php")) return savePid(r);
		if (p.endsWith("/mobilecert.php")) return mobileCert(r);
		if (p.endsWith("/ad.php")) return forum.ad();
		if (p.matches(".*/app2/?(index\\.php)?")) return app2(r, ac, r.p("b"));
		return pages.page(r);
	}

	private Object app2(Req r, String ac, String b) {
		switch (ac) {
		case "home":
			switch (b) {
			case "posts": return forum.myReplies(r);
			case "atw": return forum.notices(r);
			case "add_favorite": return forum.addFavorite(r);
			case "del_favorite": return forum.delFavorite(r);
			default: return home(r);
			}
		case "profile":
			switch (b) {
			case "updateinfo": return updateInfo(r);
			case "updatepwd": return updatePwd(r);
			case "uploadicon": return uploadIcon(r);
			default: return profile(r);
			}
		case "user": return b.equals("thread") ? forum.userThreads(r) : userPage(r);
		case "forum": return b.isEmpty() ? forum.boards() : forum.boardTree();
		case "newlist": return b.equals("forums") ? forum.pictureBoards() : forum.waterfall(r);
		case "thread": return forum.threads(r);
		case "mythread": return b.equals("collect") ? forum.favorites(r) : forum.myThreads(r);
		case "share": return forum.share(r);
		case "dig": return forum.dig(r);
		case "post": return forum.post(r);
		case "reply": return forum.reply(r);
		case "uploadimage": return forum.uploadImage(r);
		case "msg":
			switch (b) {
			case "read": return r.has("umd5") ? forum.deleteConv(r) : forum.readConv(r, false);
			case "lastmsg": return forum.readConv(r, true);
			case "post": return forum.sendPm(r);
			default: return forum.convs(r);
			}
		case "search": return forum.search(r);
		case "index": return forum.index(r, b);
		case "f": return forum.fenlei();
		case "read": return pages.thread(r, true);
		default: return fail("未知的请求");
		}
	}

	// ---- account ----

	private Object login(Req r) {
		User u = store.auth(r.p("username"), r.p("password"));
		if (u == null) return o("status", "LoginFail", "message", "用户名或密码错误");
		String token = store.login(u);
		Map<String, Object> m = o("status", "LoginSuccess", "message", "登录成功", "uid", u.uid, "username", u.username,
				"android_code", token, "avatar", u.avatar, "phone_cert", String.valueOf(u.phoneCert), "mobile", u.mobile,
				"att", store.following(u.uid).size(), "default_login", "1");
		int award = store.checkin(u);
		if (award >= 0) m.put("qiandao", o("code", "1", "msg", "，签到成功", "data", o("now_money", award, "num", u.streak)));
		Out out = Out.json(m);
		out.cookie = "f8c3b_winduser=" + token + "; Path=/";
		return out;
	}

	private Object register(Req r) {
		String name = r.p("regname").trim();
		String err = store.checkRegister(name, r.p("regpwd"), r.p("regpwdrepeat"), r.p("regemail"));
		if (err != null) return o("status", "error", "message", err);
		store.register(name, r.p("regpwd"), r.p("regemail"), r.p("gender").equals("女") ? 2 : 1);
		return o("status", "success", "message", "注册成功");
	}

	private Object logout(Req r) {
		store.sessions.remove(r.token);
		return ok("退出成功");
	}

	private Object savePid(Req r) {
		if (!r.p("pid").isEmpty()) store.pushIds.put(r.p("pid"), r.uid);
		return ok("");
	}

	private Object mobileCert(Req r) {
		if (r.uid == 0) return needLogin();
		String mobile = r.p("mobile").trim();
		if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号码");
		if (r.p("type").equals("get")) {
			String code = String.format("%06d", (int) (Math.random() * 1000000));
			store.certCodes.put(r.uid, new String[] { mobile, code });
			return o("code", 1, "msg", "验证码已发送", "certkey", code);
		}
		String[] pending = store.certCodes.get(r.uid);
		if (pending == null || !pending[0].equals(mobile) || !pending[1].equals(r.p("certkey").trim())) return fail("验证码错误");
		store.certCodes.remove(r.uid);
		User u = store.user(r.uid);
		u.mobile = mobile;
		u.phoneCert = 1;
		return ok("手机认证成功");
	}

	private Object home(Req r) {
		User u = store.user(r.uid);
		if (u == null) {
			return o("username", "", "avatar", "", "grouptitle", "", "follows", 0, "fans", 0, "menu_jl", 0, "menu_zp", 0,
					"menu_jy", 0, "newpm", 0, "at", 0, "newmsg", 0);
		}
		int newpm = 0, at = 0, newmsg = 0;
		for (Store.Conv c : store.convs) if (c.owner == u.uid && c.isnew) newpm++;
		for (Store.Notice n : store.notices) if (n.uid == u.uid && !n.read) at++;
		for (Store.QNotify n : store.qnotifies) if (n.uid == u.uid && !n.read) newmsg++;
		return o("username", u.username, "avatar", u.avatar, "grouptitle", store.level(u.uid), "follows",
				store.following(u.uid).size(), "fans", store.fans(u.uid).size(), "menu_jl", owns(u, "resume"), "menu_zp",
				owns(u, "zhaopin"), "menu_jy", owns(u, "jiaoyou"), "newpm", newpm, "at", at, "newmsg", newmsg);
	}

	private int owns(User u, String kind) {
		for (Store.Item it : store.items.values()) if (it.uid == u.uid && it.kind.equals(kind)) return 1;
		return 0;
	}

	private Object profile(Req r) {
		User u = store.user(r.uid);
		if (u == null) return o();
		return o("user", o("email", u.email, "mobile", u.mobile, "oicq", u.oicq, "introduce", u.introduce, "gender",
				u.gender == 1 ? "男" : u.gender == 2 ? "女" : ""));
	}

	private Object updateInfo(Req r) {
		User u = store.user(r.uid);
		if (u == null) return needLogin();
		String mobile = r.p("mobile").trim(), oicq = r.p("prooicq").trim(), intro = r.p("prointroduce").trim();
		if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
		if (!oicq.isEmpty() && !oicq.matches("\\d{5,12}")) return fail("QQ号码格式不正确");
		if (intro.length() > 200) return fail("个人简介不能超过200字");
		if (!mobile.equals(u.mobile)) u.phoneCert = 0;
		u.mobile = mobile;
		u.oicq = oicq;
		u.introduce = intro;
		if (r.p("progender").equals("1") || r.p("progender").equals("2")) u.gender = r.i("progender");
		return ok("修改成功");
	}

	private Object updatePwd(Req r) {
		User u = store.user(r.uid);
		if (u == null) return needLogin();
		String pwd = r.p("propwd");
		if (!u.password.equals(r.p("oldpwd"))) return fail("原密码错误");
		if (pwd.length() < 6 || pwd.length() > 16) return fail("密码长度应为6-16个字符");
		if (!pwd.equals(r.p("check_pwd"))) return fail("两次输入的密码不一致");
		u.password = pwd;
		store.revokeAll(u.uid);
		return ok("密码修改成功，请重新登录");
	}

	private Object uploadIcon(Req r) {
		User u = store.user(r.uid);
		if (u == null) return needLogin();
		Req.Upload f = r.files.get("source");
		if (f == null) return fail("请选择图片");
		u.avatar = store.upload(u.uid, f.data, f.mime).url;
		return o("code", 1, "msg", "头像修改成功", "avatar", u.avatar);
	}

	private Object userPage(Req r) {
		User u = store.user(r.i("uid"));
		if (u == null) return o();
		String level = store.level(u.uid);
		return o("user", o("username", u.username, "icon", u.avatar, "att", store.following(r.uid).contains(u.uid) ? 1 : 0,
				"grouptitle", level, "ltitle", level, "follows", store.following(u.uid).size(), "fans", store.fans(u.uid).size()));
	}
}
