/*
 * Covers the logged-in user's own circle screens: new messages, my posts and replies, collects,
 * and the follow and fan lists. Each test seeds the server through QuanTest.api as named users,
 * logs in and starts the activity. It then picks fragments by tag and waits on their list models.
 * Follow state is changed in the setup and through UserPageActivity's button, with
 * QuanDetailTest.confirm for unfollowing, and the lists are refreshed by hand to show the change.
 */
package cn.melvabex.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.AttentionFunsListsActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.MyCollectActivity;
import cn.melvabex.app.MyQuanActivity;
import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.QuanNewMsgActivity;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.adapter.MyAttenAdapter;
import cn.melvabex.app.fragment.AttenFunsListFragment;
import cn.melvabex.app.fragment.QuanCollectFragment;
import cn.melvabex.app.fragment.QuanListFragment2;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.protocol.QuanReplyItem;
import cn.melvabex.app.protocol.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** New messages, my posts, replies and collects, follows and fans. */
@RunWith(AppTestRunner.class)
public class QuanMineTest {

	@Test
	public void newMessagesShowRepliesAndLikes() {
		// nanoTime keeps the post text unique so that a row can be matched to it.
		String post = QuanTest.post("demo", "msg post " + System.nanoTime());
		for (int i = 0; i < 10; i++) {
			QuanTest.api("bob", "ac=user&do=reply&tid=" + post + "&content=m" + i);
		}
		QuanTest.api("alice", "ac=user&do=dignum&tid=" + post);
		TestUtil.login("demo", "demo123");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The badge is only set after the notice counts reach the application, so the test waits
		// for them first.
		TestUtil.waitFor(() -> CTApplication.getApp().getNoticeNumberEvent() != null);
		// Tab index 2 holds the circle badge.
		View badge = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(2).findViewById(R.id.tab_mes);
		assertEquals(View.VISIBLE, badge.getVisibility());

		QuanNewMsgActivity msgs = TestUtil.start(QuanNewMsgActivity.class);
		ListView lv = (ListView) msgs.findViewById(R.id.feed_list);
		// The first ten items are alice's like followed by bob's replies, newest first from m9;
		// the like row shows the like icon and hides the reply text.
		TestUtil.waitFor(() -> lv.getAdapter().getCount() == 10);
		View like = TestUtil.row(lv, 0);
		assertEquals(View.VISIBLE, like.findViewById(R.id.quan_zan_img).getVisibility());
		assertEquals(View.GONE, like.findViewById(R.id.quan_reply_tv).getVisibility());
		assertEquals("alice", ((TextView) like.findViewById(R.id.replyer)).getText().toString());
		assertTrue(((TextView) like.findViewById(R.id.time_tv)).getText().length() > 0);
		View reply = TestUtil.row(lv, 1);
		assertTrue(QuanTest.texts(reply).startsWith("bob | m9 | "));
		assertTrue(QuanTest.texts(reply).contains("msg post"));
		// The next page brings the remaining reply, m0, at index 10.
		msgs.onLoad();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 10);
		assertEquals("m0", ((TextView) TestUtil.row(lv, 10).findViewById(R.id.quan_reply_tv)).getText().toString());
		// A message row opens the post it belongs to, passed as quanid.
		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(msgs).getNextStartedActivity();
		assertEquals(QuanDeatilActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(post, open.getStringExtra("quanid"));
	}

	/** A message row names the replier and opens the replier's page; a recycled row bound to an item with no reply keeps none of it. */
	@Test
	public void messageRowShowsItsReplierAndARecycledRowForgetsIt() {
		TestUtil.login("demo", "demo123");
		QuanNewMsgActivity host = TestUtil.start(QuanNewMsgActivity.class);
		// Two items share one adapter: both are posted by bob, the first with a reply from alice
		// and the second with none.
		QuanItem replied = new QuanItem(), plain = new QuanItem();
		replied.setUser(user("3", "bob"));
		plain.setUser(user("3", "bob"));
		QuanReplyItem reply = new QuanReplyItem();
		reply.setReplyer(user("2", "alice"));
		reply.setContent("hi");
		replied.setReplys(new ArrayList<>(Arrays.asList(reply)));
		MyAttenAdapter adapter = new MyAttenAdapter(host, Arrays.asList(replied, plain));
		ListView parent = new ListView(host);
		// A new row shows alice as the replier, and tapping the avatar starts her page with uid 2.
		View row = adapter.getView(0, null, parent);
		assertEquals("alice", TestUtil.text(row, R.id.replyer));
		row.findViewById(R.id.user_image).performClick();
		assertEquals("2", shadowOf(host).getNextStartedActivity().getStringExtra("uid"));
		// Rebinding the same row to the item with no reply must clear the replier, hide the reply
		// text and drop the avatar click, so nothing starts.
		adapter.getView(1, row, parent);
		assertEquals("", TestUtil.text(row, R.id.replyer));
		assertEquals(View.GONE, row.findViewById(R.id.quan_reply_tv).getVisibility());
		row.findViewById(R.id.user_image).performClick();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	private static UserInfo user(String uid, String name) {
		UserInfo u = new UserInfo();
		u.uid = uid;
		u.username = name;
		return u;
	}

	@Test
	public void myPostsRepliesAndCollects() throws Exception {
		// The leading space plus nanoTime makes each post text unique on the shared server.
		String n = " " + System.nanoTime();
		String mine = QuanTest.post("bob", "mine" + n);
		String a1 = QuanTest.post("alice", "col1" + n), a2 = QuanTest.post("alice", "col2" + n);
		QuanTest.api("bob", "ac=user&do=reply&tid=" + a1 + "&content=mr");
		QuanTest.api("bob", "ac=user&do=collect&tid=" + a1);
		QuanTest.api("bob", "ac=user&do=collect&tid=" + a2);
		TestUtil.login("bob", "bob123");
		MyQuanActivity my = TestUtil.start(MyQuanActivity.class);
		QuanListFragment2 posts = QuanTest.fragment(my, "mypost");
		List<QuanItem> items = posts.listModel.mQuanList.getList();
		TestUtil.waitFor(() -> items.size() > 0);
		// My posts come newest first and all belong to bob; clicking position 1 opens
		// items.get(0), so list positions run one ahead of the model.
		assertEquals(mine, items.get(0).get_id());
		for (QuanItem q : items) {
			assertEquals("bob", q.getUser().username);
		}
		posts.listView.performItemClick(null, 1, 1);
		assertEquals(mine, shadowOf(my).getNextStartedActivity().getStringExtra("quanid"));
		QuanListFragment2 replies = QuanTest.fragment(my, "myreply");
		TestUtil.waitFor(() -> replies.listModel.mQuanList.getList().size() > 0);
		assertEquals(a1, replies.listModel.mQuanList.getList().get(0).get_id());
		// The replies tab lists the post bob replied to, whose row starts with its author, alice.
		assertEquals("alice | ", QuanTest.texts(TestUtil.row(replies.listView, 1)).substring(0, 8));

		// collects: two chosen and deleted at once
		MyCollectActivity collects = TestUtil.start(MyCollectActivity.class);
		QuanCollectFragment quan = QuanTest.fragment(collects, "quanCollect");
		List<QuanItem> kept = quan.listModel.mQuanList.getList();
		// Collects come newest collect first, a2 before a1; the check allows more than two.
		TestUtil.waitFor(() -> kept.size() >= 2);
		assertEquals(a2, kept.get(0).get_id());
		assertEquals(a1, kept.get(1).get_id());
		TestUtil.row(quan.listView, 0).findViewById(R.id.checkBox).performClick();
		TestUtil.row(quan.listView, 1).findViewById(R.id.checkBox).performClick();
		// The delete button appears once items are ticked.
		assertEquals(View.VISIBLE, collects.deleteBtn.getVisibility());
		collects.deleteBtn.performClick();
		QuanDetailTest.confirm();
		TestUtil.waitFor(() -> "删除成功！".equals(TestUtil.toast()));
		// The list reloads after the delete, so the test waits until a2 is no longer on top, then
		// checks that the server's collect list holds neither text.
		TestUtil.waitFor(() -> kept.isEmpty() || !kept.get(0).get_id().equals(a2));
		String left = QuanTest.api("bob", "ac=posts&do=collect&page=1").getJSONArray("msg").toString();
		assertTrue(!left.contains("col1" + n) && !left.contains("col2" + n));
	}

	@Test
	public void followsAndFansFollowedAndUnfollowed() {
		// Setup: alice follows bob (uid 3) and bob does not follow alice (uid 2), so alice is only
		// a fan.
		QuanTest.api("alice", "ac=user&do=followadd&to_uid=3");
		QuanTest.api("bob", "ac=user&do=follow_cancel&to_uid=2");
		TestUtil.login("bob", "bob123");
		AttentionFunsListsActivity act = TestUtil.start(AttentionFunsListsActivity.class);
		AttenFunsListFragment follows = QuanTest.fragment(act, "atten"), fans = QuanTest.fragment(act, "fun");
		TestUtil.waitFor(() -> follows.listView.getAdapter().getCount() > 0 && fans.listView.getAdapter().getCount() > 0);
		assertTrue(names(follows).contains("demo") && !names(follows).contains("alice"));
		assertTrue(names(fans).contains("alice"));
		// Opens alice's page from her fan row by position, then follows and unfollows her from
		// there.
		int alice = names(fans).indexOf("alice");
		fans.listView.performItemClick(null, alice, alice);
		Intent page = shadowOf(act).getNextStartedActivity();
		assertEquals("2", page.getStringExtra("uid"));
		UserPageActivity user = Robolectric.buildActivity(UserPageActivity.class, page).setup().get();
		TextView count = (TextView) user.findViewById(R.id.attention_count);
		TestUtil.waitFor(() -> count.getText().length() > 0);
		user.findViewById(R.id.atten_btn).performClick();
		TestUtil.waitFor(() -> "关注成功".equals(TestUtil.toast()));
		// The follows list does not update by itself; onRefresh reloads it.
		follows.onRefresh();
		TestUtil.waitFor(() -> names(follows).contains("alice"));
		user.findViewById(R.id.atten_btn).performClick();
		QuanDetailTest.confirm();
		TestUtil.waitFor(() -> "取消关注成功".equals(TestUtil.toast()));
		follows.onRefresh();
		TestUtil.waitFor(() -> !names(follows).contains("alice"));
		// Undoes alice's follow so that the server is left as it was found.
		QuanTest.api("alice", "ac=user&do=follow_cancel&to_uid=3");
	}

	@Test
	public void followsListEmptiesWhenTheLastFollowIsCancelled() {
		// A fresh user follows nobody, so after one follow and its cancel the list must end empty
		// rather than keep showing the last entry.
		TestUtil.login(TestUtil.newUser("att", "secret1"), "secret1");
		AttentionFunsListsActivity act = TestUtil.start(AttentionFunsListsActivity.class);
		AttenFunsListFragment follows = QuanTest.fragment(act, "atten");
		// launch is given the uid and name, and the intent it starts is built into the page.
		UserPageActivity.launch(act, "2", "alice");
		UserPageActivity alice = Robolectric.buildActivity(UserPageActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		TestUtil.waitFor(() -> ((TextView) alice.findViewById(R.id.attention_count)).getText().length() > 0);
		alice.findViewById(R.id.atten_btn).performClick();
		TestUtil.waitFor(() -> "关注成功".equals(TestUtil.toast()));
		follows.onRefresh();
		TestUtil.waitFor(() -> names(follows).contains("alice"));
		alice.findViewById(R.id.atten_btn).performClick();
		QuanDetailTest.confirm();
		TestUtil.waitFor(() -> "取消关注成功".equals(TestUtil.toast()));
		follows.onRefresh();
		TestUtil.waitFor(() -> follows.listView.getAdapter().getCount() == 0);
	}

	private static List<String> names(AttenFunsListFragment f) {
		// Usernames of the list's rows, in row order.
		return TestUtil.rows(f.listView, R.id.username);
	}
}
