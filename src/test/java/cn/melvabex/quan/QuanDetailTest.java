/*
 * Exercises the circle post detail screen. Helpers open QuanDeatilActivity for a post id, wait for
 * its fragment's post to load, confirm the showing dialog and read the newest reply from the
 * server. Posts and replies are created through QuanTest before login. The tests then page through
 * replies, reply to a reply, like, collect and uncollect, follow and unfollow, share and send an
 * emoji. They also check that the author sees no like or follow button on a post of their own.
 */
package cn.melvabex.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.fragment.QuanDetailFragment;
import cn.melvabex.app.protocol.QuanReplyItem;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A post with its replies; reply, like, collect, follow and share. */
@RunWith(AppTestRunner.class)
public class QuanDetailTest {

	static QuanDeatilActivity open(String id) {
		// The post id travels as the quanid extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuanDeatilActivity.class).putExtra("quanid", id);
		return Robolectric.buildActivity(QuanDeatilActivity.class, intent).setup().get();
	}

	static QuanDetailFragment detail(QuanDeatilActivity act) {
		// Waits until mQuanItem is set, so callers can read the post and its header at once.
		QuanDetailFragment f = (QuanDetailFragment) act.getSupportFragmentManager().findFragmentById(R.id.id_content);
		TestUtil.waitFor(() -> f.mQuanItem != null);
		return f;
	}

	/** Presses the positive button of the confirmation dialog that is showing. */
	static void confirm() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from the most recent dialog, because dismissed dialogs stay in the list; only one
		// still showing and holding a positive button is pressed.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.positiveButton) != null) {
				shown.get(i).findViewById(R.id.positiveButton).performClick();
				return;
			}
		}
		throw new AssertionError("no dialog to confirm");
	}

	/** The newest reply to the post, as the server holds it. */
	static JSONObject newestReply(String id) throws Exception {
		// critiques holds the replies newest first, so index 0 is the latest.
		return QuanTest.info(id).getJSONArray("critiques").getJSONObject(0);
	}

	@Test
	public void postWithRepliesReplyLikeCollectFollowShare() throws Exception {
		String id = QuanTest.post("bob", "detail");
		// Twelve replies against a page of ten: the first load shows r11 down to r2, onLoad adds
		// r1 and r0, and a third load finds nothing and shows the no-more toast.
		for (int i = 0; i < 12; i++) {
			QuanTest.api("alice", "ac=user&do=reply&tid=" + id + "&content=r" + i);
		}
		// Cancels demo's follow of uid 3 first, so the later first click follows rather than
		// unfollows.
		QuanTest.api("demo", "ac=user&do=follow_cancel&to_uid=3");
		TestUtil.login("demo", "demo123");
		QuanDeatilActivity act = open(id);
		QuanDetailFragment f = detail(act);
		List<QuanReplyItem> replies = f.listModel.mQuanList.getQuanReplys();
		ListView lv = f.listView;
		// Position 0 is the post header; replies start at position 1.
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals("detail", ((TextView) header.findViewById(R.id.content_tv)).getText().toString());
		assertEquals(10, replies.size());
		assertEquals("r11", replies.get(0).getContent());
		f.onLoad();
		TestUtil.waitFor(() -> replies.size() == 12);
		assertEquals("r0", replies.get(11).getContent());
		f.onLoad();
		TestUtil.waitFor(() -> "亲，没有更多信息了".equals(TestUtil.toast()));

		// reply to a reply
		lv.performItemClick(null, 1, 1);
		View bar = act.findViewById(R.id.emoji_keyboard);
		EditText input = (EditText) bar.findViewById(R.id.emoji_titile_input);
		assertEquals("回复:alice", input.getHint().toString());
		input.setText("to alice");
		bar.findViewById(R.id.emoji_title_send).performClick();
		TestUtil.waitFor(() -> replies.size() == 13);
		assertTrue(QuanTest.texts(TestUtil.row(lv, 1)).startsWith("demo | 回复 | alice"));
		JSONObject c = newestReply(id);
		assertEquals("to alice", c.getString("content"));
		assertEquals("demo", c.getString("username"));
		assertEquals("alice", c.getString("tousername"));
		assertEquals("说点什么呢", input.getHint().toString());

		header.findViewById(R.id.zan_btn).performClick();
		TestUtil.waitFor(() -> f.mQuanItem.getZans() != null);
		assertTrue(QuanTest.texts(header.findViewById(R.id.zan_content_lay)).contains("demo"));
		// After a like the liker's name is listed and the button no longer responds.
		assertFalse(header.findViewById(R.id.zan_btn).isClickable());

		act.collectBtn.performClick();
		TestUtil.waitFor(() -> "收藏成功".equals(TestUtil.toast()));
		// The second press on collect, and later on follow, asks for confirmation before
		// cancelling.
		act.collectBtn.performClick();
		confirm();
		TestUtil.waitFor(() -> "取消收藏成功".equals(TestUtil.toast()));

		header.findViewById(R.id.quan_user_atten).performClick();
		TestUtil.waitFor(() -> "关注成功".equals(TestUtil.toast()));
		header.findViewById(R.id.quan_user_atten).performClick();
		confirm();
		TestUtil.waitFor(() -> "取消关注成功".equals(TestUtil.toast()));

		act.findViewById(R.id.right_search_btn).performClick();
		// Sharing goes through a chooser whose wrapped send intent is in EXTRA_INTENT; its text
		// ends with the share path for this post id.
		Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/quan/share.php?id=" + id));
	}

	/** An emoji typed in a reply shows as an image, in the input and in the sent reply. */
	@Test
	public void emojiInAReplyShowsAsImage() throws Exception {
		String id = QuanTest.post("alice", "emoji");
		TestUtil.login("demo", "demo123");
		QuanDeatilActivity act = open(id);
		QuanDetailFragment f = detail(act);
		View bar = act.findViewById(R.id.emoji_keyboard);
		EditText input = (EditText) bar.findViewById(R.id.emoji_titile_input);
		// An empty send is refused with a toast.
		bar.findViewById(R.id.emoji_title_send).performClick();
		assertEquals("请填写回复内容", TestUtil.toast());
		bar.findViewById(R.id.emoji_title_menu).performClick();
		TestUtil.settle(100);
		GridView emojis = QuanTest.first(bar.findViewById(R.id.emoji_pager), GridView.class);
		// Picks the first emoji of the first grid; it enters the input as an ImageSpan and is
		// stored as bracketed text, which the reply row renders as an image again.
		emojis.performItemClick(emojis.getChildAt(0), 0, 0);
		input.append(" 好");
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		bar.findViewById(R.id.emoji_title_send).performClick();
		TestUtil.waitFor(() -> f.listModel.mQuanList.getQuanReplys().size() == 1);
		TextView shown = (TextView) TestUtil.row(f.listView, 1).findViewById(R.id.content_tv);
		assertEquals("[微笑] 好", shown.getText().toString());
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals("", input.getText().toString());
		assertEquals("[微笑] 好", newestReply(id).getString("content"));
	}

	@Test
	public void ownPostAndRepeatedLike() {
		String id = QuanTest.post("demo", "own");
		// alice likes demo's post beforehand; demo sees no like and no follow button on his own
		// post.
		QuanTest.api("alice", "ac=user&do=dignum&tid=" + id);
		TestUtil.login("demo", "demo123");
		ListView own = detail(open(id)).listView;
		View header = TestUtil.row(own, 0);
		assertEquals(View.GONE, header.findViewById(R.id.zan_btn).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.quan_user_atten).getVisibility());
		TestUtil.login("alice", "alice123");
		QuanDetailFragment again = detail(open(id));
		// alice likes a second time; the server refuses, and the post still has one like.
		TestUtil.row(again.listView, 0).findViewById(R.id.zan_btn).performClick();
		TestUtil.waitFor(() -> "您已经赞过了".equals(TestUtil.toast()));
		assertEquals(1, again.mQuanItem.getZans().size());
	}
}
