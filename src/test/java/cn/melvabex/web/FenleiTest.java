/*
 * Robolectric tests of the classifieds tab, opened as tab "3" of MainTabActivity. The first test
 * reads the server's feed through WebViewTest.fetch, waits for the tab's two layouts to fill, and
 * matches their first rows and the cached copy against that feed. It then follows taps into
 * FenleiWebView screens, each carrying a clickfrom tag. The second test logs in and posts seven
 * items through the form. It then finds them under the me tab and checks that the lower layout
 * folds rows behind the more toggle.
 */
package cn.melvabex.web;

import static cn.melvabex.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.FenleiWebView;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.WebViewActivity;

import com.lannoria.app.cache.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The classifieds tab and its pages. */
@RunWith(AppTestRunner.class)
public class FenleiTest {

	/**
	 * Sets wifi first, then builds the activity with CurrentTab "3"; setup() takes it through
	 * create, start and resume before the views are read.
	 */
	static Activity fenleiTab() {
		TestUtil.wifi();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("CurrentTab", "3");
		return Robolectric.buildActivity(MainTabActivity.class, i).setup().get();
	}

	@Test
	public void categoriesFromServerOpenTheirPages() throws Exception {
		JSONObject f = new JSONObject(WebViewTest.fetch("http://api.classifieds.example/app2/?ac=f"));
		JSONObject cat = f.getJSONArray("index").getJSONObject(1), hot = f.getJSONArray("hots").getJSONObject(0);
		Activity tab = fenleiTab();
		final ViewGroup hotLay = (ViewGroup) tab.findViewById(R.id.hot_fenlei_display_lay);
		final ViewGroup allLay = (ViewGroup) tab.findViewById(R.id.fenlei_display_lay);
		// The layouts fill after setup() returns, so reading their children before this wait could
		// find none.
		TestUtil.waitFor(() -> hotLay.getChildCount() > 0 && allLay.getChildCount() > 0);
		// The upper layout's first row shows the feed's "index" entry 1, while the lower layout's
		// first row shows "hots" entry 0.
		assertEquals(cat.getString("subject"), text(hotLay.getChildAt(0), R.id.tv2));
		assertEquals(hot.getString("subject"), text(allLay.getChildAt(0), R.id.tv1));
		// The tab stores the feed as a JSON string under this cache key, so the same link must be
		// readable from the cache.
		JSONObject cached = new JSONObject((String) CacheManager.readObject(tab, "FenleiDataModel_getData_1"));
		assertEquals(cat.getString("link"), cached.getJSONArray("index").getJSONObject(1).getString("link"));

		// a category opens its listing page, tagged with where it was tapped
		hotLay.getChildAt(0).findViewById(R.id.lay2).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(FenleiWebView.class.getName(), open.getComponent().getClassName());
		// Taps in the upper layout append "_3_1" to the link, and taps in the lower layout append
		// "_3_2".
		String url = cat.getString("link") + "&clickfrom=melvabex_android_3_1";
		assertEquals(url, open.getStringExtra("webUrl"));
		FenleiWebView list = Robolectric.buildActivity(FenleiWebView.class, open).setup().get();
		// The new screen loads exactly the webUrl extra it was started with.
		assertEquals(url, shadowOf(list.webView).getLastLoadedUrl());
		assertTrue(WebViewTest.fetch(url).contains(cat.getString("subject")));
		// rightType=post: the title bar's post button runs the page's goSub(), which opens the form in a new screen
		View post = list.findViewById(R.id.right_search_btn);
		assertEquals(View.VISIBLE, post.getVisibility());
		post.performClick();
		assertEquals("javascript:goSub()", shadowOf(list.webView).getLastLoadedUrl());
		// Feeding the client a URL with openNewWindow=1 starts a further FenleiWebView rather than
		// loading that URL in place.
		shadowOf(list.webView).getWebViewClient().shouldOverrideUrlLoading(list.webView, "http://api.portal.example/submit.php?openNewWindow=1&needlogin=1");
		assertEquals(FenleiWebView.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// an entry of the list below opens its page
		allLay.getChildAt(0).findViewById(R.id.lay1).performClick();
		assertEquals(hot.getString("link") + "&clickfrom=melvabex_android_3_2", shadowOf(tab).getNextStartedActivity().getStringExtra("webUrl"));

		// the post button: the form asks for login first (needlogin=1)
		tab.findViewById(R.id.right_search_btn).performClick();
		open = shadowOf(tab).getNextStartedActivity();
		assertEquals("http://app3.forum.example/submit.php?openNewWindow=1&needlogin=1", open.getStringExtra("webUrl"));
		FenleiWebView form = Robolectric.buildActivity(FenleiWebView.class, open).setup().get();
		// Logged out, a needlogin=1 URL starts LoginActivity for a result, and the WebView loads
		// nothing until that result comes back.
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(null, shadowOf(form.webView).getLastLoadedUrl());
	}

	@Test
	public void postedClassifiedsFoldBehindMore() throws Exception {
		// logged in, the post button's form loads at once and takes new items with the login cookie
		TestUtil.login("alice", "alice123");
		Activity tab = fenleiTab();
		tab.findViewById(R.id.right_search_btn).performClick();
		FenleiWebView form = Robolectric.buildActivity(FenleiWebView.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		String url = shadowOf(form.webView).getLastLoadedUrl();
		assertEquals("http://app3.forum.example/submit.php?openNewWindow=1&needlogin=1", url);
		// The time stamp keeps each run's titles unique, so the checks below can't match items
		// posted by earlier runs.
		long stamp = System.currentTimeMillis();
		for (int i = 0; i < 7; i++) {
			// Passing a body makes fetch post the form with the login cookie; the page it returns
			// must echo the new title.
			String page = WebViewTest.fetch(url, "cid=1&title=bike" + stamp + "x" + i + "&content=fine&phone=13800000099");
			assertTrue(page, page.contains("bike" + stamp + "x" + i));
		}

		// "my classifieds" on the me tab lists them
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("CurrentTab", "4");
		Activity me = Robolectric.buildActivity(MainTabActivity.class, i).setup().get();
		ListView lv = (ListView) me.findViewById(R.id.feed_list);
		// Row 0 is skipped, and only a row whose label matches is clicked, which starts the next
		// activity.
		for (int p = 1; p < lv.getAdapter().getCount(); p++) {
			View row = lv.getAdapter().getView(p, null, lv);
			TextView name = (TextView) row.findViewById(R.id.text);
			if (name != null && "我的分类".equals(name.getText().toString())) {
				lv.performItemClick(row, p, p);
			}
		}
		WebViewActivity mine = Robolectric.buildActivity(WebViewActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
		url = shadowOf(mine.webView).getLastLoadedUrl();
		// Like the form, this page keeps needlogin=1, but since the user is logged in it loads at
		// once.
		assertEquals("http://app3.m.portal.example/u.php?q=info&needlogin=1", url);
		assertTrue(WebViewTest.fetch(url).contains("bike" + stamp + "x6"));

		// more than ten entries: rows past the fifth fold behind the "more" toggle
		Activity again = fenleiTab();
		final ViewGroup allLay = (ViewGroup) again.findViewById(R.id.fenlei_display_lay);
		TestUtil.waitFor(() -> allLay.getChildCount() > 5);
		// The newest post, x6, comes first in the lower layout.
		assertEquals("bike" + stamp + "x6", text(allLay.getChildAt(0), R.id.tv1));
		View more = again.findViewById(R.id.fenlei_more_lay);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Rows 0 to 4 stay visible and row 5 is hidden until the toggle is pressed. A second press
		// folds it again.
		assertEquals(View.VISIBLE, allLay.getChildAt(4).getVisibility());
		assertEquals(View.GONE, allLay.getChildAt(5).getVisibility());
		more.performClick();
		assertEquals(View.VISIBLE, allLay.getChildAt(5).getVisibility());
		more.performClick();
		assertEquals(View.GONE, allLay.getChildAt(5).getVisibility());
	}
}
