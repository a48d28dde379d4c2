/*
 * Settings screen that routes each row tap to a preference toggle, an info or help page, cache
 * clearing, or login and logout. onCreate builds the views, attaches this activity as the click
 * listener for all of them, creates the model whose logout reply arrives in OnMessageResponse, and
 * draws the image switch from the stored SETIMAGE preference. The login button label reflects
 * Global.isLogin at setup time and changes to "登录" once the logout reply arrives.
 */
package cn.melvabex.app;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.CategoryDbHepler;
import cn.melvabex.app.db.ForumHistoryDbHepler;
import cn.melvabex.app.db.JsonHistoryDbHepler;
import cn.melvabex.app.db.ScanHistoryHepler;
import cn.melvabex.app.db.SearchHistoryHepler;
import cn.melvabex.app.model.MyMelvabexModel;
import cn.melvabex.app.util.PreferencesUtil;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyCustomDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.sns.TencentLogin;
import com.lannoria.umeng.UmengUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity2 implements
		View.OnClickListener, BusinessResponse {
	/**
	 * Preference key whose value "0" shows the switch as off; any other value, including none,
	 * shows it on.
	 */
	public static String SETIMAGE = "setting_image_off_on";
	private TextView scan_history_clear_tv; // 清除浏览记录
	private TextView setting_about_melvabex_tv; // 关于
	private TextView setting_app_suggest_tv; // 客户端建议
	private TextView setting_help_tv; // 帮助中心
	private TextView setting_suggest_feedback_tv; // 反馈建议
	private TextView setting_welcome_tv; // 欢迎
	private ImageButton setting_switch_off_on_ibtn; // 开关
	private TextView setting_update_tv; // 检测更新
	private Button btnLoginout;// 退出登录
	private MyMelvabexModel dataModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setTitleText(getString(R.string.action_settings));
		setFinishBtn();

		setupView();
		setListener();
		String switchstr = PreferencesUtil.getStr(this, SETIMAGE);
		dataModel = new MyMelvabexModel(this);
		dataModel.addResponseListener(this);
		if (switchstr != null && switchstr.equals("0")) {
			setting_switch_off_on_ibtn.setImageResource(R.drawable.butn_close);
		} else {
			setting_switch_off_on_ibtn.setImageResource(R.drawable.butn_open);
		}
	}

	private void setupView() {

		this.scan_history_clear_tv = ((TextView) findViewById(R.id.scan_history_clear_tv));
		this.setting_about_melvabex_tv = ((TextView) findViewById(R.id.setting_about_melvabex_tv));
		this.setting_app_suggest_tv = ((TextView) findViewById(R.id.setting_app_suggest_tv));
		this.setting_help_tv = ((TextView) findViewById(R.id.setting_help_tv));
		this.setting_suggest_feedback_tv = ((TextView) findViewById(R.id.setting_suggest_feedback_tv));
		this.setting_welcome_tv = ((TextView) findViewById(R.id.setting_welcome_tv));
		this.setting_update_tv = ((TextView) findViewById(R.id.setting_update_tv));
		this.setting_switch_off_on_ibtn = ((ImageButton) findViewById(R.id.setting_switch_off_on_ibtn));
		this.btnLoginout = ((Button) findViewById(R.id.btnLoginout));
		// The label is set only here and after logout, so it reflects login state as of setup.
		if (Global.isLogin(this)) {
			btnLoginout.setText("退出登录");
		} else {
			btnLoginout.setText("登录");
		}
	}

	private void setListener() {
		this.scan_history_clear_tv.setOnClickListener(this);
		this.setting_about_melvabex_tv.setOnClickListener(this);
		this.setting_app_suggest_tv.setOnClickListener(this);
		this.setting_help_tv.setOnClickListener(this);
		this.setting_suggest_feedback_tv.setOnClickListener(this);
		this.setting_welcome_tv.setOnClickListener(this);
		this.setting_switch_off_on_ibtn.setOnClickListener(this);
		this.setting_update_tv.setOnClickListener(this);
		this.btnLoginout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_switch_off_on_ibtn: {
			String switchStr = PreferencesUtil.getStr(
					getApplicationContext(), SETIMAGE);
			// A stored value other than "1" becomes "1"; "1" or nothing stored becomes "0". With
			// nothing stored, the screen shows open and the first tap writes "0" and shows closed.
			if (switchStr != null && !switchStr.equals("1")) {
				PreferencesUtil.saveStr(this, SETIMAGE, "1");
				setting_switch_off_on_ibtn
						.setImageResource(R.drawable.butn_open);
			} else {
				PreferencesUtil.saveStr(this, SETIMAGE, "0");
				setting_switch_off_on_ibtn
						.setImageResource(R.drawable.butn_close);
			}

			break;
		}
		case R.id.setting_suggest_feedback_tv: {
			// 反馈建议
			UmengUtils.startFeedbackActivity(this);

			break;
		}
		case R.id.setting_update_tv: {
			// 更新
			UmengUtils.forceUpdate(this);

			break;
		}
		case R.id.setting_app_suggest_tv: {
			// 客户端建议
			String url = "http://www.appsite.example/extend/appapi/BBS.html";
			Global.choseDetailActivity(SettingsActivity.this, url, "社区网客户端");
			break;
		}
		case R.id.setting_welcome_tv: {
			// 欢迎
			Intent advertisementIntent = new Intent(this,
					advertisementActivity.class);
			startActivity(advertisementIntent);

			break;
		}
		case R.id.setting_help_tv: {
			// 帮助中心
			WebViewActivity.launch(SettingsActivity.this,
					"http://www.appsite.example/faq/service/help.php", "帮助中心");
			break;
		}
		case R.id.setting_about_melvabex_tv: {
			// 关于
			Intent aboutUsIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutUsIntent);

			break;
		}
		case R.id.scan_history_clear_tv: {
			// 清除浏览记录

			final MyCustomDialog myDialog = new MyCustomDialog(this);

			View.OnClickListener positiveListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					new Thread() {
						public void run() {
							// Both preference strings are emptied on the worker thread before the
							// tables are wiped.
							PreferencesUtil.saveStr(mContext,"Bustling_Forum_Version","");
							PreferencesUtil.saveStr(mContext,"fetchCategoryForumDate","");
							
							// All five helpers share the one opened database, which is closed once
							// after the last delete.
							SQLiteDatabase db=BaseDbHelper.getInstance().openDatabase();
							CategoryDbHepler.getInstance().delete(db);
							ForumHistoryDbHepler.getInstance().delete(db);
							JsonHistoryDbHepler.getInstance().delete(db);
							SearchHistoryHepler.getInstance().delete(db);
							ScanHistoryHepler.getInstance().delete(db);
							BaseDbHelper.getInstance().closeDb();

						}
					}.start();

					
							// Runs right after start(), so "清除成功" appears before the deletes
							// finish; unlike the history screen, this activity stays open.
							showMess("清除成功");
							myDialog.dismiss();

				}
			};

			View.OnClickListener negativeListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			};

			String message = "您确定要清除所有浏览记录吗?";
			myDialog.initDialog(message, "删除", positiveListener, "取消",
					negativeListener);

			// myDialog is never null here; the isFinishing check keeps the dialog from showing on
			// a closing activity.
			if (myDialog != null && !SettingsActivity.this.isFinishing())
				myDialog.show();

			break;
		}
		case R.id.btnLoginout: {// 退出登录
			if (Global.isLogin(this)) {
				// The server logout result is handled in OnMessageResponse, while the TencentLogin
				// logout runs immediately, whatever that reply turns out to be.
				dataModel.doLogout();

				TencentLogin tl = new TencentLogin(this, null);
				tl.logout(this);

			} else {
				// When not logged in, the button opens LoginActivity and closes settings.
				Intent i = new Intent(SettingsActivity.this,
						LoginActivity.class);
				startActivity(i);
				finish();
			}
			break;
		}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Only the logout reply is handled; local user info and login data are cleared whenever a
		// reply with this URL arrives, without checking its status.
		if (url.contains("MyMelvabexModel_doLogout")) {
			CTApplication.getApp().setUserInfo(null);
			Global.setLoginDataNull(this);
			btnLoginout.setText("登录");
			Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
