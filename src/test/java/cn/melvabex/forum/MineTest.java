/*
 * Drives the user's own pages end to end against a live forum server, with each test running in
 * three steps. It seeds threads, favourites or replies straight over HTTP with a seed user's
 * cookie from Fx. It then builds the screen with Robolectric, polls until its list has loaded,
 * taps rows and checks the tid on the intent that was started. Deletions are checked a second time
 * against the server's own listings. Subjects carry Fx.nonce() so that rows left by earlier runs
 * on the same server cannot satisfy a check.
 */
package cn.melvabex.forum;

import static cn.melvabex.TestUtil.http;
import static cn.melvabex.TestUtil.rows;
import static cn.melvabex.forum.Fx.API;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.Global;
import cn.melvabex.app.InfoDetailActivity;
import cn.melvabex.app.MyCollectActivity;
import cn.melvabex.app.PostReplyListsActivity;
import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.ScanHistoryActivity;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.ScanHistoryHepler;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The user's own forum pages: scan history, favourites, my threads and replies. */
@RunWith(AppTestRunner.class)
public class MineTest {

	/**
	 * Every list screen checked here keeps its rows in a BaseListFragment's listView. A tab
	 * holding another fragment type fails at once with ClassCastException.
	 */
	private static ListView list(Fragment f) {
		return ((BaseListFragment) f).listView;
	}

	/** Ticks the rows at the given positions and deletes them with one confirm. */
	private static void deleteRows(MyCollectActivity act, ListView lv, int... at) {
		// The delete button only shows once a row is ticked, so this first confirms that no row is
		// selected yet.
		assertEquals(View.INVISIBLE, act.deleteBtn.getVisibility());
		// Each row's view is built with getView and no recycled view, so a position can be ticked
		// even when that row is not laid out on screen.
		for (int i : at) lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkBox).performClick();
		assertEquals(View.VISIBLE, act.deleteBtn.getVisibility());
		act.deleteBtn.performClick();
		// Deletion waits on a confirm dialog, and only its positive button sends it.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	@Test
	public void scanHistoryListsOpenedThreadsNewestFirstAndSettingsClearIt() throws Exception {
		// Puts the emulated device online before any screen loads.
		TestUtil.wifi();
		// The second subject is the first with one character swapped, so both share the nonce and
		// still differ, for example two titles that both end in 4821.
		String bob = Fx.cookieOf("bob"), first = "看过一" + Fx.nonce(), second = first.replace('一', '二');
		String tid1 = Fx.newThread(bob, "10", first), tid2 = Fx.newThread(bob, "10", second);
		ScanHistoryActivity host = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
		// Opening a thread through choseDetailActivity is what records the scan-history row. The
		// host activity only serves as the context that starts InfoDetailActivity.
		Global.choseDetailActivity(host, first, tid1, null, null);
		TestUtil.next(host, InfoDetailActivity.class);
		// Waits for the first thread's row to reach the local database before the pause, so its
		// stored time is earlier than the second thread's.
		TestUtil.waitFor(() -> ScanHistoryHepler.getInstance().query(BaseDbHelper.getInstance().openDatabase(), tid1) != null);
		TestUtil.settle(1100); // the history keeps times to the second
		Global.choseDetailActivity(host, second, tid2, null, null);
		TestUtil.next(host, InfoDetailActivity.class);

		ScanHistoryActivity history = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
		ListView lv = history.findViewById(R.id.feed_list);
		// Waits for the newer entry to appear, then checks that the list is ordered newest first.
		TestUtil.waitFor(() -> rows(lv, R.id.info_title).contains(second));
		assertEquals(second, rows(lv, R.id.info_title).get(0));
		assertEquals(first, rows(lv, R.id.info_title).get(1));
		// Position 1 holds the older thread, so the intent it starts must carry tid1.
		shadowOf(lv).performItemClick(1);
		assertEquals(tid1, shadowOf(history).getNextStartedActivity().getStringExtra("tid"));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.scan_history_clear_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("清除成功", TestUtil.toast());
		// The clear is polled on the table itself before a fresh screen is opened, so the screen
		// cannot read rows that are still being deleted.
		TestUtil.waitFor(() -> ScanHistoryHepler.getInstance().query(BaseDbHelper.getInstance().openDatabase()).isEmpty());
		ScanHistoryActivity empty = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
		// With no rows left, the screen shows its no-data view and its adapter holds zero items.
		TestUtil.waitFor(() -> empty.findViewById(R.id.list_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) empty.findViewById(R.id.feed_list)).getAdapter().getCount());
	}

	@Test
	public void favouritesOpenAndDeleteSeveralAtOnce() throws Exception {
		String alice = Fx.cookieOf("alice"), a = "收藏甲" + Fx.nonce(), b = a.replace('甲', '乙');
		String tidB = null;
		// tidB is assigned inside the loop, so after the loop it holds the tid of the last thread
		// created, which is b's.
		for (String s : new String[] { a, b }) http(API + "home&b=add_favorite&tid=" + (tidB = Fx.newThread(alice, "10", s)), alice, null);
		// Collects two quan posts on the server so the second tab has at least two rows to tick.
		for (String q : new String[] { "2", "4" }) http("http://www.forum.example/quan/app.php?ac=user&do=collect&tid=" + q, alice, null);
		// Logs in only after seeding, so the screen's first load already sees the favourites.
		TestUtil.login("alice", "alice123");

		MyCollectActivity act = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView lv = list(act.mCollectViewPagerFragment.getCurrentFragment());
		TestUtil.waitFor(() -> rows(lv, R.id.my_collect_item_title).contains(a));
		// The rows are snapshotted once and a and b are found by title, because favourites from
		// earlier runs can come before them.
		List<String> shown = rows(lv, R.id.my_collect_item_title);
		shadowOf(lv).performItemClick(shown.indexOf(b));
		assertEquals(tidB, shadowOf(act).getNextStartedActivity().getStringExtra("tid"));
		deleteRows(act, lv, shown.indexOf(a), shown.indexOf(b));
		// The list reloads after the delete, and both titles must be gone from it.
		TestUtil.waitFor(() -> !rows(lv, R.id.my_collect_item_title).contains(a) && !rows(lv, R.id.my_collect_item_title).contains(b));
		// Once the deletion is done, selection ends and the button hides again.
		assertEquals(View.INVISIBLE, act.deleteBtn.getVisibility());
		// The server's own favourites listing must drop them too.
		String left = http(API + "mythread&b=collect&page=1", alice, null);
		assertFalse(left.contains(a) || left.contains(b));

		// The quan tab: the collected posts, opened, deleted together.
		Fragment quan = Fx.tab(act, 1);
		ListView ql = list(quan);
		// At least two rows are needed because positions 0 and 1 are deleted below.
		TestUtil.waitFor(() -> ql.getAdapter().getCount() >= 2);
		shadowOf(ql).performItemClick(0);
		assertEquals(QuanDeatilActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		int before = ql.getAdapter().getCount();
		deleteRows(act, ql, 0, 1);
		// Either the count falls by two, or, when those were the only rows, the no-data view shows
		// instead.
		TestUtil.waitFor(() -> ql.getAdapter().getCount() == before - 2 || quan.getView().findViewById(R.id.list_no_data).isShown());
		String q = http("http://www.forum.example/quan/app.php?ac=posts&do=collect&page=1", alice, null);
		// The server's listing must agree with the screen; for example, 5 collected posts before
		// the delete leave 3 in msg.
		assertEquals(before - 2, new JSONObject(q).getJSONArray("msg").length());
	}

	@Test
	public void myThreadsAndRepliesList() throws Exception {
		String bob = Fx.cookieOf("bob"), mine = "我的帖" + Fx.nonce();
		String tid = Fx.newThread(bob, "10", mine);
		// Bob replies to thread 1, so the replies tab lists thread 1 first.
		http(API + "reply", bob, "tid=1&content=" + mine);
		// Logged out, there is nothing to list.
		PostReplyListsActivity out = Robolectric.buildActivity(PostReplyListsActivity.class).setup().get();
		Fragment f = out.mBaseViewPagerFragment.getCurrentFragment();
		// While logged out, the threads tab ends on its no-data view.
		TestUtil.waitFor(() -> f.getView().findViewById(R.id.list_no_data).isShown());

		TestUtil.login("bob", "bob123");
		PostReplyListsActivity act = Robolectric.buildActivity(PostReplyListsActivity.class).setup().get();
		ListView threads = list(act.mBaseViewPagerFragment.getCurrentFragment());
		TestUtil.waitFor(() -> threads.getAdapter().getCount() > 0);
		// The thread created above is the newest, so it is row 0.
		assertEquals(mine, rows(threads, R.id.info_title).get(0));
		shadowOf(threads).performItemClick(0);
		assertEquals(tid, shadowOf(act).getNextStartedActivity().getStringExtra("tid"));
		ListView replies = list(Fx.tab(act, 1));
		TestUtil.waitFor(() -> replies.getAdapter().getCount() > 0);
		// The reply to thread 1 is on top, and that thread's title holds the word checked here.
		assertTrue(rows(replies, R.id.info_title).get(0).contains("版规"));
		shadowOf(replies).performItemClick(0);
		assertEquals("1", shadowOf(act).getNextStartedActivity().getStringExtra("tid"));
	}
}
