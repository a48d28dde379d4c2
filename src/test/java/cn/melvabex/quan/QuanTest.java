package cn.melvabex.quan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.base.BaseFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

/** Small helpers the quan tests share. */
final class QuanTest {
	private QuanTest() {
	}

	/** The shown fragment whose params have the given ac, anywhere under the activity, once it exists. */
	@SuppressWarnings("unchecked")
	static <T extends BaseFragment> T fragment(FragmentActivity act, String ac) {
		TestUtil.waitFor(() -> find(act.getSupportFragmentManager(), ac) != null);
		return (T) find(act.getSupportFragmentManager(), ac);
	}

	private static BaseFragment find(FragmentManager fm, String ac) {
		if (fm.getFragments() == null) {
			return null;
		}
		for (Fragment f : fm.getFragments()) {
			if (f == null || f.getView() == null) {
				continue;
			}
			if (f instanceof BaseFragment && ((BaseFragment) f).mParams != null && ac.equals(((BaseFragment) f).mParams.ac)) {
				return (BaseFragment) f;
			}
			BaseFragment in = find(f.getChildFragmentManager(), ac);
			if (in != null) {
				return in;
			}
		}
		return null;
	}

	/** Row i of a list (header rows counted, as the ListView counts them). */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The visible texts of a view tree, joined by " | ". */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The first view of the given type under v, or null. */
	static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = first(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The text of the last toast, the app's own (ToastView) or a plain one. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		TextView tv = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.toast_text);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Setup done straight against the server, as another user's phone would: logs in as the seed
	 * user (password user + "123") and calls quan/app.php with the query; returns the answer.
	 */
	static JSONObject api(String user, String query) {
		try {
			HttpURLConnection login = (HttpURLConnection) new URL("http://www.forum.example/appapi/login.php?username=" + user
					+ "&password=" + user + "123").openConnection();
			String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
			login.getInputStream().close();
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.forum.example/quan/app.php?" + query).openConnection();
			c.setRequestProperty("Cookie", cookie);
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				return new JSONObject(s.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Posts text as the user in the first circle; returns the new post's id. */
	static String post(String user, String content) {
		return api(user, "ac=user&do=postsadd&qid=1&content=" + enc(content)).optString("msg");
	}
}
