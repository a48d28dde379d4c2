/*
 * Tests the home tab against the portal server by reading the expected data straight from the
 * index feeds (INDEX plus a feed name) and comparing it with what the pages show. The act field
 * holds the activity built by open, and page and tap read from it, so open must run first. Two
 * tests change the server's in-memory store through TestUtil.store and reflection. They hold the
 * store's lock while writing and restore the old values in finally, so other tests see the usual
 * data.
 */
package cn.melvabex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoDetailActivity;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.PostFormActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.fragment.MainActivityListFragment;
import cn.melvabex.app.fragment.MainHotListFragment;
import cn.melvabex.app.fragment.MainNewListFragment;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The home tab (MainTabViewPagerFragment): title-bar buttons and the newest, hot and activity pages. */
@RunWith(AppTestRunner.class)
public class HomePagesTest {
	/**
	 * The b value picks the feed; for example, "tab1&page=2" is the newest list's second page.
	 */
	private static final String INDEX = "http://api.bbs-portal.example/app2/?ac=index&b=";

	/**
	 * Set by open and null until then.
	 */
	private MainTabActivity act;

	private MainTabActivity open() {
		act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		return act;
	}

	/**
	 * Finds the current tab's fragment by its tag and returns the first of its child fragments
	 * that is an instance of cls. It fails with AssertionError when there is none, for example
	 * when the pager has not created that page yet.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T page(Class<T> cls) {
		Fragment home = act.getSupportFragmentManager().findFragmentByTag(act.mTabHost.getCurrentTabTag());
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Drags the list's refresh layout down (refresh) or up (next page) as a finger does. */
	private static void pull(BaseListFragment f, boolean down) {
		// Gestures go to the swipe refresh layout rather than to the list.
		View srl = f.getView().findViewById(R.id.swiperefreshlayout);
		long t = SystemClock.uptimeMillis();
		// A down drag starts at y=50 and an up drag at y=400. Ten moves of 35 px each and an up
		// point 350 px away carry the drag to the other end.
		float y = down ? 50 : 400;
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 10; i++) {
			srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + (down ? 35 : -35) * i, 0));
		}
		srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + (down ? 350 : -350), 0));
	}

	private static List<String> tids(JSONArray a) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("tid"));
		}
		return l;
	}

	private static List<String> shownTids(List<java.util.HashMap<String, String>> rows) {
		List<String> l = new ArrayList<String>();
		for (java.util.HashMap<String, String> r : rows) {
			l.add(r.get("tid"));
		}
		return l;
	}

	private Intent tap(ListView lv, int position) {
		// Drains any earlier started intent first, so the one returned is the one this click
		// started.
		shadowOf(act).getNextStartedActivity();
		// Builds the row view because performItemClick takes a view along with the position and
		// id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void topButtonsAndNewestListRefreshLoadTheNextPageAndOpenTheThread() throws Exception {
		// more threads than one page holds, posted by demo through the server
		String cookie = Server.login("demo", "demo123");
		int onFirst = Server.json(INDEX + "tab1&page=1").getJSONArray("msg").length();
		// When page 2 is empty, threads are posted from onFirst up to 20 inclusive. For example,
		// 15 shown means six posts, making 21 threads, one more than the first page holds.
		if (Server.json(INDEX + "tab1&page=2").getJSONArray("msg").length() == 0) {
			for (int i = onFirst; i <= 20; i++) {
				Server.json("http://api.forum-site.example/app2/?ac=post", cookie, "fid", "10", "subject", "j8 翻页 " + i, "content", "第二页用");
			}
		}
		open();
		final ImageView btn1 = (ImageView) act.findViewById(R.id.top_left_btn1);
		// This feed is what the buttons are built from, and the first button's link carries
		// needlogin=1.
		JSONArray buttons = Server.json(INDEX + "topbutton").getJSONArray("msg");
		TestUtil.waitFor(() -> btn1.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, act.findViewById(R.id.top_left_btn2).getVisibility());
		assertNotNull(btn1.getDrawable());
		btn1.performClick();
		Intent login = shadowOf(act).getNextStartedActivity();
		assertEquals("its page needs a login", LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(buttons.getJSONObject(0).getString("link").contains("needlogin=1"));
		TestUtil.login("demo", "demo123");
		btn1.performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The web screen receives the link with a click-source suffix appended.
		assertEquals(buttons.getJSONObject(0).getString("link") + "&clickfrom=melvabex_android_1_1", web.getStringExtra("webUrl"));

		final MainNewListFragment newest = page(MainNewListFragment.class);
		final JSONArray first = Server.json(INDEX + "tab1&page=1").getJSONArray("msg");
		TestUtil.waitFor(() -> newest.listView.getAdapter().getCount() == first.length());
		// Shown rows come from the list model and are compared by tid, in order.
		assertEquals(tids(first), shownTids(newest.listModel.mResultList.getResult()));
		View row = newest.listView.getAdapter().getView(0, null, newest.listView);
		// Subjects may hold HTML, and the row shows them as plain text, so the expected value is
		// passed through Html.fromHtml too.
		assertEquals(android.text.Html.fromHtml(first.getJSONObject(0).getString("subject")).toString(),
				((TextView) row.findViewById(R.id.title_tv)).getText().toString());

		// pull down: a thread posted meanwhile comes first
		final String fresh = "j8 新帖 " + System.nanoTime();
		Server.json("http://api.forum-site.example/app2/?ac=post", cookie, "fid", "10", "subject", fresh, "content", "刷新用");
		pull(newest, true);
		TestUtil.waitFor(() -> fresh.equals(newest.listModel.mResultList.getResult().get(0).get("subject")));

		// pull up at the end: the next page is added below
		final List<String> both = tids(Server.json(INDEX + "tab1&page=1").getJSONArray("msg"));
		both.addAll(tids(Server.json(INDEX + "tab1&page=2").getJSONArray("msg")));
		// Moves the list to its last row so the up-pull counts as reaching the end.
		newest.listView.setSelection(newest.listView.getAdapter().getCount() - 1);
		TestUtil.settle(100);
		pull(newest, false);
		TestUtil.waitFor(() -> newest.listView.getAdapter().getCount() == both.size());
		assertEquals(both, shownTids(newest.listModel.mResultList.getResult()));

		Intent detail = tap(newest.listView, 0);
		assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(both.get(0), detail.getStringExtra("tid"));
		// Besides tid, the detail intent carries the thread's web URL with its own click-source
		// suffix.
		assertEquals("http://api.forum.example/app2/read.php?tid=" + both.get(0) + "&clickfrom=melvabex_android_1_2", detail.getStringExtra("weburl"));
		// the page's thread-level 回复 replies to the thread itself, with no post id
		TestUtil.wifi();
		InfoDetailActivity thread = Robolectric.buildActivity(InfoDetailActivity.class, detail).setup().get();
		WebView page = thread.findViewById(R.id.detail_webview);
		// A thread-level reply link carries an empty pid, which must not become a pid extra.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://api.forum.example/app2/read.php?melvabex_app_response=reply&tid=" + both.get(0) + "&pid=&title=t");
		Intent reply = shadowOf(thread).getNextStartedActivity();
		assertEquals(PostFormActivity.class.getName(), reply.getComponent().getClassName());
		assertNull(reply.getStringExtra("pid"));
	}

	/** The title-bar buttons show while their icons are still downloading, and each icon shows once it arrives. */
	@Test
	public void topButtonsShowWhileTheirIconsDownload() throws Exception {
		// Fetches the real icon bytes first so the slow server can later serve a valid image.
		byte[] icon = TestUtil.bytes(Server.json(INDEX + "topbutton").getJSONArray("msg").getJSONObject(0).getString("img"), null, null);
		CountDownLatch arrive = new CountDownLatch(1);
		// Binds to any free port (0), and its handler blocks on the latch for up to 30 s, so icon
		// requests hang until the test releases them.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("portal.address", "127.0.0.1")), 0), 0);
		slow.createContext("/", ex -> {
			try {
				arrive.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, icon.length);
			ex.getResponseBody().write(icon);
			ex.close();
		});
		// A cached pool lets several icon requests wait at the same time instead of queuing behind
		// one blocked handler.
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.start();
		Object store = TestUtil.store();
		List<?> buttons = (List<?>) TestUtil.field(store, "buttons");
		Field img = buttons.get(0).getClass().getDeclaredField("img");
		img.setAccessible(true);
		List<Object> was = new ArrayList<Object>();
		try {
			// Points every button's img at the slow server while holding the store's lock, saving
			// the old values in order for the restore.
			synchronized (store) {
				for (Object b : buttons) {
					was.add(img.get(b));
					img.set(b, "http://" + slow.getAddress().getHostString() + ":" + slow.getAddress().getPort() + "/icon.png");
				}
			}
			long start = System.currentTimeMillis();
			open();
			final ImageView btn1 = (ImageView) act.findViewById(R.id.top_left_btn1);
			TestUtil.waitFor(() -> btn1.getVisibility() == View.VISIBLE);
			// The buttons must show well within the latch's 30 s timeout, which shows they do not
			// wait for their icons.
			assertTrue(System.currentTimeMillis() - start < 10000);
			assertNull(btn1.getDrawable());
			// Releasing the latch lets the icon response go out, and the drawable should then
			// appear.
			arrive.countDown();
			TestUtil.waitFor(() -> btn1.getDrawable() != null);
		} finally {
			// Counting down again in finally keeps handler threads from staying blocked if a check
			// failed; an extra countDown at zero does nothing.
			arrive.countDown();
			synchronized (store) {
				for (int i = 0; i < was.size(); i++) {
					img.set(buttons.get(i), was.get(i));
				}
			}
			slow.stop(0);
		}
	}

	@Test
	public void hotPageShowsTheSlidesAndTheRecommendedList() throws Exception {
		open();
		((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(1);
		final MainHotListFragment hot = page(MainHotListFragment.class);
		final JSONArray slides = Server.json(INDEX + "tabhd").getJSONArray("msg");
		final JSONArray recommended = Server.json(INDEX + "tabrecommend&page=1").getJSONArray("msg");
		// The list holds one row more than the recommended feed, for example 11 rows for 10
		// threads, with the extra row at position 0.
		TestUtil.waitFor(() -> hot.autoImageIndicatorView.getVisibility() == View.VISIBLE
				&& hot.listView.getAdapter().getCount() == recommended.length() + 1);
		assertEquals(tids(recommended), shownTids(hot.listModel.mResultList.getResult()));
		final ViewPager carousel = (ViewPager) hot.autoImageIndicatorView.findViewById(R.id.lannoria_indicator_pager);
		assertEquals(slides.length(), carousel.getAdapter().getCount());
		final View slide = carousel.getChildAt(0);
		// The first slide's image loads asynchronously, so it is polled before the tap.
		TestUtil.waitFor(() -> ((ImageView) slide.findViewById(R.id.ad_image)).getDrawable() != null);

		shadowOf(act).getNextStartedActivity();
		slide.performClick();
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(slides.getJSONObject(0).getString("tid"), detail.getStringExtra("tid"));

		// Position 1 maps to the first recommended thread, because position 0 is the extra row.
		detail = tap(hot.listView, 1);
		assertEquals(recommended.getJSONObject(0).getString("tid"), detail.getStringExtra("tid"));
	}

	@Test
	public void activitiesPageShowsNoDataWhenEmptyThenItsRowsOpenTheirPages() throws Exception {
		Object store = TestUtil.store();
		@SuppressWarnings("unchecked")
		List<Object> acts = (List<Object>) TestUtil.field(store, "acts");
		List<Object> kept;
		// Empties the server's activities list under the store's lock and keeps a copy for the
		// restore.
		synchronized (store) {
			kept = new ArrayList<Object>(acts);
			acts.clear();
		}
		final MainActivityListFragment activities;
		try {
			open();
			activities = page(MainActivityListFragment.class);
			TestUtil.waitFor(() -> activities.noData.getVisibility() == View.VISIBLE);
			// With no rows, the no-data view shows and the refresh layout is hidden.
			assertEquals(View.GONE, activities.getView().findViewById(R.id.swiperefreshlayout).getVisibility());
		} finally {
			// The restore runs before the no-data view is tapped, so the reload gets the usual
			// rows.
			synchronized (store) {
				acts.addAll(kept);
			}
		}
		final JSONArray rows = Server.json(INDEX + "tab3&page=1").getJSONArray("msg");
		// Tapping the no-data view reloads the list, which must now match the feed and hold at
		// least one row.
		activities.noData.performClick();
		TestUtil.waitFor(() -> activities.listView.getAdapter().getCount() == rows.length() && rows.length() > 0);
		assertEquals(View.GONE, activities.noData.getVisibility());
		JSONObject a = rows.getJSONObject(0);
		View row = activities.listView.getAdapter().getView(0, null, activities.listView);
		assertEquals(a.getString("subject"), ((TextView) row.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("来自 " + a.getString("from"), ((TextView) row.findViewById(R.id.from_tv)).getText().toString());
		// The time is the dateline with its first five characters dropped, then a space and a
		// weekday word.
		assertTrue(((TextView) row.findViewById(R.id.time_tv)).getText().toString()
				.matches(a.getString("dateline").substring(5) + " 周[一二三四五六日]"));

		Intent web = tap(activities.listView, 0);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Activity rows open WebViewActivity with the link plus this page's own click-source
		// suffix.
		assertEquals(a.getString("link") + "&clickfrom=melvabex_android_1_4", web.getStringExtra("webUrl"));
	}
}
