package cn.melvabex.forum;

import static cn.melvabex.TestUtil.http;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.base.BaseViewPageActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

/** Helpers of the forum tests: set-up straight against the server, and the tabs of a pager screen. */
final class Fx {
	static final String API = "http://api.forum-site.example/app2/?ac=";

	private Fx() {
	}

	/** The login cookie of a seed user. */
	static String cookieOf(String user) throws Exception {
		return "f8c3b_winduser=" + new JSONObject(http("https://api.forum-site.example/appapi/login.php?username=" + user + "&password="
				+ user + "123", null, null)).getString("android_code");
	}

	static String newThread(String cookie, String fid, String subject) throws Exception {
		return new JSONObject(http(API + "post", cookie, "fid=" + fid + "&subject=" + URLEncoder.encode(subject, "UTF-8") + "&content=x"))
				.getString("tid");
	}

	static String nonce() {
		return String.valueOf(System.nanoTime() % 100000);
	}

	/** Taps tab i of a pager screen and returns its fragment. */
	static Fragment tab(Activity a, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.pager_tabstrip)).getChildAt(0)).getChildAt(i).performClick();
		TestUtil.settle(100);
		return ((BaseViewPageActivity) a).mBaseViewPagerFragment.getCurrentFragment();
	}
}
