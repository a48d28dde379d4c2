/*
 * Tests the quan tab of MainTabActivity and the circle screens against the server. Setup data is
 * made directly as other seed users through QuanTest.api; the app then logs in and each list is
 * read from its QuanListFragment's model, always behind TestUtil.waitFor because loads are
 * asynchronous. The tests cover how a post row renders, the unread notice and the carousel, paging
 * and refreshing, liking a post that has no author, the saved copy of the circle list, and one
 * circle's newest and hot lists.
 */
package cn.melvabex.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.QuanActivity;
import cn.melvabex.app.QuanForumListsActivity;
import cn.melvabex.app.QuanNewMsgActivity;
import cn.melvabex.app.QuanPostActivity;
import cn.melvabex.app.adapter.QuanListAdapter;
import cn.melvabex.app.event.QuanReplyEvent;
import cn.melvabex.app.event.QuanZanEvent;
import cn.melvabex.app.fragment.QuanListFragment;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.QuanItem;

import com.lannoria.app.cache.CacheManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The quan tab (newest, hot, followed) and the circles with their posts. */
@RunWith(AppTestRunner.class)
public class QuanTabTest {

	/**
	 * Opens MainTabActivity straight on the quan tab, whose index goes in as the string "2".
	 */
	static FragmentActivity quanTab() {
		return Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("CurrentTab", "2")).setup().get();
	}

	@Test
	public void quanTabShowsPostsCarouselAndNotice() {
		// bob replies to user 1's first post, which gives that user unread messages for the notice
		// checked below.
		String demoPost = QuanTest.api("bob", "ac=posts&do=user&to_uid=1&page=1").optJSONArray("msg").optJSONObject(0).optString("id");
		QuanTest.api("bob", "ac=user&do=reply&tid=" + demoPost + "&content=hi");
		// nanoTime makes the text unique across runs so the row can be matched exactly; its one
		// "[微笑]" code should render as one ImageSpan.
		String text = "tab [微笑] " + System.nanoTime(), id = QuanTest.post("bob", text);
		QuanTest.api("alice", "ac=user&do=dignum&tid=" + id);
		String cid = QuanTest.api("alice", "ac=user&do=reply&tid=" + id + "&content=nice").optString("msg");
		// Replying with to_uid and replyid set to alice's comment id cid is what produces the "bob
		// 回复 alice:thanks" line.
		QuanTest.api("bob", "ac=user&do=reply&tid=" + id + "&content=thanks&to_uid=2&replyid=" + cid);
		TestUtil.login("demo", "demo123");
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Waits for the notice count before switching tabs, so the new-message bar has a number to
		// show.
		TestUtil.waitFor(() -> CTApplication.getApp().getNoticeNumberEvent() != null);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		QuanListFragment news = QuanTest.fragment(main, "new");
		TestUtil.waitFor(() -> news.listModel.mQuanList.getList().size() > 0);
		// a post: text with emoji as images, likes and replies (its pictures: QuanPostTest)
		View row = TestUtil.row(news.listView, 1);
		TextView content = (TextView) row.findViewById(R.id.content_tv);
		assertEquals(text, content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);
		assertTrue(QuanTest.texts(row.findViewById(R.id.zan_content_lay)).contains("alice"));
		assertTrue(QuanTest.texts(row.findViewById(R.id.reply_content_lay)).contains("bob 回复 alice:thanks | alice:nice"));
		// the new-message notice
		assertTrue(news.newMsgNum.getText().toString().matches("\\d+条未读消息"));
		news.newMsgView.performClick();
		assertEquals(QuanNewMsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the carousel: a circle and a forum thread
		ViewPager pager = QuanTest.first(news.autoImageIndicatorView, ViewPager.class);
		// Two carousel pages; page 0 opens the food circle, checked by name.
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		assertEquals("美食圈", ((QuanForum) shadowOf(main).getNextStartedActivity().getSerializableExtra("QuanForum")).getName());
	}

	@Test
	public void listsArePagedAndRefreshed() {
		// alice, whom demo follows, has more than a page of posts
		while (QuanTest.api("alice", "ac=posts&do=user&to_uid=2&page=2").optJSONArray("msg").length() == 0) {
			QuanTest.post("alice", "paging filler");
		}
		TestUtil.login("demo", "demo123");
		FragmentActivity main = quanTab();
		for (String ac : new String[] { "new", "me" }) {
			QuanListFragment list = QuanTest.fragment(main, ac);
			List<QuanItem> items = list.listModel.mQuanList.getList();
			// A first load brings exactly one page of ten.
			TestUtil.waitFor(() -> items.size() == 10);
			list.onLoad();
			TestUtil.waitFor(() -> items.size() > 10);
			// The adapter shows one more row than there are items.
			assertEquals(items.size(), list.listView.getAdapter().getCount() - 1);
			String fresh = "fresh " + ac + " " + System.nanoTime();
			QuanTest.post("alice", fresh);
			// A refresh replaces the list with the first page again: back to ten items, the fresh
			// post first.
			list.onRefresh();
			TestUtil.waitFor(() -> items.size() == 10 && items.get(0).getContent().equals(fresh));
		}
		QuanListFragment news = QuanTest.fragment(main, "new");
		List<QuanItem> items = news.listModel.mQuanList.getList();
		String end = "亲，没有更多信息了";
		// Loads pages until the end toast shows; the bound of 50 stops the loop if it never does.
		for (int i = 0; i < 50 && !end.equals(TestUtil.toast()); i++) {
			int before = items.size();
			news.onLoad();
			// Either more items arrive or the end toast appears, whichever comes first.
			TestUtil.waitFor(() -> items.size() > before || end.equals(TestUtil.toast()));
		}
		assertEquals(end, TestUtil.toast());
	}

	/** A logged-in user likes a post that came without its author: the like is asked for, nothing crashes. */
	@Test
	public void likingAPostWithoutAuthorAsksForTheLike() {
		TestUtil.login("demo", "demo123");
		FragmentActivity main = quanTab();
		// The post has only an id, no author; the click must still reach the listener.
		QuanItem post = new QuanItem();
		post.set_id("7");
		List<QuanZanEvent> asked = new ArrayList<>();
		QuanListAdapter adapter = new QuanListAdapter(main, Arrays.asList(post));
		adapter.setReplyZanListener(new QuanListFragment.onReplyZanListener() {
			public void zan(QuanZanEvent e) {
				asked.add(e);
			}

			public void reply(QuanReplyEvent e) {
			}
		});
		// Builds the row with a ListView parent and taps its like button, which should hand one
		// event with tid "7" to the listener.
		adapter.getView(0, null, new ListView(main)).findViewById(R.id.zan_btn).performClick();
		assertEquals(1, asked.size());
		assertEquals("7", asked.get(0).tid);
	}

	@Test
	public void circlesAndOneCirclesPosts() throws Exception {
		FragmentActivity main = quanTab();
		View bar = QuanTest.fragment(main, "new").getView().getRootView();
		assertEquals("", TestUtil.text(bar, R.id.back_btn)); // its word 圈子 is on its art, not the back button's 返回
		bar.findViewById(R.id.back_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		QuanForumListsActivity forums = Robolectric.buildActivity(QuanForumListsActivity.class, next).setup().get();
		ListView lv = (ListView) forums.findViewById(R.id.feed_list);
		// The circle list loads four circles.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("随手拍 | 分享身边的美好瞬间 | ", QuanTest.texts(TestUtil.row(lv, 0)));
		// opened again within the day, the circles come from the saved copy; a pull down asks the server
		TestUtil.waitFor(() -> CacheManager.readObject(forums, QuanModel.QUAN_TAG + "_1") != null);
		// Takes one circle from the "circles" map of TestUtil.store() and renames it, so the
		// server's data differs from the saved copy; the finally block restores the title for
		// later tests.
		Object first = ((Map<?, ?>) TestUtil.field(TestUtil.store(), "circles")).values().iterator().next();
		rename(first, "随手拍二");
		try {
			QuanForumListsActivity again = Robolectric.buildActivity(QuanForumListsActivity.class, next).setup().get();
			ListView lv2 = (ListView) again.findViewById(R.id.feed_list);
			TestUtil.waitFor(() -> lv2.getAdapter().getCount() == 4);
			// A second open still shows the old title, so the list came from the saved copy.
			assertEquals("随手拍 | 分享身边的美好瞬间 | ", QuanTest.texts(TestUtil.row(lv2, 0)));
			// A pull down asks the server and the new title appears.
			again.onRefresh();
			TestUtil.waitFor(() -> QuanTest.texts(TestUtil.row(lv2, 0)).startsWith("随手拍二 | "));
		} finally {
			rename(first, "随手拍");
		}
		// Position 1 is the food circle, checked below by its title.
		lv.performItemClick(null, 1, 1);
		next = shadowOf(forums).getNextStartedActivity();
		QuanForum food = (QuanForum) next.getSerializableExtra("QuanForum");
		QuanActivity circle = Robolectric.buildActivity(QuanActivity.class, next).setup().get();
		assertEquals("美食圈", ((TextView) circle.findViewById(R.id.title_label)).getText().toString());
		String fresh = "food " + System.nanoTime();
		// bob posts straight into the circle so its newest list has a known first item.
		QuanTest.api("bob", "ac=user&do=postsadd&qid=" + food.get_id() + "&content=" + QuanTest.enc(fresh));
		QuanListFragment news = QuanTest.fragment(circle, "type_new");
		List<QuanItem> items = news.listModel.mQuanList.getList();
		news.onRefresh();
		TestUtil.waitFor(() -> items.size() > 0 && items.get(0).getContent().equals(fresh));
		// the circle's banner; its topid "0" leaves the post screen all circles
		assertEquals(View.VISIBLE, news.viewPagerLay.getVisibility());
		assertEquals("0", circle.mQuanForum.getTopid());
		List<QuanItem> hot = ((QuanListFragment) QuanTest.fragment(circle, "type_hot")).listModel.mQuanList.getList();
		TestUtil.waitFor(() -> hot.size() > 1);
		// Every hot post and the newest-list entry at the same index belong to this circle, and
		// hot posts come in non-increasing score order.
		for (int i = 0; i < hot.size(); i++) {
			assertEquals(food.get_id(), hot.get(i).getParentid());
			assertEquals(food.get_id(), items.get(i).getParentid());
			assertTrue(i == 0 || score(hot.get(i - 1)) >= score(hot.get(i)));
		}
		circle.findViewById(R.id.right_search_btn).performClick();
		next = shadowOf(circle).getNextStartedActivity();
		assertEquals(QuanPostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(food.get_id(), ((QuanForum) next.getSerializableExtra("QuanForum")).get_id());
	}

	/**
	 * The private "title" field is set by reflection while holding the lock of TestUtil.store(),
	 * so the write doesn't interleave with code that locks the same object.
	 */
	private static void rename(Object circle, String title) throws Exception {
		Field f = circle.getClass().getDeclaredField("title");
		f.setAccessible(true);
		synchronized (TestUtil.store()) {
			f.set(circle, title);
		}
	}

	/**
	 * Mirrors the hot ordering: likes plus replies plus a tenth of views, by integer division; 2
	 * likes, 3 replies and 25 views score 2 + 3 + 2 = 7.
	 */
	private static int score(QuanItem q) {
		return q.getZancount() + q.getReplycount() + q.getLookcount() / 10;
	}
}
