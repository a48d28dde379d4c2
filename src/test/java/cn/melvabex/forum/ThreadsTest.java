package cn.melvabex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoDetailActivity;
import cn.melvabex.app.InfoListSearchOutComeActivity;
import cn.melvabex.app.InfoListsActivity;
import cn.melvabex.app.fragment.BustlingFragment;
import cn.melvabex.app.fragment.InfoListFragment;
import cn.melvabex.app.PostFormActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ThreadsTest {

	/** Test set-up straight against the server: a request with a login cookie (or none). */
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

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The login cookie of a seed user, for set-up requests. */
	static String cookieOf(String user, String pass) throws Exception {
		JSONObject jo = new JSONObject(http("http://api.forum-site.example/appapi/login.php?username=" + user + "&password=" + pass, null, null));
		return "f8c3b_winduser=" + jo.getString("android_code");
	}

	/** Robolectric's network has no type name (a device's always has one); the WebView cookie reads it. */
	static void wifi() {
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static String link(String html, String marker) {
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(marker) + "[^\"]*)\"").matcher(html);
		assertTrue("no link with " + marker, m.find());
		return m.group(1).replace("&amp;", "&");
	}

	private static String title(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.info_title)).getText().toString();
	}

	@Test
	public void boardListsArePagedRefreshedAndFiltered() throws Exception {
		String bob = cookieOf("bob", "bob123"), word = "翻页" + System.nanoTime() % 100000;
		String liked = null;
		for (int i = 1; i <= 21; i++) {
			liked = new JSONObject(http("http://api.forum-site.example/app2/?ac=post", bob,
					"fid=11&subject=" + enc(word + " " + i) + "&content=x&device=1")).getString("tid");
			if (i == 1) http("http://api.forum-site.example/app2/?ac=dig&tid=" + liked, cookieOf("alice", "alice123"), null);
		}
		InfoListsActivity a = Robolectric.buildActivity(InfoListsActivity.class,
				new Intent().putExtra("fid", "11").putExtra("title", "站务公告")).setup().get();
		InfoListFragment news = (InfoListFragment) a.mBaseViewPagerFragment.getCurrentFragment();
		ListView lv = news.listView;
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 20);
		assertEquals(word + " 21", title(lv, 0));
		news.onLoad();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 20);
		assertEquals(word + " 1", title(lv, 20));
		news.onRefresh();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 20);
		assertEquals(word + " 21", title(lv, 0));
		// The 赞帖 tab holds only liked threads.
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.pager_tabstrip)).getChildAt(0)).getChildAt(1).performClick();
		InfoListFragment dig = (InfoListFragment) a.mBaseViewPagerFragment.getCurrentFragment();
		TestUtil.waitFor(() -> dig.listView.getAdapter().getCount() > 0);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < dig.listView.getAdapter().getCount(); i++) titles.append(title(dig.listView, i)).append('|');
		assertTrue(titles.toString(), titles.toString().contains(word + " 1|") && !titles.toString().contains(word + " 2"));

		// The search results page the same way.
		InfoListSearchOutComeActivity found = Robolectric.buildActivity(InfoListSearchOutComeActivity.class,
				new Intent().putExtra("search_content", word)).setup().get();
		ListView fl = found.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> fl.getAdapter().getCount() == 20);
		found.onLoad();
		TestUtil.waitFor(() -> fl.getAdapter().getCount() == 21);
	}

	@Test
	public void picturesTabShowsThePictureThreads() {
		InfoListsActivity a = Robolectric.buildActivity(InfoListsActivity.class,
				new Intent().putExtra("fid", "155").putExtra("title", "摄影天地")).setup().get();
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.pager_tabstrip)).getChildAt(0)).getChildAt(2).performClick();
		BustlingFragment pics = (BustlingFragment) a.mBaseViewPagerFragment.getCurrentFragment();
		TestUtil.waitFor(() -> pics.listAdapter.getCount() > 0);
		ListView lv = pics.listView;
		View tile = pics.listAdapter.getView(0, null, lv);
		assertTrue(Integer.parseInt(((TextView) tile.findViewById(R.id.look_count)).getText().toString()) > 0);
		tile.findViewById(R.id.flow_item_image).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(((java.util.Map<?, ?>) pics.listAdapter.getItem(0)).get("tid"), open.getStringExtra("tid"));
	}

	@Test
	public void threadPage() throws Exception {
		wifi();
		String bob = cookieOf("bob", "bob123"), subject = "多页帖" + System.nanoTime() % 100000;
		String tid = new JSONObject(http("http://api.forum-site.example/app2/?ac=post", bob,
				"fid=10&subject=" + enc(subject) + "&content=" + enc("正文") + "&device=1")).getString("tid");
		for (int i = 1; i <= 11; i++) http("http://api.forum-site.example/app2/?ac=reply", bob, "tid=" + tid + "&content=r" + i + "&device=1");
		TestUtil.login("alice", "alice123");

		InfoListsActivity list = Robolectric.buildActivity(InfoListsActivity.class,
				new Intent().putExtra("fid", "10").putExtra("title", "灌水闲聊")).setup().get();
		TestUtil.waitFor(() -> ((ListView) list.findViewById(R.id.feed_list)).getAdapter().getCount() > 0);
		ListView lv = list.findViewById(R.id.feed_list);
		assertEquals(subject, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.info_title)).getText().toString());
		shadowOf(lv).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		InfoDetailActivity a = Robolectric.buildActivity(InfoDetailActivity.class, open).setup().get();
		WebView web = a.findViewById(R.id.detail_webview);
		String url = "http://api.forum.example/app2/?ac=read&tid=" + tid + "&page=1";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String cookie = CookieManager.getInstance().getCookie(url);
		String page = http(url, cookie, null);
		assertTrue(page.contains(subject) && page.contains("第1/2页"));
		TestUtil.waitFor(() -> a.pageCount == 2);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The page picker: a page past the end is refused, page 2 is loaded.
		a.findViewById(R.id.page_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("(共1/2页)", ((TextView) d.findViewById(R.id.page_count)).getText().toString());
		((EditText) d.findViewById(R.id.page_num)).setText("3");
		d.findViewById(R.id.positiveButton).performClick();
		assertEquals("页数不合法", toast());
		a.findViewById(R.id.page_btn).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.page_num)).setText("2");
		d.findViewById(R.id.positiveButton).performClick();
		String url2 = url.replace("page=1", "page=2");
		assertEquals(url2, shadowOf(web).getLastLoadedUrl());
		String page2 = http(url2, cookie, null);
		assertTrue(page2.contains("r11") && page2.contains("第2/2页"));
		// The page's own buttons load in place.
		String prev = URI.create(url2).resolve(link(page2, "page=1")).toString();
		client.shouldOverrideUrlLoading(web, prev);
		assertEquals(prev, shadowOf(web).getLastLoadedUrl());
		// Its reply link opens the reply form for this thread.
		client.shouldOverrideUrlLoading(web, URI.create(url).resolve(link(page, "melvabex_app_response=reply")).toString());
		Intent reply = shadowOf(a).getNextStartedActivity();
		assertEquals(PostFormActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(tid, reply.getStringExtra("tid"));
		assertEquals(subject, reply.getStringExtra("title"));
		// Its like link likes the thread once and reloads the page.
		String zan = URI.create(url).resolve(link(page, "melvabex_app_response=zan")).toString();
		client.shouldOverrideUrlLoading(web, zan);
		TestUtil.waitFor(() -> "称赞主题成功".equals(toast()));
		assertEquals(url2, shadowOf(web).getLastLoadedUrl());
		assertTrue(http(url, cookie, null).contains("你已赞过"));
		client.shouldOverrideUrlLoading(web, zan);
		TestUtil.waitFor(() -> "您已经赞过了".equals(toast()));
		// Favourites, once.
		a.findViewById(R.id.right_post_btn).performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(toast()));
		a.findViewById(R.id.right_post_btn).performClick();
		TestUtil.waitFor(() -> "您已收藏过该帖".equals(toast()));
		// Share hands the thread's text and link to the share sheet.
		a.findViewById(R.id.right_search_btn).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.forum.example/read.php?tid=" + tid));
		shadowOf(a).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
	}
}
