/*
 * Checks @-mention notices and the unread badge on the main tab bar, using MessageTest's helpers
 * to set up the server before logging in. The first test mentions a user in a forum reply and
 * sends that user a message. It then checks that the me tab badge counts both, what the notice row
 * shows, which intent the row starts, and that opening the notice lowers the badge by one. The
 * second test puts a mention in a forum reply and one in a circle post, and checks that each pager
 * tab, picked by its ac parameter, lists only its own.
 */
package cn.melvabex.message;

import static cn.melvabex.message.MessageTest.call;
import static cn.melvabex.message.MessageTest.newUser;
import static cn.melvabex.message.MessageTest.pm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoDetailActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.NoticeMeActivity;
import cn.melvabex.app.fragment.NoticemeFragment;
import cn.melvabex.app.fragment.NoticemeViewPagerFragment;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** @-notices (NoticeMeActivity) and the unread counts on the tab badges (NoticeNumberEvent). */
@RunWith(AppTestRunner.class)
public class NoticeTest {

	@Test
	public void mentionsAreListedOpenedAndCountedOnTheBadge() throws Exception {
		JSONObject a = newUser("na"), b = newUser("nb");
		// The unique word lets the assertions pick out this mention among earlier ones on the
		// shared thread tid 1.
		String word = "look" + System.nanoTime();
		JSONObject r = call("http://api.forum-site.example/app2/?ac=reply", b,
				"tid=1&content=" + java.net.URLEncoder.encode("@" + a.getString("username") + " " + word, "UTF-8"));
		assertEquals(r.toString(), 1, r.getInt("code"));
		pm(b, a, "and a message");
		TestUtil.login(a.getString("username"), "secret1");

		// one unread notice and one unread conversation: the me tab's badge shows 2, the quan tab's none
		TextView badge = badge(Robolectric.buildActivity(MainTabActivity.class).setup().get(), 4);
		TestUtil.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		NoticeMeActivity act = Robolectric.buildActivity(NoticeMeActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		String content = ((TextView) row.findViewById(R.id.info_content)).getText().toString();
		// The row text starts with the mentioning user's name and contains the reply body.
		assertTrue(content, content.startsWith(b.getString("username") + " 在《") && content.contains("提到了你") && content.contains(word));
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("tid"));
		// The row opens the thread at the reply: tid 1 from the request and the pid returned by
		// the server.
		assertEquals(r.getString("pid"), next.getStringExtra("pid"));

		// the notice is read now: only the conversation is left on the badge
		TextView after = badge(Robolectric.buildActivity(MainTabActivity.class).setup().get(), 4);
		TestUtil.waitFor(() -> "1".contentEquals(after.getText()));
		assertEquals(View.VISIBLE, after.getVisibility());
	}

	/** The notice pager's circle tab lists the mentions in circle posts, its forum tab those in forum posts. */
	@Test
	public void circleAndForumTabsListTheirOwnMentions() throws Exception {
		JSONObject a = newUser("nq"), b = newUser("nr");
		String at = URLEncoder.encode("@" + a.getString("username") + " ", "UTF-8"), word = "w" + System.nanoTime();
		call("http://api.forum-site.example/app2/?ac=reply", b, "tid=1&content=" + at + "forum" + word);
		call("http://www.forum.example/quan/app.php?ac=user&do=postsadd", b, "qid=1&content=" + at + "circle" + word);
		TestUtil.login(a.getString("username"), "secret1");
		NoticeMeActivity act = Robolectric.buildActivity(NoticeMeActivity.class).setup().get();
		NoticemeViewPagerFragment pager = new NoticemeViewPagerFragment();
		// The pager fragment is put in place of the activity's content by hand, and the wait lasts
		// until both child fragments exist.
		act.getSupportFragmentManager().beginTransaction().replace(R.id.id_content, pager).commit();
		TestUtil.waitFor(() -> pager.getView() != null && pager.getChildFragmentManager().getFragments() != null && pager.getChildFragmentManager().getFragments().size() == 2);
		// Each entry holds a tab's ac value, the word it must list and the word it must not: ac
		// "2" is the circle tab, "1" the forum tab.
		for (String[] tab : new String[][] { { "2", "circle", "forum" }, { "1", "forum", "circle" } }) {
			NoticemeFragment f = null;
			for (Fragment c : pager.getChildFragmentManager().getFragments()) {
				// If no child has that ac value, f stays null and the next line throws.
				if (tab[0].equals(((NoticemeFragment) c).mParams.ac)) f = (NoticemeFragment) c;
			}
			ListView list = f.listView;
			TestUtil.waitFor(() -> list.getAdapter().getCount() == 1);
			String content = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.info_content)).getText().toString();
			assertTrue(content, content.contains(tab[1] + word) && !content.contains(tab[2] + word));
		}
	}

	private static TextView badge(Activity main, int tab) {
		// Tab indexes count from 0, and the badge is the tab_mes view inside that tab.
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		return (TextView) tabs.getChildTabViewAt(tab).findViewById(R.id.tab_mes);
	}
}
