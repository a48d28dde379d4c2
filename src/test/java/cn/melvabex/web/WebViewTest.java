package cn.melvabex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.Global;
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.base.BaseWebViewActivity;
import cn.melvabex.image.ImageTest;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Web pages (WebViewActivity) with the login cookie, needlogin, new windows, the tool bar and the JS bridge. */
@RunWith(AppTestRunner.class)
public class WebViewTest {

	/** Gets (or with a body, posts) a page as the WebView would, with the cookie the app set for its URL. */
	public static String fetch(String url, String... post) {
		// Only the first vararg is used as the body; none means a GET. The cookie is the one
		// CookieManager holds for this exact URL.
		return TestUtil.http(url, CookieManager.getInstance().getCookie(url), post.length > 0 ? post[0] : null);
	}

	static WebViewActivity open(Intent intent) {
		// The network is set before the activity is built, so the page loads during setup.
		TestUtil.wifi();
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void checkinPageFromMeTabGoesThroughLoginWithTheCookie() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("CurrentTab", "4");
		Activity me = Robolectric.buildActivity(MainTabActivity.class, i).setup().get();
		assertEquals("", ((TextView) me.findViewById(R.id.back_btn)).getText().toString()); // 打卡 is on its art, not 返回
		me.findViewById(R.id.back_btn).performClick();
		Intent checkin = shadowOf(me).getNextStartedActivity();
		String url = "http://app.m.portal.example/dk.php?needlogin=1";
		assertEquals(url, checkin.getStringExtra("webUrl"));

		// needlogin=1 while logged out: login first; cancelling it closes the page
		WebViewActivity cancelled = open(checkin);
		// Login is started for a result, and the page stays unloaded until that result comes back.
		Intent toLogin = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals(null, shadowOf(cancelled.webView).getLastLoadedUrl());
		// A cancelled login must finish the page rather than show it without the cookie.
		shadowOf(cancelled).receiveResult(toLogin, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		// logging in reloads the page, which the server then knows by the login cookie
		WebViewActivity web = open(checkin);
		toLogin = shadowOf(web).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.usernameEt)).setText("bob");
		((EditText) login.findViewById(R.id.passwordEt)).setText("bob123");
		login.findViewById(R.id.btnLogin).performClick();
		// Login talks to the server, so the test waits for the activity to finish before reading
		// its result.
		TestUtil.waitFor(login::isFinishing);
		// LoginActivity's own result code is passed on rather than a fixed RESULT_OK, so a failed
		// login fails here.
		shadowOf(web).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
		String cookie = CookieManager.getInstance().getCookie(url);
		// The login cookie carries the user's stored code under f8c3b_winduser, next to
		// app_from=android.
		assertTrue(cookie, cookie.contains("f8c3b_winduser=" + Global.getUserInfoToSharedPF(web, "code")) && cookie.contains("app_from=android"));
		String page = fetch(url);
		assertTrue(page, page.contains("连续打卡") && page.contains("今天已打卡"));
	}

	@Test
	public void toolBarLinksAndNewWindows() throws Exception {
		String item = "http://app3.m.portal.example/item.php?id=1", list = "http://app3.m.portal.example/list.php?cid=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webUrl", item)
				.putExtra("webTitle", "信息").putExtra("isShowTools", true);
		WebViewActivity web = open(intent);
		WebView wv = web.webView;
		assertEquals(View.VISIBLE, web.findViewById(R.id.webview_tools_lay).getVisibility());
		assertEquals(item, shadowOf(wv).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(item), CookieManager.getInstance().getCookie(item).contains("app_from=android"));
		assertEquals("信息", ((TextView) web.findViewById(R.id.title_label)).getText().toString());

		// a link loads in place, sending the page it came from as Referer
		shadowOf(wv).pushEntryToHistory(item);
		// true means the app loaded the URL itself rather than leaving it to the WebView.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, list));
		assertEquals(list, shadowOf(wv).getLastLoadedUrl());
		// The Referer is the history entry pushed just before.
		assertEquals(item, shadowOf(wv).getLastAdditionalHttpHeaders().get("Referer"));
		shadowOf(wv).pushEntryToHistory(list);

		web.findViewById(R.id.web_back).performClick();
		assertEquals(item, wv.getUrl());
		web.findViewById(R.id.goForward).performClick();
		assertEquals(list, wv.getUrl());
		web.findViewById(R.id.reload).performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());

		// openNewWindow=1 opens a new screen and leaves this one as it is
		String form = "http://app3.m.portal.example/submit.php?openNewWindow=1&needlogin=1";
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, form);
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(form, next.getStringExtra("webUrl"));
		// The current page is still the list, so the new window did not replace it.
		assertEquals(list, shadowOf(wv).getLastLoadedUrl());
	}

	/** Calls the page's bridge as a device's WebView does, on a thread of its own, then runs the main looper. */
	private static Object js(WebViewActivity web, String name, Object... args) throws Exception {
		// The bridge is looked up by the name the pages call, "jsCalljava".
		Object bridge = shadowOf(web.webView).getJavascriptInterface("jsCalljava");
		// The first declared method with the name is used; overloads are not told apart.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				// Slot 0 holds the result and slot 1 a throwable, carried back from the other
				// thread.
				Object[] out = new Object[2];
				// A device calls the bridge off the main thread, so any UI work the bridge does
				// must hand itself over to the main looper to pass.
				Thread t = new Thread(() -> {
					try {
						out[0] = m.invoke(bridge, args);
					} catch (Throwable e) {
						out[1] = e;
					}
				});
				t.start();
				t.join();
				if (out[1] != null) {
					throw new AssertionError(name + " on the bridge thread", (Throwable) out[1]);
				}
				// Runs whatever the bridge posted to the main thread before the caller checks the
				// screen.
				ShadowLooper.idleMainLooper();
				return out[0];
			}
		}
		// No bridge method has that name.
		throw new AssertionError(name);
	}

	/** Tells the app a page has started in its WebView, as a device's WebView does for each page. */
	private static void started(WebViewActivity web, String url) {
		// The bridge judges callers by the last page started, as the host test below relies on.
		shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, url, null);
	}

	@Test
	public void pageCallsTheAppThroughJsCalljava() throws Exception {
		String item = "http://app3.m.portal.example/item.php?id=1";
		WebViewActivity web = open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webUrl", item));
		// Without this the bridge would not know the current page is the app's.
		started(web, item);
		String page = fetch(item);
		// The arguments are taken from the live page, so the test follows the server's data.
		Matcher call = Pattern.compile("jsCalljava.callPhone\\('([^']+)'\\)").matcher(page);
		Matcher show = Pattern.compile("jsCalljava.showImages\\('([^']+)',(\\d+)\\)").matcher(page);
		assertTrue(page, call.find() && show.find());

		// callPhone asks first, then dials
		js(web, "callPhone", call.group(1));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您要拨打" + call.group(1) + "吗?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.positiveButton).performClick();
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + call.group(1), dial.getDataString());

		// getPhone gives the phone's own number without the +86
		TelephonyManager tm = (TelephonyManager) web.getSystemService(Context.TELEPHONY_SERVICE);
		// "+8613912345678" should come back as "13912345678".
		shadowOf(tm).setLine1Number("+8613912345678");
		assertEquals("13912345678", js(web, "getPhone"));

		// showImages opens the picture viewer at the tapped picture
		js(web, "showImages", show.group(1) + "_-_" + show.group(1), 1);
		Intent pics = shadowOf(web).getNextStartedActivity();
		assertEquals(ImageViewPagerActivity.class.getName(), pics.getComponent().getClassName());
		assertEquals(Arrays.asList(show.group(1), show.group(1)), pics.getStringArrayListExtra("Images"));
		assertEquals(1, pics.getIntExtra("position", 0));

		// share needs a text and a link
		js(web, "share", "标题", "", "", item);
		// An empty text ends in this toast and no chooser.
		assertEquals("获取分享信息失败", TestUtil.toast());
		js(web, "share", "标题", "好东西", "", item);
		// Gives the share time to start the chooser before it is read.
		TestUtil.settle(50);
		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is the text, a space, and the link.
		assertEquals("好东西 " + item, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// newWindow opens a new screen, closeWindow closes this one
		js(web, "newWindow", "http://app3.m.portal.example/list.php?cid=2");
		assertEquals("http://app3.m.portal.example/list.php?cid=2", shadowOf(web).getNextStartedActivity().getStringExtra("webUrl"));
		js(web, "closeWindow");
		assertTrue(web.isFinishing());
	}

	@Test
	public void pagesOfOtherHostsGetNoPhoneThroughTheBridge() throws Exception {
		String item = "http://app3.m.portal.example/item.php?id=1", other = "http://www.other-host.test/page.html";
		WebViewActivity web = open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webUrl", item));
		shadowOf((TelephonyManager) web.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613912345678");

		// a link on the app's page leads to another host's page, which gets neither the app's cookies, the number nor a call
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, other);
		// A host outside the app's gets no cookie from the app.
		assertNull(CookieManager.getInstance().getCookie(other));
		started(web, other);
		// Refused calls give an empty string, not null.
		assertEquals("", js(web, "getPhone"));
		js(web, "callPhone", "13800000000");
		assertNull(ShadowDialog.getLatestDialog());
		// No dialog and no started activity: the call was dropped entirely.
		assertNull(shadowOf(web).getNextStartedActivity());

		// once the app's page is shown again, the bridge serves it again
		started(web, item);
		// The gate follows the last started page, so returning to the app's host restores access.
		assertEquals("13912345678", js(web, "getPhone"));
	}

	@Test
	public void pagePromptIsAnsweredByTheAppsDialogAlone() throws Exception {
		String item = "http://app3.m.portal.example/item.php?id=1";
		WebViewActivity web = open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("webUrl", item));
		int[] answers = { 0 };
		// The listener counts answers, so a prompt answered twice or never shows in the count.
		JsPromptResult result = new JsPromptResult(r -> answers[0]++);
		// true: the app shows the prompt itself, so the WebView shows no prompt of its own
		assertTrue(shadowOf(web.webView).getWebChromeClient().onJsPrompt(web.webView, item, "您的名字", "小明", result));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(1, answers[0]);
		// Confirming without editing gives back the default value.
		assertEquals("小明", result.getStringResult());
	}

	/** A screen built on BaseWebViewActivity and its chrome client. */
	private static BaseWebViewActivity.MyWebChromeClient baseChrome() {
		// MyWebChromeClient is an inner class, so it needs a built activity as its outer instance.
		return Robolectric.buildActivity(BaseWebViewActivity.class).setup().get().new MyWebChromeClient();
	}

	@Test
	public void baseWebConfirmIsAnswered() {
		JsResult result = new JsResult(r -> { });
		// the message is only shown, so the page's confirm() is answered "no" and its script goes on
		assertTrue(baseChrome().onJsConfirm(null, "http://app3.m.portal.example/item.php?id=1", "确定删除吗?", result));
		assertTrue(shadowOf(result).wasCancelled());
	}

	@Test
	public void baseWebFileInputIsAnsweredWhenNoPictureIsChosen() {
		BaseWebViewActivity.MyWebChromeClient chrome = baseChrome();
		List<Uri> got = new ArrayList<>();
		// the choice of camera or album is closed with back
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chrome.openFileChooser(got::add, "image/*");
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		// Back must answer the page's callback exactly once, with null, or the page's file input
		// stays waiting.
		assertEquals(Arrays.asList((Uri) null), got);
		// no storage card: the choice can't open, and the page hears so at once
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		chrome.openFileChooser(got::add, "image/*");
		// No second dialog is dismissed here; the null comes straight from openFileChooser.
		assertEquals(Arrays.asList(null, null), got);
	}

	/** The device's media store, which the system asks to scan a camera intent's file as the camera starts. */
	public static class Media extends ImageTest.Photos {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever is asked, this answers with a fixed row of the external images table.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
			return out;
		}
	}

	@Test
	public void baseWebCancelledCameraGivesThePageNoFile() {
		// Registered under the media authority, so the app's calls to the media store reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		BaseWebViewActivity base = Robolectric.buildActivity(BaseWebViewActivity.class).setup().get();
		List<Uri> got = new ArrayList<>();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		base.new MyWebChromeClient().openFileChooser(got::add, "image/*");
		// Item 0 of the choice is the camera, as the next assertion checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(base).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(base).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList((Uri) null), got);
		// A cancelled camera leaves no row inserted in the media store.
		assertTrue(shadowOf(base.getContentResolver()).getInsertStatements().isEmpty());
	}
}
