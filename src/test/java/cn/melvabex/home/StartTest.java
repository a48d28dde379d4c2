/*
 * Follows a first start of the app. With no "navigator" preference, LoadActivity sends the user to
 * the four-page NavigatorActivity guide. Leaving its last page stores "stop" and returns to
 * LoadActivity, which stays at least 2 s and then opens MainTabActivity. Background tasks then
 * save the day's board lists, which are compared with the server's in preferences and the
 * database. The second test checks the guide's button path, and that a later start goes to the
 * main screen.
 */
package cn.melvabex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.LoadActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.NavigatorActivity;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.CategoryDb;
import cn.melvabex.app.db.CategoryDbHepler;
import cn.melvabex.app.db.JsonHistoryDbHepler;
import cn.melvabex.app.util.DateUtil;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start — guide pages on the first run, the splash, and the boards refreshed in the background. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void firstRunGuideLeadsToMainAndBoardsAreRefreshed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A fresh run has no "navigator" value, so LoadActivity opens the guide and finishes
		// itself.
		LoadActivity first = Robolectric.buildActivity(LoadActivity.class).setup().get();
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(NavigatorActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(first.isFinishing());

		NavigatorActivity nav = Robolectric.buildActivity(NavigatorActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) nav.findViewById(R.id.leading_viewpager);
		View enter = nav.findViewById(R.id.jtohome_layout);
		assertEquals(4, pager.getAdapter().getCount());
		// The enter layout stays hidden until the last page.
		assertEquals(View.GONE, enter.getVisibility());
		// A swipe on the first page only turns the page and starts nothing.
		swipeLeft(nav);
		assertNull("a swipe before the last page stays in the guide", shadowOf(nav).getNextStartedActivity());
		// Index 3 is the last of the 4 pages. There the enter layout shows and a left swipe leaves
		// the guide.
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, enter.getVisibility());
		swipeLeft(nav);
		Intent again = shadowOf(nav).getNextStartedActivity();
		assertEquals(LoadActivity.class.getName(), again.getComponent().getClassName());
		// This value is what later starts read to skip the guide.
		assertEquals("stop", PreferencesUtil.getStr(app, "navigator"));

		// Taken before the splash is built, so the span measured below covers its whole display.
		long start = SystemClock.uptimeMillis();
		final LoadActivity splash = Robolectric.buildActivity(LoadActivity.class, again).setup().get();
		assertEquals(ImageUtils.getDisplayWidth(splash), splash.findViewById(R.id.ad_image1).getLayoutParams().width);
		// peekNextStartedActivity leaves the intent queued for the getNextStartedActivity read
		// below.
		TestUtil.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertTrue("the splash stays 2 s", SystemClock.uptimeMillis() - start >= 2000);
		assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// in the background: the picture boards and the posting boards, once a day
		final String today = DateUtil.getDate();
		// Each preference holds the date of its last refresh, so both equal today only after both
		// background tasks have run.
		TestUtil.waitFor(() -> today.equals(PreferencesUtil.getStr(app, "Bustling_Forum_Version"))
				&& today.equals(PreferencesUtil.getStr(app, "fetchCategoryForumDate")));
		SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
		// The forum list saved under "Bustling_Forum" must carry the server's fids in the same
		// order.
		JSONObject saved = new JSONObject(new JsonHistoryDbHepler().select(db, "Bustling_Forum").json);
		assertEquals(fids(Server.json("http://api.forum.example/app2/?ac=newlist&b=forums").getJSONArray("forums")),
				fids(saved.getJSONArray("forums")));
		// This list mixes top boards with others, and fup "0" marks a top board. An entry with fid
		// 2, name N and fup "0" becomes "2 N". The stored categories must match these top boards
		// in server order.
		JSONArray boards = Server.json("http://api.forum.example/app2/?ac=forum&b=iphone_relation").getJSONArray("forums");
		List<String> top = new ArrayList<String>();
		for (int i = 0; i < boards.length(); i++) {
			if ("0".equals(boards.getJSONObject(i).getString("fup"))) {
				top.add(boards.getJSONObject(i).getString("fid") + " " + boards.getJSONObject(i).getString("name"));
			}
		}
		List<String> stored = new ArrayList<String>();
		for (CategoryDb c : new CategoryDbHepler().selectCategory(db)) {
			stored.add(c.fid + " " + c.name);
		}
		// Rules out a pass on two empty lists.
		assertFalse(top.isEmpty());
		assertEquals(top, stored);
		// The last board in the server list must be found by its fid through selectCategory2 with
		// the same name.
		String sub = boards.getJSONObject(boards.length() - 1).getString("fid");
		assertEquals(boards.getJSONObject(boards.length() - 1).getString("name"), new CategoryDbHepler().selectCategory2(db, sub).name);
	}

	@Test
	public void guideButtonAndLaterStartsGoStraightToTheSplash() {
		// Built without an intent, as a direct start of the guide.
		NavigatorActivity nav = Robolectric.buildActivity(NavigatorActivity.class).setup().get();
		((ViewPager) nav.findViewById(R.id.leading_viewpager)).setCurrentItem(3);
		// The button on the last page also goes to the splash and closes the guide.
		nav.findViewById(R.id.jump_to_home).performClick();
		assertEquals(LoadActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
		assertTrue(nav.isFinishing());
		// A later start, after the guide has been left, goes from the splash straight to
		// MainTabActivity.
		final LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		TestUtil.waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
		assertEquals(MainTabActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
	}

	private static void swipeLeft(NavigatorActivity nav) {
		// Sends a 280 px leftward drag to the activity at y 200: down at x 300, move to x 150
		// after 50 ms, up at x 20 after 100 ms.
		long t = SystemClock.uptimeMillis();
		nav.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		nav.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		nav.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 200, 0));
	}

	private static List<String> fids(JSONArray a) throws Exception {
		// Keeps server order, so the comparisons above also check order.
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("fid"));
		}
		return l;
	}
}
