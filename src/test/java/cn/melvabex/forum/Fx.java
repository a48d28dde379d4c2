package cn.melvabex.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.base.BaseViewPageActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the forum tests: set-up straight against the server, and reading the screens. */
final class Fx {
	static final String API = "http://api.forum-site.example/app2/?ac=";

	private Fx() {
	}

	/** A request to the server with a login cookie (or none), and a form body (or none). */
	static String http(String url, String cookie, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (cookie != null) c.setRequestProperty("Cookie", cookie);
			if (form != null) {
				c.setDoOutput(true);
				try (OutputStream o = c.getOutputStream()) {
					o.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
				return b.toString("UTF-8");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The login cookie of a seed user. */
	static String cookieOf(String user) throws Exception {
		return "f8c3b_winduser=" + new JSONObject(http("http://api.forum-site.example/appapi/login.php?username=" + user + "&password="
				+ user + "123", null, null)).getString("android_code");
	}

	static String newThread(String cookie, String fid, String subject) throws Exception {
		return new JSONObject(http(API + "post", cookie, "fid=" + fid + "&subject=" + URLEncoder.encode(subject, "UTF-8") + "&content=x"))
				.getString("tid");
	}

	static String nonce() {
		return String.valueOf(System.nanoTime() % 100000);
	}

	/** Robolectric's network has no type name (a device's always has one), and the WebView cookie reads it. */
	static void wifi() {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
	}

	/** The text of the app's last toast (ToastView). */
	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Builds the activity the last one started. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Taps tab i of a pager screen and returns its fragment. */
	static Fragment tab(Activity a, int i) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.pager_tabstrip)).getChildAt(0)).getChildAt(i).performClick();
		TestUtil.settle(100);
		return ((BaseViewPageActivity) a).mBaseViewPagerFragment.getCurrentFragment();
	}

	/** The text of one TextView (by id) in each row. */
	static List<String> rows(ListView lv, int textId) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return r;
	}
}
