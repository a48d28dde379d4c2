/*
 * Tests the splash ad and the welcome screen against the live ad endpoint. adFromServer warms the
 * app's HTTP library and reads the ad JSON directly. The tests then let a first LoadActivity fetch
 * the ad and store it: title, src and url in preferences, and the image in AdModel's file. A later
 * screen shows that stored ad, and a tap on it starts WebViewActivity with the ad's url. The
 * RealSleep shadow makes SystemClock.sleep take real time, so the splash stays up long enough for
 * the download to finish.
 */
package cn.melvabex.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.LoadActivity;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.advertisementActivity;
import cn.melvabex.app.model.AdModel;
import cn.melvabex.app.util.PreferencesUtil;

import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** The splash ad (AdFragment on the splash, AdModel) and the welcome screen (advertisementActivity). */
@RunWith(AppTestRunner.class)
@Config(shadows = SplashAdTest.RealSleep.class)
public class SplashAdTest {
	/**
	 * This is the same endpoint the app requests, so the ad read here is the one LoadActivity
	 * stores.
	 */
	private static final String AD = "http://www.classifieds.example/extend/fenleiapp/ad.php?iphone=android";

	/**
	 * Robolectric's SystemClock.sleep returns at once, so the splash would close before any answer
	 * arrives; here it takes its real time, as on a device.
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Catching InterruptedException clears the interrupt flag, so it is set again for
				// the caller.
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.advanceBy(java.time.Duration.ofMillis(millis));
		}
	}

	/**
	 * The server's ad; also makes one request through the app's HTTP library first, since Robolectric
	 * loads its classes slowly the first time (longer than the splash lasts).
	 */
	private static JSONObject adFromServer() {
		// A one-element array lets the anonymous callback set a flag that the waiting lambda can
		// read.
		final boolean[] done = new boolean[1];
		new AQuery(RuntimeEnvironment.getApplication()).ajax(AD, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				done[0] = true;
			}
		});
		// Only completion matters here; the callback's status and result are ignored.
		TestUtil.waitFor(() -> done[0]);
		return Server.json(AD);
	}

	@Test
	public void splashFetchesTheAdShowsItNextTimeAndItsTapOpensTheLink() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// "stop" makes LoadActivity skip the first-run guide and act as the splash.
		PreferencesUtil.saveStr(app, "navigator", "stop");
		final JSONObject ad = adFromServer();
		// This splash downloads the ad. The poll ends when the stored title equals the server's
		// title.
		Robolectric.buildActivity(LoadActivity.class).setup();
		TestUtil.waitFor(() -> ad.getString("title").equals(PreferencesUtil.getStr(app, "ad_title")));
		File file = AdModel.getAdFile(ad.getString("src"));
		// The saved file must hold exactly the bytes of a direct download of src.
		byte[] image = TestUtil.bytes(ad.getString("src"), null, null);
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		assertEquals(ad.getString("src"), PreferencesUtil.getStr(app, "ad_src"));
		assertEquals(ad.getString("url"), PreferencesUtil.getStr(app, "ad_url"));

		// A second splash finds the stored ad and shows it. Heights are compared because both
		// bitmaps decode from the same bytes.
		LoadActivity next = Robolectric.buildActivity(LoadActivity.class).setup().get();
		ImageView shown = (ImageView) next.findViewById(R.id.ad_image);
		assertEquals(BitmapFactory.decodeByteArray(image, 0, image.length).getHeight(),
				((BitmapDrawable) shown.getDrawable()).getBitmap().getHeight());
		// Drains intents started during setup, so the next one read comes from the tap.
		shadowOf(next).getNextStartedActivity();
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN on the image is enough to open the link.
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent web = shadowOf(next).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ad.getString("url"), web.getStringExtra("webUrl"));
	}

	@Test
	public void welcomeScreenShowsTheStoredAdAndItsTapOpensTheLink() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		PreferencesUtil.saveStr(app, "navigator", "stop");
		final JSONObject ad = adFromServer();
		Robolectric.buildActivity(LoadActivity.class).setup();
		TestUtil.waitFor(() -> ad.getString("title").equals(PreferencesUtil.getStr(app, "ad_title")));

		advertisementActivity welcome = Robolectric.buildActivity(advertisementActivity.class, new Intent(app, advertisementActivity.class)).setup().get();
		ImageView shown = (ImageView) welcome.findViewById(R.id.ad_image);
		assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());
		// Here a click, not a touch, opens the link and closes the welcome screen.
		shown.performClick();
		Intent web = shadowOf(welcome).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ad.getString("url"), web.getStringExtra("webUrl"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeScreenBeforeAnyAdIsSavedIgnoresATap() {
		// The welcome screen is reached from settings without any splash run, so no ad is stored.
		SettingsActivity settings = TestUtil.start(SettingsActivity.class);
		settings.findViewById(R.id.setting_welcome_tv).performClick();
		advertisementActivity welcome = TestUtil.next(settings, advertisementActivity.class);
		welcome.findViewById(R.id.ad_image).performClick();
		// The tap starts nothing and the screen stays open.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertFalse(welcome.isFinishing());
	}
}
