/*
 * Tests the forum tab from the app's start through opening a board. The load screen fills the
 * local SQLite tables with the category tree and the cached board lists. The main screen's forum
 * tab then lists the boards, and tapping one starts the thread list and records the visit in the
 * forum history table, which is cleared first and read back as fid|title strings.
 */
package cn.melvabex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoListsActivity;
import cn.melvabex.app.LoadActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.CategoryDbHepler;
import cn.melvabex.app.db.ForumHistoryDb;
import cn.melvabex.app.db.ForumHistoryDbHepler;
import cn.melvabex.app.db.JsonHistoryDbHepler;
import cn.melvabex.app.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ForumTabTest {

	/**
	 * Runs one query on the database that BaseDbHelper opens and returns its result.
	 */
	private static <T> T db(Function<SQLiteDatabase, T> q) {
		return q.apply(BaseDbHelper.getInstance().openDatabase());
	}

	private static List<String> visited() {
		List<String> r = new ArrayList<>();
		// Each history row becomes fid|title, so visits can be checked with contains and indexOf.
		for (ForumHistoryDb h : db(d -> ForumHistoryDbHepler.getInstance().selectList(d, "forums_history"))) r.add(h.fid + "|" + h.title);
		return r;
	}

	@Test
	public void forumTabListsBoardsAndOpensOne() {
		// The start (after the guide pages) stores the category tree and the picture boards.
		PreferencesUtil.saveStr(RuntimeEnvironment.getApplication(), "navigator", "stop");
		// The navigator preference is set to stop before the load screen starts, so it goes on to
		// store the data.
		Robolectric.buildActivity(LoadActivity.class).setup();
		// Three categories are expected, and the first board of category 1 is 摄影天地.
		TestUtil.waitFor(() -> db(d -> CategoryDbHepler.getInstance().selectCategory(d).size()) == 3);
		assertEquals("摄影天地", db(d -> CategoryDbHepler.getInstance().selectForum(d, "1")).get(0).name);
		// The board list cached as JSON under Bustling_Forum must exist before the tab opens.
		TestUtil.waitFor(() -> db(d -> new JsonHistoryDbHepler().select(d, "Bustling_Forum")) != null);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("CurrentTab", "1")).setup().get();
		View root = main.getWindow().getDecorView();
		TestUtil.waitFor(() -> {
			// The list may not exist until the tab's fragment is attached, so a null result is
			// allowed while polling.
			ListView l = root.findViewById(R.id.feed_list);
			return l != null && l.isShown() && l.getAdapter() != null && l.getAdapter().getCount() > 0;
		});
		ListView lv = root.findViewById(R.id.feed_list);
		// Each board with its latest thread; the categories themselves are not boards.
		assertEquals(8, lv.getAdapter().getCount());
		assertEquals("摄影天地", TestUtil.rows(lv, R.id.info_title).get(0));
		assertTrue(TestUtil.rows(lv, R.id.info_text).get(0).length() > 0);

		// History is cleared so that the checks below see only this test's visits.
		db(d -> { ForumHistoryDbHepler.getInstance().delete(d, "forums_history"); return null; });
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoListsActivity.class.getName(), next.getComponent().getClassName());
		// The tapped board's fid and title go to the thread list as string extras.
		assertEquals("155", next.getStringExtra("fid"));
		assertEquals("摄影天地", next.getStringExtra("title"));
		// The visit is kept among the recent boards, once per board (a user comes back before tapping again).
		TestUtil.waitFor(() -> visited().contains("155|摄影天地"));
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(1);
		TestUtil.waitFor(() -> visited().contains("197|美食分享") && visited().contains("155|摄影天地"));
		List<String> v = visited();
		assertTrue(v.contains("155|摄影天地"));
		// After the second tap on 摄影天地 its entry is still single, so its first and last index are
		// the same.
		assertEquals(v.indexOf("155|摄影天地"), v.lastIndexOf("155|摄影天地"));
	}
}
