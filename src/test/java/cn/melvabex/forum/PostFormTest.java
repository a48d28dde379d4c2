package cn.melvabex.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.InfoDetailActivity;
import cn.melvabex.app.InfoListsActivity;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.PostFormActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class PostFormTest {

	private static Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static ListView threads(InfoListsActivity list) {
		ListView lv = list.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	@Test
	public void newThreadWithImageThenReply() throws Exception {
		ThreadsTest.wifi();
		String subject = "发帖测试" + System.nanoTime() % 100000;
		InfoListsActivity list = Robolectric.buildActivity(InfoListsActivity.class,
				new Intent().putExtra("fid", "197").putExtra("title", "美食分享")).setup().get();
		// Logged out, the post button asks for a login first.
		list.findViewById(R.id.right_search_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		TestUtil.login("demo", "demo123");
		list.findViewById(R.id.right_search_btn).performClick();
		PostFormActivity form = (PostFormActivity) start(shadowOf(list).getNextStartedActivity());

		// An image picked from the album.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		form.findViewById(R.id.location_img_btn).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<>();
		paths.add(png.getAbsolutePath());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("dataList", paths));

		// Empty content is refused before anything is sent.
		((EditText) form.findViewById(R.id.form_title_et)).setText(subject);
		form.findViewById(R.id.right_search_btn).performClick();
		assertEquals("请填写内容", ThreadsTest.toast());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.form_content_et)).setText("配图一张");
		form.findViewById(R.id.right_search_btn).performClick();
		TestUtil.waitFor(form::isFinishing);
		assertEquals("发帖成功", ThreadsTest.toast());

		// The new thread heads its board's list, and its page holds the uploaded image.
		list = Robolectric.buildActivity(InfoListsActivity.class, new Intent().putExtra("fid", "197").putExtra("title", "美食分享")).setup().get();
		ListView lv = threads(list);
		assertEquals(subject, ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.info_title)).getText().toString());
		shadowOf(lv).performItemClick(0);
		InfoDetailActivity detail = (InfoDetailActivity) start(shadowOf(list).getNextStartedActivity());
		android.webkit.WebView web = detail.findViewById(R.id.detail_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		String page = ThreadsTest.http(url, android.webkit.CookieManager.getInstance().getCookie(url), null);
		assertTrue(page.contains("配图一张") && page.contains("/app2/images/att/"));

		// A reply from the thread's reply bar: no subject, empty content refused.
		detail.findViewById(R.id.reply_lay).performClick();
		form = (PostFormActivity) start(shadowOf(detail).getNextStartedActivity());
		assertEquals(android.view.View.GONE, form.findViewById(R.id.form_title_et).getVisibility());
		((EditText) form.findViewById(R.id.form_content_et)).setText("  ");
		form.findViewById(R.id.right_search_btn).performClick();
		assertEquals("请填写内容", ThreadsTest.toast());
		((EditText) form.findViewById(R.id.form_content_et)).setText("沙发" + subject);
		form.findViewById(R.id.right_search_btn).performClick();
		TestUtil.waitFor(form::isFinishing);
		assertEquals("回复成功", ThreadsTest.toast());
		assertTrue(ThreadsTest.http(url, android.webkit.CookieManager.getInstance().getCookie(url), null).contains("沙发" + subject));
	}
}
