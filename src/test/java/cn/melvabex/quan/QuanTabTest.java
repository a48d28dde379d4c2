package cn.melvabex.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import cn.melvabex.app.QuanNewMsgActivity;
import cn.melvabex.app.fragment.QuanListFragment;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.QuanItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 1: the quan tab (newest, hot and followed posts). */
@RunWith(AppTestRunner.class)
public class QuanTabTest {

	@Test
	public void quanTabShowsPostsCarouselAndNotice() {
		String demoPost = QuanTest.api("demo", "ac=posts&do=user&to_uid=1&page=1").optJSONArray("msg").optJSONObject(0).optString("id");
		QuanTest.api("bob", "ac=user&do=reply&tid=" + demoPost + "&content=" + QuanTest.enc("tab notice " + System.nanoTime()));
		TestUtil.login("demo", "demo123");
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TestUtil.waitFor(() -> CTApplication.getInstance_2().getNoticeNumberEvent() != null);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		QuanListFragment news = QuanTest.fragment(main, "new");
		TestUtil.waitFor(() -> news.listModel.mQuanList.getList().size() > 0);
		ListView lv = news.listView;
		// a post: text with emoji as images, pictures, likes and replies
		View lunch = rowOf(lv, "今天的午饭 [微笑]");
		Spanned text = (Spanned) ((TextView) lunch.findViewById(R.id.content_tv)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		View flowers = rowOf(lv, "路边的小花开了");
		assertEquals(View.VISIBLE, flowers.findViewById(R.id.image1).getVisibility());
		assertEquals(View.GONE, flowers.findViewById(R.id.image2).getVisibility());
		assertTrue(QuanTest.texts(flowers.findViewById(R.id.zan_content_lay)).contains("demo"));
		assertTrue(QuanTest.texts(flowers.findViewById(R.id.reply_content_lay)).contains("alice 回复 demo:谢谢～"));
		// the notice over the list
		assertEquals(View.VISIBLE, news.newMsgView.getVisibility());
		assertTrue(news.newMsgNum.getText().toString().matches("\\d+条未读消息"));
		news.newMsgView.performClick();
		assertEquals(QuanNewMsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the carousel: a circle and a forum thread
		assertEquals(View.VISIBLE, news.viewPagerLay.getVisibility());
		ViewPager pager = QuanTest.first(news.autoImageIndicatorView, ViewPager.class);
		assertEquals(2, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		android.content.Intent circle = shadowOf(main).getNextStartedActivity();
		assertEquals(QuanActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("美食圈", ((QuanForum) circle.getSerializableExtra("QuanForum")).getName());
	}

	@Test
	public void listsArePagedAndRefreshed() {
		// alice, whom demo follows, has more than a page of posts
		while (QuanTest.api("alice", "ac=posts&do=user&to_uid=2&page=2").optJSONArray("msg").length() == 0) {
			QuanTest.post("alice", "paging filler " + System.nanoTime());
		}
		TestUtil.login("demo", "demo123");
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class, new android.content.Intent().putExtra("CurrentTab", "2"))
				.setup().get();
		for (String ac : new String[] { "new", "me" }) {
			QuanListFragment list = QuanTest.fragment(main, ac);
			List<QuanItem> items = list.listModel.mQuanList.getList();
			TestUtil.waitFor(() -> items.size() == 10);
			list.onLoad();
			TestUtil.waitFor(() -> items.size() > 10);
			assertEquals(items.size(), list.listView.getAdapter().getCount() - 1);
			String fresh = "fresh " + ac + " " + System.nanoTime();
			QuanTest.post("alice", fresh);
			list.onRefresh();
			TestUtil.waitFor(() -> items.size() > 0 && items.get(0).getContent().equals(fresh));
			assertEquals(10, items.size());
		}
		QuanListFragment news = QuanTest.fragment(main, "new");
		while (!"亲，没有更多信息了".equals(QuanTest.toast())) {
			news.onLoad();
			TestUtil.settle(200);
		}
		// hot: by likes, replies and reads
		QuanListFragment hot = QuanTest.fragment(main, "hot");
		List<QuanItem> items = hot.listModel.mQuanList.getList();
		TestUtil.waitFor(() -> items.size() > 1);
		for (int i = 1; i < items.size(); i++) {
			assertTrue(score(items.get(i - 1)) >= score(items.get(i)));
		}
	}

	static int score(QuanItem q) {
		return q.getZancount() + q.getReplycount() + q.getLookcount() / 10;
	}

	/** The row whose post text is the given one. */
	static View rowOf(ListView lv, String content) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = QuanTest.row(lv, i);
			TextView tv = (TextView) row.findViewById(R.id.content_tv);
			if (tv != null && tv.getText().toString().equals(content)) {
				return row;
			}
		}
		throw new AssertionError("no row " + content);
	}
}
