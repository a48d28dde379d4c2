package cn.melvabex.home;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/** Asks the replacement server directly (hosts file): what it holds, and test data set up through its API. */
final class Server {
	private Server() {
	}

	static byte[] bytes(String url, String cookie, String... form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", "f8c3b_winduser=" + cookie);
			}
			if (form.length > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < form.length; i += 2) {
					sb.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
				}
				c.setDoOutput(true);
				try (OutputStream os = c.getOutputStream()) {
					os.write(sb.toString().getBytes("UTF-8"));
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return out.toByteArray();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject json(String url, String cookie, String... form) {
		try {
			return new JSONObject(new String(bytes(url, cookie, form), "UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject json(String url) {
		return json(url, null);
	}

	/** Logs in through the server's login endpoint and returns the login cookie's value. */
	static String login(String user, String password) {
		return json("http://www.forum-site.example/siteextend/appapi/login.php?ac=applogin", null, "username", user, "password", password)
				.optString("android_code");
	}
}
