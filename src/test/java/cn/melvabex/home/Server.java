package cn.melvabex.home;

import cn.melvabex.TestUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/** Asks the replacement server directly (hosts file): what it holds, and test data set up through its API. */
final class Server {
	private Server() {
	}

	/** The answer as the login cookie's user (or nobody), to a form of name, value pairs (or none). */
	static JSONObject json(String url, String cookie, String... form) {
		try {
			StringBuilder sb = new StringBuilder();
			// form holds name, value pairs, and only the values are URL-encoded. For example,
			// ("fid", "10", "subject", "a b") gives "fid=10&subject=a+b". An odd count fails on
			// the missing value.
			for (int i = 0; i < form.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			return new JSONObject(TestUtil.http(url, cookie == null ? null : "f8c3b_winduser=" + cookie, form.length > 0 ? sb.toString() : null));
		} catch (Exception e) {
			// Any failure, including an answer that is not JSON, fails the calling test.
			throw new AssertionError(e);
		}
	}

	static JSONObject json(String url) {
		return json(url, null);
	}

	/** Logs in through the server's login endpoint and returns the login cookie's value. */
	static String login(String user, String password) {
		// optString gives "" when the answer has no android_code, rather than throwing.
		return json("https://www.forum-site.example/siteextend/appapi/login.php?ac=applogin", null, "username", user, "password", password)
				.optString("android_code");
	}
}
