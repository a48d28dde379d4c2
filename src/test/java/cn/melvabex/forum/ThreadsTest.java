/*
 * Covers a board's thread lists and a thread's page. Board screens are built straight from fid and
 * title extras, and three tabs are checked. The newest tab pages 20 rows at a time, the like tab
 * lists only liked threads, and the pictures tab (BustlingFragment) is compared tid by tid with
 * the server's newlist feed, including after pulls made while offline. The thread test reads the
 * same page URLs the WebView loads and pulls real links out of that HTML with link. It feeds them
 * to the WebView's client to drive paging, reply, like, next-thread and refresh, and it taps the
 * title-bar buttons for favourite and share.
 */
package cn.melvabex.forum;

import static cn.melvabex.TestUtil.http;
import static cn.melvabex.TestUtil.rows;
import static cn.melvabex.TestUtil.toast;
import static cn.melvabex.forum.Fx.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import cn.melvabex.app.PostFormActivity;
import cn.melvabex.app.fragment.BustlingFragment;
import cn.melvabex.app.fragment.InfoListFragment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/** A board's thread lists and a thread's page. */
@RunWith(AppTestRunner.class)
public class ThreadsTest {

	/**
	 * Builds a board screen directly; fid picks the board and title is the bar text. PostFormTest
	 * reuses it as well.
	 */
	static InfoListsActivity board(String fid, String name) {
		return Robolectric.buildActivity(InfoListsActivity.class, new Intent().putExtra("fid", fid).putExtra("title", name)).setup().get();
	}

	/** The absolute target of the first link of a page whose href holds marker. */
	private static String link(String pageUrl, String html, String marker) {
		// Matches the first double-quoted href that contains marker. The marker is quoted, so
		// characters such as ? or = in it are taken literally and not as regex syntax.
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(marker) + "[^\"]*)\"").matcher(html);
		assertTrue("no link with " + marker, m.find());
		// HTML writes & inside attributes as &amp;, which is turned back before resolving. A
		// relative href such as ?ac=read&tid=7&page=1 resolved against pageUrl keeps its host and
		// path.
		return URI.create(pageUrl).resolve(m.group(1).replace("&amp;", "&")).toString();
	}

	@Test
	public void boardListsArePagedRefreshedAndFiltered() throws Exception {
		String bob = Fx.cookieOf("bob"), word = "翻页" + Fx.nonce();
		// 21 threads are one more than the first page holds, so thread 21 lands on top and thread
		// 1 spills onto page 2.
		for (int i = 1; i <= 21; i++) {
			String tid = Fx.newThread(bob, "11", word + " " + i);
			// Only the first thread gets a like from alice, so the like tab must hold it but not
			// thread 2.
			if (i == 1) http(API + "dig&tid=" + tid, Fx.cookieOf("alice"), null);
		}
		InfoListsActivity a = board("11", "站务公告");
		InfoListFragment news = (InfoListFragment) a.mBaseViewPagerFragment.getCurrentFragment();
		ListView lv = news.listView;
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 20);
		assertEquals(word + " 21", rows(lv, R.id.info_title).get(0));
		// onLoad fetches the next page and appends it, so row 20, the 21st row, is the oldest
		// thread, number 1.
		news.onLoad();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 20);
		assertEquals(word + " 1", rows(lv, R.id.info_title).get(20));
		// A refresh drops back to the first page only.
		news.onRefresh();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 20);
		// The 赞帖 tab holds only the liked threads.
		InfoListFragment dig = (InfoListFragment) Fx.tab(a, 1);
		TestUtil.waitFor(() -> dig.listView.getAdapter().getCount() > 0);
		List<String> liked = rows(dig.listView, R.id.info_title);
		assertTrue(liked.toString(), liked.contains(word + " 1") && !liked.contains(word + " 2"));

		// Search results are paged the same way.
		InfoListSearchOutComeActivity found = Robolectric.buildActivity(InfoListSearchOutComeActivity.class,
				new Intent().putExtra("search_content", word)).setup().get();
		ListView fl = found.findViewById(R.id.feed_list);
		// The search word matches all 21 threads, so loading more adds exactly one row.
		TestUtil.waitFor(() -> fl.getAdapter().getCount() == 20);
		found.onLoad();
		TestUtil.waitFor(() -> fl.getAdapter().getCount() == 21);
	}

	private static List<Object> tids(BustlingFragment f) {
		List<Object> l = new ArrayList<>();
		// Picture items are maps, and their tids are gathered in the order shown.
		for (int i = 0; i < f.listAdapter.getCount(); i++) l.add(((Map<?, ?>) f.listAdapter.getItem(i)).get("tid"));
		return l;
	}

	/** The tids of the board's picture threads, in the server's order. */
	private static List<Object> tids(String fid) throws Exception {
		// Page 1 of the board's newlist feed, read without a cookie, is the reference order.
		JSONArray a = new JSONObject(http("http://api.forum-app.example/app2/?ac=newlist&fid=" + fid + "&page=1", null, null)).getJSONArray("threads");
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i).getString("tid"));
		return l;
	}

	/** Drags the list down as a finger does. */
	private static void pull(View list) {
		// All events share the same down time t, with event times 10 ms apart, so they form one
		// gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Ten moves of 35 px each drag from y=50 to y=400, which matches the final up point.
		for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + 35 * i, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void picturesTabShowsThePictureThreads() throws Exception {
		// With nothing to show (here: no network) the tab shows the no-data view.
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null active network makes the app see the device as offline.
		net.setActiveNetworkInfo(null);
		// Tab index 2 is the pictures tab.
		BustlingFragment none = (BustlingFragment) Fx.tab(board("155", "摄影天地"), 2);
		TestUtil.waitFor(() -> none.noData.getVisibility() == View.VISIBLE);
		TestUtil.wifi();

		InfoListsActivity a = board("155", "摄影天地");
		BustlingFragment pics = (BustlingFragment) Fx.tab(a, 2);
		TestUtil.waitFor(() -> pics.listAdapter.getCount() > 0);
		assertEquals(tids("155"), tids(pics));
		View tile = pics.listAdapter.getView(0, null, pics.listView);
		// The look count must parse as a positive int; text that is not a number throws
		// NumberFormatException.
		assertTrue(Integer.parseInt(((TextView) tile.findViewById(R.id.look_count)).getText().toString()) > 0);
		tile.findViewById(R.id.flow_item_image).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), open.getComponent().getClassName());
		// The image tap must open the thread of the first tile.
		assertEquals(((Map<?, ?>) pics.listAdapter.getItem(0)).get("tid"), open.getStringExtra("tid"));

		// A pull that gets nothing keeps the tiles; the next pull shows a new picture thread on top.
		net.setActiveNetworkInfo(null);
		pull(pics.listView);
		// The footer's progress bar marks a load in progress, so its going away means the attempt
		// has ended.
		View loading = pics.listView.getFooterView().findViewById(R.id.xlistview_footer_progressbar);
		TestUtil.waitFor(() -> loading.getVisibility() == View.GONE);
		// A pull that fails leaves the tiles exactly as they were.
		assertEquals(tids("155"), tids(pics));
		TestUtil.wifi();
		// Takes an existing tile's cover so the new thread can carry an image.
		String cover = (String) ((Map<?, ?>) pics.listAdapter.getItem(0)).get("cover");
		// Creates a new thread on board 155 with that cover.
		TestUtil.call("postThread", 2, 155, TestUtil.unique("新图"), "x", new ArrayList<>(Arrays.asList(cover)));
		pull(pics.listView);
		// Waits until the tiles again match the server's first page, which now begins with the new
		// thread.
		TestUtil.waitFor(() -> tids(pics).equals(tids("155")));
	}

	/** A load-more that fails for want of a network is asked for again, so its page still shows. */
	@Test
	public void picturesTabLoadsTheSamePageAgainAfterAFailedLoadMore() throws Exception {
		TestUtil.wifi();
		String page2 = "http://api.forum-app.example/app2/?ac=newlist&fid=202&page=2";
		String cover = new JSONObject(http(page2.replace("page=2", "page=1"), null, null)).getJSONArray("threads").getJSONObject(0).getString("cover");
		// Load-more needs a non-empty page 2, so threads reusing the first page's first cover are
		// posted until page 2 has any.
		while (new JSONObject(http(page2, null, null)).getJSONArray("threads").length() == 0) {
			TestUtil.call("postThread", 2, 202, TestUtil.unique("旅图"), "x", new ArrayList<>(Arrays.asList(cover)));
		}
		BustlingFragment pics = (BustlingFragment) Fx.tab(board("202", "旅游出行"), 2);
		TestUtil.waitFor(() -> pics.listAdapter.getCount() == 20);
		View loading = pics.listView.getFooterView().findViewById(R.id.xlistview_footer_progressbar);
		// Goes offline before the footer tap, so this load-more fails.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pics.listView.getFooterView().performClick();
		TestUtil.waitFor(() -> loading.getVisibility() == View.GONE);
		TestUtil.wifi();
		// The second tap has to ask for page 2 again; a count above 20 shows that it arrived.
		pics.listView.getFooterView().performClick();
		TestUtil.waitFor(() -> pics.listAdapter.getCount() > 20);
	}

	@Test
	public void threadPage() throws Exception {
		TestUtil.wifi();
		String bob = Fx.cookieOf("bob"), subject = "多页帖" + Fx.nonce();
		String tid = Fx.newThread(bob, "10", subject);
		// Eleven replies push the thread onto a second page, which the page text and pageCount
		// check below.
		for (int i = 1; i <= 11; i++) http(API + "reply", bob, "tid=" + tid + "&content=r" + i);
		// Alice views and acts on the thread bob posted.
		TestUtil.login("alice", "alice123");

		InfoListsActivity list = board("10", "灌水闲聊");
		ListView lv = list.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0);
		assertEquals(subject, rows(lv, R.id.info_title).get(0));
		shadowOf(lv).performItemClick(0);
		InfoDetailActivity a = TestUtil.next(list, InfoDetailActivity.class);
		WebView web = a.findViewById(R.id.detail_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String url = "http://api.forum.example/app2/?ac=read&tid=" + tid + "&page=1", url2 = url.replace("page=1", "page=2");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Reusing the WebView's stored cookie means the pages are fetched as alice.
		String cookie = CookieManager.getInstance().getCookie(url);
		String page = http(url, cookie, null);
		assertTrue(page.contains(subject) && page.contains("第1/2页"));
		// pageCount is filled in asynchronously, so it is polled.
		TestUtil.waitFor(() -> a.pageCount == 2);

		// The page picker refuses a page past the end and loads page 2.
		for (String p : new String[] { "3", "2" }) {
			a.findViewById(R.id.page_btn).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("(共1/2页)", ((TextView) d.findViewById(R.id.page_count)).getText().toString());
			((EditText) d.findViewById(R.id.page_num)).setText(p);
			d.findViewById(R.id.positiveButton).performClick();
		}
		// The refusal toast is still the latest one after page 2 loads.
		assertEquals("页数不合法", toast());
		assertEquals(url2, shadowOf(web).getLastLoadedUrl());
		String page2 = http(url2, cookie, null);
		assertTrue(page2.contains("r11") && page2.contains("第2/2页"));
		// The page's own page buttons load in place.
		String prev = link(url2, page2, "page=1");
		// Calls the client directly, as the WebView would on a link tap.
		client.shouldOverrideUrlLoading(web, prev);
		assertEquals(prev, shadowOf(web).getLastLoadedUrl());
		// Its reply link opens the reply form for this thread.
		client.shouldOverrideUrlLoading(web, link(url, page, "melvabex_app_response=reply"));
		Intent reply = shadowOf(a).getNextStartedActivity();
		assertEquals(PostFormActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(tid, reply.getStringExtra("tid"));
		assertEquals(subject, reply.getStringExtra("title"));
		// Its like link likes the thread once and reloads the page.
		String zan = link(url, page, "melvabex_app_response=zan");
		client.shouldOverrideUrlLoading(web, zan);
		TestUtil.waitFor(() -> "称赞主题成功".equals(toast()));
		// After the like, the reload lands on url2, and the server's page now marks the thread as
		// liked.
		assertEquals(url2, shadowOf(web).getLastLoadedUrl());
		assertTrue(http(url, cookie, null).contains("你已赞过"));
		// A second like gets the already-liked toast.
		client.shouldOverrideUrlLoading(web, zan);
		TestUtil.waitFor(() -> "您已经赞过了".equals(toast()));
		// Favourites, once.
		a.findViewById(R.id.right_post_btn).performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(toast()));
		a.findViewById(R.id.right_post_btn).performClick();
		TestUtil.waitFor(() -> "您已收藏过该帖".equals(toast()));
		// Share hands the thread's title, text and link to the share sheet.
		a.findViewById(R.id.right_search_btn).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://m.forum.example/read.php?tid=" + tid));
		// Returning from the chooser keeps the thread page open.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(!a.isFinishing());
		// Its next-thread link opens that thread's first page, which a pull-down reloads.
		String next = link(url2, page2, "melvabex_app_response=new");
		client.shouldOverrideUrlLoading(web, next);
		// onRefresh reloads page 1 of the thread the next link opened.
		a.onRefresh();
		assertEquals("http://api.forum.example/app2/?ac=read&tid=" + Uri.parse(next).getQueryParameter("tid") + "&page=1",
				shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.page_btn).performClick();
		// The picker now counts from page 1 of that thread.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.page_count)).getText().toString().startsWith("(共1/"));
	}
}
