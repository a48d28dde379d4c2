package cn.melvabex.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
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

/** Job 3: a post with its replies; reply, like, collect, follow and share. */
@RunWith(AppTestRunner.class)
public class QuanDetailTest {

	static QuanDeatilActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuanDeatilActivity.class).putExtra("quanid", id);
		return Robolectric.buildActivity(QuanDeatilActivity.class, intent).setup().get();
	}

	static QuanDetailFragment detail(QuanDeatilActivity act) {
		QuanDetailFragment f = (QuanDetailFragment) act.getSupportFragmentManager().findFragmentById(R.id.id_content);
		TestUtil.waitFor(() -> f.mQuanItem != null);
		return f;
	}

	/** Presses the positive button of the confirmation dialog that is showing. */
	static void confirm() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.positiveButton) != null) {
				shown.get(i).findViewById(R.id.positiveButton).performClick();
				return;
			}
		}
		throw new AssertionError("no dialog to confirm");
	}

	@Test
	public void postWithRepliesReplyLikeCollectFollowShare() throws Exception {
		String id = QuanTest.api("bob", "ac=user&do=postsadd&qid=2&content=" + QuanTest.enc("detail " + System.nanoTime())).optString("msg");
		for (int i = 0; i < 12; i++) {
			QuanTest.api("alice", "ac=user&do=reply&tid=" + id + "&content=r" + i);
		}
		TestUtil.login("demo", "demo123");
		QuanDeatilActivity act = open(id);
		QuanDetailFragment f = detail(act);
		List<QuanReplyItem> replies = f.listModel.mQuanList.getQuanReplys();
		ListView lv = f.listView;
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).getVisibility());
		assertEquals(10, replies.size());
		assertEquals("r11", replies.get(0).getContent());
		f.onLoad();
		TestUtil.waitFor(() -> replies.size() == 12);
		assertEquals("r0", replies.get(11).getContent());
		f.onLoad();
		TestUtil.waitFor(() -> "亲，没有更多信息了".equals(QuanTest.toast()));

		// reply to the post with the emoji keyboard: empty text refused, an emoji shows as an image
		View bar = act.findViewById(R.id.emoji_keyboard);
		EditText input = (EditText) bar.findViewById(R.id.emoji_titile_input);
		bar.findViewById(R.id.emoji_title_send).performClick();
		assertEquals("请填写回复内容", QuanTest.toast());
		bar.findViewById(R.id.emoji_title_menu).performClick();
		TestUtil.settle(100);
		GridView emojis = QuanTest.first(bar.findViewById(R.id.emoji_pager), GridView.class);
		emojis.performItemClick(emojis.getChildAt(0), 0, 0);
		input.append(" 好");
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		bar.findViewById(R.id.emoji_title_send).performClick();
		TestUtil.waitFor(() -> replies.size() == 13);
		TextView shown = (TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.content_tv);
		assertEquals("[微笑] 好", shown.getText().toString());
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals("", input.getText().toString());
		JSONObject c = QuanTest.api("bob", "ac=info&do=postsinfobyid&id=" + id).getJSONObject("msg").getJSONArray("critiques").getJSONObject(0);
		assertEquals("[微笑] 好", c.getString("content"));
		assertEquals("demo", c.getString("username"));

		// reply to a reply
		lv.performItemClick(null, 2, 2);
		assertEquals("回复:alice", input.getHint().toString());
		input.setText("to alice");
		bar.findViewById(R.id.emoji_title_send).performClick();
		TestUtil.waitFor(() -> replies.size() == 14);
		assertTrue(QuanTest.texts(lv.getAdapter().getView(1, null, lv)).startsWith("demo | 回复 | alice"));
		c = QuanTest.api("bob", "ac=info&do=postsinfobyid&id=" + id).getJSONObject("msg").getJSONArray("critiques").getJSONObject(0);
		assertEquals("to alice", c.getString("content"));
		assertEquals("alice", c.getString("tousername"));

		// like
		View header = lv.getAdapter().getView(0, null, lv);
		header.findViewById(R.id.zan_btn).performClick();
		TestUtil.waitFor(() -> f.mQuanItem.getZans() != null && !f.mQuanItem.getZans().isEmpty());
		assertTrue(QuanTest.texts(header.findViewById(R.id.zan_content_lay)).contains("demo"));
		assertFalse(header.findViewById(R.id.zan_btn).isClickable());

		// collect and uncollect
		act.collectBtn.performClick();
		TestUtil.waitFor(() -> f.mQuanItem.getCollect() == 1);
		assertEquals("收藏成功", QuanTest.toast());
		act.collectBtn.performClick();
		confirm();
		TestUtil.waitFor(() -> f.mQuanItem.getCollect() == 0);
		assertEquals("取消收藏成功", QuanTest.toast());

		// follow the author, then unfollow
		boolean followed = f.mQuanItem.getAtten() == 1;
		header.findViewById(R.id.quan_user_atten).performClick();
		if (followed) {
			confirm();
		}
		TestUtil.waitFor(() -> (followed ? "取消关注成功" : "关注成功").equals(QuanTest.toast()));
		header.findViewById(R.id.quan_user_atten).performClick();
		if (!followed) {
			confirm();
		}
		TestUtil.waitFor(() -> (followed ? "关注成功" : "取消关注成功").equals(QuanTest.toast()));

		// share
		act.findViewById(R.id.right_search_btn).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/quan/share.php?id=" + id));
	}
}
