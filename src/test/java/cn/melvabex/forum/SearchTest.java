/*
 * Exercises search in four steps. Blank input is refused with a toast. A query makes the search
 * screen finish and start the results screen, with the text carried in search_content; results
 * open threads, and an empty result shows the no-data view. A keyword full of URL-special
 * characters must still match its one thread. Each query is kept in the history list, where a tap
 * runs it again and the delete button clears it, also for screens opened later.
 */
package cn.melvabex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoDetailActivity;
import cn.melvabex.app.InfoListSearchActivity;
import cn.melvabex.app.InfoListSearchOutComeActivity;
import cn.melvabex.app.db.SearchHistory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SearchTest {

	private static InfoListSearchActivity searchScreen() {
		InfoListSearchActivity s = Robolectric.buildActivity(InfoListSearchActivity.class).setup().get();
		// The search screen loads its history behind a progress view. Waiting for that view to go
		// keeps later reads of the history list from racing the load.
		TestUtil.waitFor(() -> s.findViewById(R.id.list_search_loading_progress).getVisibility() == View.GONE);
		return s;
	}

	/** Runs a query from the search screen, which closes and opens the results. */
	private static InfoListSearchOutComeActivity search(String text) {
		InfoListSearchActivity s = searchScreen();
		((EditText) s.findViewById(R.id.searcherInputEditText)).setText(text);
		s.findViewById(R.id.catelist_searcherDoSearcherButton).performClick();
		// The search screen finishes itself, and the results activity is built from the intent it
		// started, since Robolectric does not launch it on its own.
		assertTrue(s.isFinishing());
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(text, next.getStringExtra("search_content"));
		return Robolectric.buildActivity(InfoListSearchOutComeActivity.class, next).setup().get();
	}

	@Test
	public void searchKeepsHistoryAndOpensResults() throws Exception {
		InfoListSearchActivity empty = searchScreen();
		((EditText) empty.findViewById(R.id.searcherInputEditText)).setText("   ");
		empty.findViewById(R.id.catelist_searcherDoSearcherButton).performClick();
		assertEquals("请输入您要搜索的关键字", ShadowToast.getTextOfLatestToast());

		// A Chinese query goes to the server and finds its threads.
		InfoListSearchOutComeActivity out = search("晚霞");
		ListView lv = out.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0);
		assertTrue(TestUtil.rows(lv, R.id.info_title).get(0).contains("晚霞"));
		shadowOf(lv).performItemClick(0);
		assertEquals(InfoDetailActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		// No results (a query with a space too) shows the no-data view.
		InfoListSearchOutComeActivity none = search("没有 这个词");
		TestUtil.waitFor(() -> none.findViewById(R.id.list_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.feed_list).getVisibility());

		// A keyword with %, &, # and + goes out whole and finds its thread.
		String kw = "100%&#+" + Fx.nonce();
		Fx.newThread(Fx.cookieOf("demo"), "10", "涨了" + kw);
		ListView found = search(kw).findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("涨了" + kw, TestUtil.rows(found, R.id.info_title).get(0));

		// The history lists the queries; a tap runs one again; clearing empties it.
		InfoListSearchActivity history = searchScreen();
		ListView hl = history.findViewById(R.id.searcherHistoryListView);
		List<String> kept = new ArrayList<>();
		// The history adapter holds SearchHistory items, and their text fields are collected in
		// the order shown.
		for (int i = 0; i < hl.getAdapter().getCount(); i++) kept.add(((SearchHistory) hl.getAdapter().getItem(i)).text);
		assertTrue(kept.toString(), kept.contains("晚霞") && kept.contains("没有 这个词"));
		// Finds the keyword's own position in the history and taps it, which runs that query
		// again.
		shadowOf(hl).performItemClick(kept.indexOf(kw));
		ListView again = TestUtil.next(history, InfoListSearchOutComeActivity.class).findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> again.getAdapter().getCount() == 1);
		InfoListSearchActivity h = searchScreen();
		h.findViewById(R.id.delete_btn).performClick();
		TestUtil.waitFor(() -> h.findViewById(R.id.empty_searcher_text).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) h.findViewById(R.id.searcherHistoryListView)).getAdapter().getCount());
		// A fresh screen shows no history either, so the clear reached storage and not only the
		// adapter.
		assertEquals(0, ((ListView) searchScreen().findViewById(R.id.searcherHistoryListView)).getAdapter().getCount());
	}
}
