/*
 * Clicks through the settings and about screens under Robolectric and checks the intents they
 * start, which next() pops in the order the clicks happened. The settings test also checks that
 * the list-pictures switch writes "0" or "1" to the preferences and swaps its drawable; the about
 * test checks the version text, the call confirmation dialog and the weibo page.
 */
package cn.melvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.AboutUsActivity;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.advertisementActivity;
import cn.melvabex.app.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen and the about screen. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	/**
	 * Pops the most recently started intent; each call consumes one, so every click is checked
	 * before the next.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void settingsItems() throws Exception {
		SettingsActivity s = TestUtil.start(SettingsActivity.class);
		// the switch: list pictures on at first, a tap turns them off, another on
		ImageButton sw = (ImageButton) s.findViewById(R.id.setting_switch_off_on_ibtn);
		// The drawable is identified by the resource id it was created from.
		assertEquals(R.drawable.butn_open, shadowOf(sw.getDrawable()).getCreatedFromResId());
		sw.performClick();
		// The switch stores its state as the string "0" or "1" under SETIMAGE.
		assertEquals("0", PreferencesUtil.getStr(s, SettingsActivity.SETIMAGE));
		assertEquals(R.drawable.butn_close, shadowOf(sw.getDrawable()).getCreatedFromResId());
		sw.performClick();
		assertEquals("1", PreferencesUtil.getStr(s, SettingsActivity.SETIMAGE));
		assertEquals(R.drawable.butn_open, shadowOf(sw.getDrawable()).getCreatedFromResId());

		// help and the app page are server pages
		s.findViewById(R.id.setting_help_tv).performClick();
		Intent help = next(s);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("http://www.appsite.example/faq/service/help.php", help.getStringExtra("webUrl"));
		s.findViewById(R.id.setting_app_suggest_tv).performClick();
		Intent app = next(s);
		assertEquals(WebViewActivity.class.getName(), app.getComponent().getClassName());
		assertEquals("http://www.appsite.example/extend/appapi/BBS.html", app.getStringExtra("webUrl"));
		s.findViewById(R.id.setting_welcome_tv).performClick();
		assertEquals(advertisementActivity.class.getName(), next(s).getComponent().getClassName());
		s.findViewById(R.id.setting_about_melvabex_tv).performClick();
		assertEquals(AboutUsActivity.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionCallsAndOpensWeibo() {
		AboutUsActivity about = TestUtil.start(AboutUsActivity.class);
		assertEquals("Melvabex V1.0", ((TextView) about.findViewById(R.id.version_show_tv)).getText().toString());
		about.findViewById(R.id.phone_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog names the number; confirming it starts ACTION_CALL with a "tel:" URI for that
		// number.
		assertEquals("您要拨打4000000000吗?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.positiveButton).performClick();
		Intent dial = next(about);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// The weibo button opens the page inside WebViewActivity rather than in an outside app.
		about.findViewById(R.id.sina_btn).performClick();
		Intent weibo = next(about);
		assertEquals(WebViewActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("http://weibo.com/example", weibo.getStringExtra("webUrl"));
	}
}
