package cn.melvabex.quan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvabex.TestUtil;
import cn.melvabex.app.base.BaseFragment;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/** Helpers the quan tests share. */
final class QuanTest {
	/**
	 * No instances; the class only holds static helpers.
	 */
	private QuanTest() {
	}

	/** The fragment with a view whose params have the given ac, anywhere under the activity. */
	@SuppressWarnings("unchecked")
	static <T extends BaseFragment> T fragment(FragmentActivity act, String ac) {
		// The fragment tree fills in after the activity starts, so this waits until a match
		// appears and then runs the lookup again for the value it returns.
		TestUtil.waitFor(() -> find(act.getSupportFragmentManager(), ac) != null);
		return (T) find(act.getSupportFragmentManager(), ac);
	}

	private static BaseFragment find(FragmentManager fm, String ac) {
		// A manager with no fragments may give null here; it is walked as an empty list.
		for (Fragment f : fm.getFragments() == null ? new java.util.ArrayList<Fragment>() : fm.getFragments()) {
			// Fragments without a view are skipped together with their children, so a match only
			// counts once its view exists.
			if (f == null || f.getView() == null) {
				continue;
			}
			// A fragment is checked before its children, and the first match in list order wins.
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

	/** The visible texts of a view tree, each followed by " | ". */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// An invisible or gone view adds nothing, and neither do its children. For example, a
		// visible layout holding TextViews "a" and "b" gives "a | b | ".
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The first view of the type under v, or null. */
	static <T extends View> T first(View v, Class<T> type) {
		// The view itself counts. The search stops at the first match, going depth first.
		T t = type.isInstance(v) ? type.cast(v) : null;
		for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			t = first(((ViewGroup) v).getChildAt(i), type);
		}
		return t;
	}

	/**
	 * Setup and checks straight against the server, as another user's phone would: logs in as the
	 * seed user (password user + "123") and calls quan/app.php with the query.
	 */
	static JSONObject api(String user, String query) {
		try {
			// The seed password is the user name plus "123", so "bob" logs in with "bob123".
			URL login = new URL("https://www.forum.example/appapi/login.php?username=" + user + "&password=" + user + "123");
			// Only the name=value part of the first cookie is kept. A response without Set-Cookie
			// ends in the AssertionError below.
			String cookie = login.openConnection().getHeaderField("Set-Cookie").split(";")[0];
			return new JSONObject(TestUtil.http("http://www.forum.example/quan/app.php?" + query, cookie, null));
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

	/** Posts the text as the user in the first circle; returns the new post's id. */
	static String post(String user, String content) {
		// The server sends the new id back in "msg".
		return api(user, "ac=user&do=postsadd&qid=1&content=" + enc(content)).optString("msg");
	}

	/** A post as the server holds it (detail form). */
	static JSONObject info(String id) {
		// Reads as bob whoever posted, so the detail is what another user sees.
		return api("bob", "ac=info&do=postsinfobyid&id=" + id).optJSONObject("msg");
	}
}
