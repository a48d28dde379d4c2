package cn.melvabex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.AboutUsActivity;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.advertisementActivity;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.ScanHistoryHepler;
import cn.melvabex.app.util.PreferencesUtil;
import cn.melvabex.web.WebViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the settings screen and the about screen. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void settingsItems() throws Exception {
		SettingsActivity s = TestUtil.start(SettingsActivity.class);
		// the switch: list pictures on at first, a tap turns them off, another on
		ImageButton sw = (ImageButton) s.findViewById(R.id.setting_switch_off_on_ibtn);
		assertEquals(R.drawable.butn_open, shadowOf(sw.getDrawable()).getCreatedFromResId());
		sw.performClick();
		assertEquals("0", PreferencesUtil.getStr(s, SettingsActivity.SETIMAGE));
		assertEquals(R.drawable.butn_close, shadowOf(sw.getDrawable()).getCreatedFromResId());
		sw.performClick();
		assertEquals("1", PreferencesUtil.getStr(s, SettingsActivity.SETIMAGE));
		assertEquals(R.drawable.butn_open, shadowOf(sw.getDrawable()).getCreatedFromResId());

		// help and the app page are server pages
		s.findViewById(R.id.setting_help_tv).performClick();
		Intent help = next(s);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(WebViewTest.fetch(help.getStringExtra("webUrl")).contains("<title>帮助与反馈</title>"));
		s.findViewById(R.id.setting_app_suggest_tv).performClick();
		Intent app = next(s);
		assertEquals(WebViewActivity.class.getName(), app.getComponent().getClassName());
		assertTrue(WebViewTest.fetch(app.getStringExtra("webUrl")).contains("客户端"));
		// feedback goes to mail, the update check answers at once
		s.findViewById(R.id.setting_suggest_feedback_tv).performClick();
		Intent mail = next(s).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		s.findViewById(R.id.setting_update_tv).performClick();
		assertEquals("暂无可用更新", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.setting_welcome_tv).performClick();
		assertEquals(advertisementActivity.class.getName(), next(s).getComponent().getClassName());
		s.findViewById(R.id.setting_about_melvabex_tv).performClick();
		assertEquals(AboutUsActivity.class.getName(), next(s).getComponent().getClassName());
	}

	@Test
	public void clearingTheScanHistoryAsksFirst() {
		SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
		ScanHistoryHepler.getInstance().save(db, "7", "看过的帖子");
		int kept = ScanHistoryHepler.getInstance().query(db).size();
		SettingsActivity s = TestUtil.start(SettingsActivity.class);
		s.findViewById(R.id.scan_history_clear_tv).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.negativeButton).performClick();
		assertEquals(kept, ScanHistoryHepler.getInstance().query(db).size());
		s.findViewById(R.id.scan_history_clear_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		TestUtil.waitFor(() -> ScanHistoryHepler.getInstance().query(BaseDbHelper.getInstance().openDatabase()).isEmpty());
		assertEquals("清除成功", TestUtil.toast());
	}

	@Test
	public void aboutShowsVersionCallsAndOpensWeibo() {
		AboutUsActivity about = TestUtil.start(AboutUsActivity.class);
		assertEquals("Melvabex V1.0", ((TextView) about.findViewById(R.id.version_show_tv)).getText().toString());
		about.findViewById(R.id.phone_btn).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您要拨打4000000000吗?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.positiveButton).performClick();
		Intent dial = next(about);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		about.findViewById(R.id.sina_btn).performClick();
		Intent weibo = next(about);
		assertEquals(WebViewActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals("http://weibo.com/example", weibo.getStringExtra("webUrl"));
	}
}
