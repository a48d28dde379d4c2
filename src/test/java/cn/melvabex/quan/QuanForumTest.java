package cn.melvabex.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.QuanActivity;
import cn.melvabex.app.QuanForumListsActivity;
import cn.melvabex.app.QuanPostActivity;
import cn.melvabex.app.fragment.QuanListFragment;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.QuanItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job 2: the circles and one circle's posts, newest and hot. */
@RunWith(AppTestRunner.class)
public class QuanForumTest {

	@Test
	public void circlesAndOneCirclesPosts() {
		FragmentActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("CurrentTab", "2")).setup().get();
		QuanTest.fragment(main, "new").getView().getRootView().findViewById(R.id.back_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(QuanForumListsActivity.class.getName(), next.getComponent().getClassName());
		QuanForumListsActivity forums = Robolectric.buildActivity(QuanForumListsActivity.class, next).setup().get();
		ListView lv = (ListView) forums.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() >= 4);
		assertEquals("随手拍 | 分享身边的美好瞬间 | ", QuanTest.texts(QuanTest.row(lv, 0)));
		assertEquals("美食圈", ((TextView) QuanTest.row(lv, 1).findViewById(R.id.info_title)).getText().toString());
		lv.performItemClick(null, 1, 1);
		next = shadowOf(forums).getNextStartedActivity();
		QuanForum food = (QuanForum) next.getSerializableExtra("QuanForum");
		assertEquals("美食圈", food.getName());

		QuanActivity circle = Robolectric.buildActivity(QuanActivity.class, next).setup().get();
		assertEquals("美食圈", ((TextView) circle.findViewById(R.id.title_label)).getText().toString());
		String fresh = "food " + System.nanoTime();
		QuanTest.api("bob", "ac=user&do=postsadd&qid=" + food.get_id() + "&content=" + QuanTest.enc(fresh));
		QuanListFragment news = QuanTest.fragment(circle, "type_new");
		List<QuanItem> items = news.listModel.mQuanList.getList();
		news.onRefresh();
		TestUtil.waitFor(() -> items.size() > 0 && items.get(0).getContent().equals(fresh));
		for (QuanItem q : items) {
			assertEquals(food.get_id(), q.getParentid());
		}
		// the circle's banner, and its topid handed to the post screen
		assertEquals(View.VISIBLE, news.viewPagerLay.getVisibility());
		assertEquals("0", circle.mQuanForum.getTopid());
		QuanListFragment hot = QuanTest.fragment(circle, "type_hot");
		List<QuanItem> hotItems = hot.listModel.mQuanList.getList();
		TestUtil.waitFor(() -> hotItems.size() > 1);
		for (int i = 0; i < hotItems.size(); i++) {
			assertEquals(food.get_id(), hotItems.get(i).getParentid());
			assertTrue(i == 0 || QuanTabTest.score(hotItems.get(i - 1)) >= QuanTabTest.score(hotItems.get(i)));
		}
		circle.findViewById(R.id.right_search_btn).performClick();
		next = shadowOf(circle).getNextStartedActivity();
		assertEquals(QuanPostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(food.get_id(), ((QuanForum) next.getSerializableExtra("QuanForum")).get_id());
	}
}
