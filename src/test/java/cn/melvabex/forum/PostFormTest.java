/*
 * Walks through posting end to end. A board's post button first sends a logged-out user to
 * LoginActivity and only opens PostFormActivity after login. An image handed back from the album
 * picker is attached, and a send with empty content is refused with a toast while the form stays
 * open. A real send finishes the form, after which the new thread is found on the refreshed board
 * and its page is fetched over HTTP to confirm the text and an attachment path. The same form,
 * opened from the thread's reply bar, then posts a reply.
 */
package cn.melvabex.forum;

import static cn.melvabex.TestUtil.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoDetailActivity;
import cn.melvabex.app.InfoListsActivity;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.PostFormActivity;
import cn.melvabex.app.fragment.InfoListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PostFormTest {

	/**
	 * Fills the content and taps the title bar's right button, which acts as send in this form.
	 * The title field is left as the caller set it.
	 */
	private static void send(PostFormActivity form, String content) {
		((EditText) form.findViewById(R.id.form_content_et)).setText(content);
		form.findViewById(R.id.right_search_btn).performClick();
	}

	@Test
	public void newThreadWithImageThenReply() throws Exception {
		TestUtil.wifi();
		String subject = "发帖测试" + Fx.nonce();
		InfoListsActivity list = ThreadsTest.board("197", "美食分享");
		// Logged out, the post button asks for a login first.
		list.findViewById(R.id.right_search_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		TestUtil.login("demo", "demo123");
		list.findViewById(R.id.right_search_btn).performClick();
		PostFormActivity form = TestUtil.next(list, PostFormActivity.class);

		// An image picked from the album.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Writes a real 40x30 PNG so the form has a file it can decode and upload.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		form.findViewById(R.id.location_img_btn).performClick();
		ArrayList<String> paths = new ArrayList<>();
		paths.add(png.getAbsolutePath());
		// Feeds the picker's result back as if the album had returned one path under dataList.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("dataList", paths));
		assertEquals(View.VISIBLE, form.findViewById(R.id.post_form_imagelay).getVisibility());

		// Empty content is refused before anything is sent.
		((EditText) form.findViewById(R.id.form_title_et)).setText(subject);
		send(form, "");
		assertEquals("请填写内容", toast());
		// A refused post keeps the form open.
		assertFalse(form.isFinishing());
		send(form, "配图一张");
		// The form finishing is the sign that the server accepted the post.
		TestUtil.waitFor(form::isFinishing);
		assertEquals("发帖成功", toast());

		// Back on the board, a refresh puts the new thread on top; its page holds the uploaded image.
		InfoListFragment news = (InfoListFragment) list.mBaseViewPagerFragment.getCurrentFragment();
		ListView lv = news.listView;
		// The board loaded before the post was made, so a refresh is needed to fetch the new
		// thread.
		news.onRefresh();
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0 && subject.equals(TestUtil.rows(lv, R.id.info_title).get(0)));
		shadowOf(lv).performItemClick(0);
		InfoDetailActivity detail = TestUtil.next(list, InfoDetailActivity.class);
		String url = shadowOf((WebView) detail.findViewById(R.id.detail_webview)).getLastLoadedUrl();
		// Fetches the WebView's URL over plain HTTP with the cookie the app stored for it, so the
		// page is read as the logged-in user.
		String page = TestUtil.http(url, CookieManager.getInstance().getCookie(url), null);
		assertTrue(page.contains("配图一张") && page.contains("/app2/images/att/"));

		// A reply from the thread's reply bar: no subject, blank content refused.
		detail.findViewById(R.id.reply_lay).performClick();
		form = TestUtil.next(detail, PostFormActivity.class);
		// In reply mode the title field is gone.
		assertEquals(View.GONE, form.findViewById(R.id.form_title_et).getVisibility());
		// Content of only spaces counts as empty and gets the same toast.
		send(form, "  ");
		assertEquals("请填写内容", toast());
		send(form, "沙发" + subject);
		TestUtil.waitFor(form::isFinishing);
		assertEquals("回复成功", toast());
		assertTrue(TestUtil.http(url, CookieManager.getInstance().getCookie(url), null).contains("沙发" + subject));
	}
}
