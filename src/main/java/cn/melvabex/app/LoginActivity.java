/*
 * Presents a login screen that signs a user in with a typed username and password or through QQ,
 * and can replay saved credentials three seconds after opening. Requests go through LoginModel,
 * and each server reply comes back to OnMessageResponse, which branches on the request URL. A
 * successful login stores the user through Global, registers a push id unless one is already
 * saved, and closes the screen. A QQ callback reply either chains a second QQ login request or
 * hands off to registration. Saved accounts are read from the database on a background thread and
 * posted to the UI handler, which builds the account-switch panel.
 */
package cn.melvabex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.UserDbHepler;
import cn.melvabex.app.model.LoginModel;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.GetDisplaySize;
import cn.melvabex.app.util.PreferencesUtil;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.lannoria.sns.TencentLogin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面 LoginActivity
 */
public class LoginActivity extends BaseActivity2 implements BusinessResponse {

	/**
	 * Sends every login request; because this activity registers itself as the listener, each
	 * reply arrives in OnMessageResponse.
	 */
	private LoginModel dataModel;
	public EditText etUsername;
	public EditText etPassword;
	public Button loginBtn;
	/**
	 * Set by login() or autoLogin() before a request is sent, because the applogin reply branch
	 * passes strPassword into UserInfo.fromJson as the password to keep.
	 */
	public String strUsername;
	public String strPassword;
	// 是否自动登录
	private CheckBox mAsutoLoginCheckBox;
	private ImageView changeaccount_btn;
	private LinearLayout mChangeAccountLinear;
	/**
	 * Saved accounts, replaced by each background database read and consumed by
	 * showChangeAccountLinear.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	/**
	 * Mirrors the checkbox and the "isAutoLogin" preference; the delayed runnable checks it again,
	 * so unticking the box within the three seconds stops the pending login.
	 */
	private boolean autoLogin = false;
	/**
	 * When true, the caller expects a result: RESULT_OK on login success, RESULT_CANCELED on back
	 * or the finish button.
	 */
	private boolean haveResult = false;
	/**
	 * False skips both prefilling the fields and the delayed automatic login.
	 */
	private boolean checkAutoLogin = true;
	private TextView mForgetPass;
	/**
	 * QQ profile fields filled in the QQ onComplete callback and later forwarded to
	 * RegisterActivity when the server has no linked account.
	 */
	private Map<String, String> qq_login_user_info;
	/**
	 * Credentials returned by the QQ callback reply; qqpassword is copied into the user saved in
	 * the qq_login.php branch.
	 */
	private String userName, qqpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Both extras are optional; the defaults give no result reporting and auto-login checking
		// on.
		haveResult = getIntent().getBooleanExtra("haveResult", false);
		checkAutoLogin = getIntent().getBooleanExtra("checkAutoLogin", true);//是否检查自动登陆
		
		setTitleText(getString(R.string.title_activity_login));
		
		setFinishBtn();
		// The right title button opens registration without expecting a result.
		setRightBtn2(R.drawable.normarl_btn_selector_bg, "注册", rightOnClick);
		
		loginBtn = (Button) findViewById(R.id.btnLogin);
		etUsername = (EditText) findViewById(R.id.usernameEt);
		etPassword = (EditText) findViewById(R.id.passwordEt);
		mAsutoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheck);
		mForgetPass = (TextView) findViewById(R.id.forgetPass);
		changeaccount_btn = (ImageView) findViewById(R.id.changeaccount_btn);
		mChangeAccountLinear = (LinearLayout) findViewById(R.id.changeaccount_lay);

		bindBtnListener();

		dataModel = new LoginModel(this);
		// Registration must happen before any request, including the delayed auto login, or its
		// reply would not reach this activity.
		dataModel.addResponseListener(this);//添加接收服务器返回的数据的接口

		qq_login_user_info = new HashMap<String, String>();
		
		if (checkAutoLogin) {
			autoLogin = PreferencesUtil.getBool(this.mContext, "isAutoLogin");//是否自动登陆
			// 获取自动登录数据
			final UserInfo user = Global.getUserInfoForAutoLogin(this);
			if (user != null) {
				// Only "normal" accounts are prefilled, and the password is filled only when
				// auto-login is enabled.
				if (user.loginType != null && user.loginType.equals("normal")) {
					etUsername.setText(user.username);
					// Puts the caret at the end of the prefilled text.
					etUsername.setSelection(etUsername.getText() == null ? 0 : etUsername.getText().toString().length());
					if (autoLogin) {
						etPassword.setText(user.userpassword);
						etPassword.setSelection(etPassword.getText() == null ? 0 : etPassword.getText().toString().length());
					}
				}
			}

			if (autoLogin) {
				mAsutoLoginCheckBox.setChecked(true);
				if (user != null) {
					// The timer starts only when both username and password are non-empty,
					// matching the check autoLogin repeats.
					if (user.username != null && !user.username.equals("") && user.userpassword != null && !user.userpassword.equals("")) {
						showMess("三秒后自动登录");
						// A Handler created here posts to the main thread, so autoLogin runs on
						// the UI thread after 3000 ms.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (autoLogin) {
									autoLogin(user);
								}

							}
						}, 3000);

					}
				}
			} else {
				mAsutoLoginCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Routes by loginType: "normal" calls doLogin and "qq" calls doBackQQLogin, both with "normal"
	 * as the third argument; any other type, or an empty field, sends nothing. Without network,
	 * only a toast is shown.
	 */
	public void autoLogin(UserInfo user) {
		if (user != null) {
			if (user.username != null && !user.username.equals("") && user.userpassword != null && !user.userpassword.equals("")) {
				String loginType = user.loginType;
				// Kept so the applogin reply can store the same password.
				strPassword = user.userpassword;
				// 处理普通登录情况
				if (loginType != null && loginType.equals("normal")) {
					if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
						dataModel.doLogin(user.username, user.userpassword, "normal");
					} else {
						Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦", Toast.LENGTH_SHORT).show();
					}
				}
				// 处理QQ登录情况
				else if (loginType != null && loginType.equals("qq")) {
					if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
						dataModel.doBackQQLogin(user.username, user.userpassword, "normal");
					} else {
						Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		// Default preferences hold the push "user_id" and the "save_user" flag used below.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// 处理普通用户登录情况
		if (url.contains("applogin")) {
			if (jo.optString("status").equals("LoginSuccess")) {// 登录成功
				UserInfo user = new UserInfo();
				user.fromJson(jo, strPassword);
				user.loginType = "normal";
				Global.getInstance().setLoginData(this, user);

				try {
					// getString throws if "uid" is missing; the catch then skips push registration
					// but the login still completes.
					String puid = jo.getString("uid");
					String pid = sp.getString("user_id", "");
					boolean save_user = sp.getBoolean("save_user", false);
					// The push id is sent only while "save_user" is false.
					if (!save_user) {
						dataModel.doSavePushId(pid, puid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Falls back to the default success text when the server message is empty.
				dataModel.showQiandao(jo, TextUtils.isEmpty(jo.optString("message")) ? "登录成功" : jo.optString("message"));

				if (haveResult) {
					setResult(Activity.RESULT_OK);
				}
				// Finishes on success whether or not a result was requested.
				finish();

			} else {
				Toast.makeText(getApplicationContext(), jo.optString("message"), Toast.LENGTH_LONG).show();
			}
		}
		// 处理QQ用户登录情况
		else if (url.contains("oauth/qq_callback.php?app=1")) {

			// State "1" yields a username and password, which are sent with doBackQQLogin; that
			// reply lands in the qq_login.php branch.
			if (jo.optString("state").equals("1")) {
				userName = jo.optString("username");
				qqpassword = jo.optString("password");
				if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
					dataModel.doBackQQLogin(userName, qqpassword, "login");
				} else {
					Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any other state opens registration, carrying the QQ profile gathered in
				// onComplete and loginType "qq".
				Intent regist_intent = new Intent(this, RegisterActivity.class);
				regist_intent.putExtra("username", qq_login_user_info.get("username"));
				regist_intent.putExtra("gender", qq_login_user_info.get("gender"));
				regist_intent.putExtra("openid", qq_login_user_info.get("openid"));
				regist_intent.putExtra("access_token", qq_login_user_info.get("access_token"));
				regist_intent.putExtra("loginType", "qq");
				startActivity(regist_intent);
				finish();
			}

		}
		// 该QQ用户已注册
		else if (url.contains("qq_login.php")) {
			if (jo.optString("status").equals("LoginSuccess")) {// 登录成功
				UserInfo user = new UserInfo();
				// This fromJson call gets no password, so the stored password is taken from
				// qqpassword set by the callback branch.
				user.fromJson(jo);
				user.userpassword = qqpassword;

				user.loginType = "qq";
				Global.getInstance().setLoginData(this, user);

				// 添加推送
				try {
					String puid = jo.getString("uid");
					String pid = sp.getString("user_id", "");
					boolean save_user = sp.getBoolean("save_user", false);
					if (!save_user) {
						dataModel.doSavePushId(pid, puid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				dataModel.showQiandao(jo, TextUtils.isEmpty(jo.optString("message")) ? "登录成功" : jo.optString("message"));

				if (haveResult) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			} else {
				// On failure the screen stays open and shows the server message.
				showMess(jo.optString("message"));
			}
		}
	}

	/**
	 * 按钮监听
	 */
	public void bindBtnListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		changeaccount_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The database is read off the UI thread; message 0x1042 sends the result to
				// myHandleMessage, which calls showChangeAccountLinear on the UI thread.
				new Thread(){
					@Override
					public void run() {
						SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
						list = UserDbHepler.getInstance().select(db);
						BaseDbHelper.getInstance().closeDb();
						Message mess = new Message();
						mess.what = 0x1042;
						mHandler.sendMessage(mess);
					};
				}.start();
				
			}
		});
		// QQ登录
		LinearLayout qq_login_layout = (LinearLayout) findViewById(R.id.qq_login_layout);
		qq_login_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TencentLogin tl = new TencentLogin(LoginActivity.this, new IUiListener() {
					@Override
					public void onError(UiError arg0) {}

					@Override
					public void onComplete(Object arg0) {
						// The callback object is cast to a JSON profile.
						JSONObject response = (JSONObject) arg0;
						try {
							response.optInt("ret");
							qq_login_user_info.put("openid", TencentLogin.mTencent.getOpenId());
							qq_login_user_info.put("access_token", TencentLogin.mTencent.getAccessToken());
							qq_login_user_info.put("username", response.optString("nickname"));
							// getString throws when "gender" is absent, and the remaining puts are
							// then skipped; the URL is still built and sent.
							qq_login_user_info.put("gender", response.getString("gender"));
							qq_login_user_info.put("icon", response.getString("gender"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						String qqLogin_url = "https://www.app-site.example/outsite/qq/oauth/qq_callback.php?app=1";

						// 对传递的来的name转码
						String nickName = "";
						try {
							// The nickname is URL-encoded as UTF-8; if encoding fails it stays
							// empty.
							nickName = URLEncoder.encode(response.optString("nickname"), "UTF-8");
						} catch (Exception e) {}
						qqLogin_url += "&openid=" + qq_login_user_info.get("openid") + "&access_token=" + qq_login_user_info.get("access_token") + "&username=" + nickName;

						String gender = response.optString("gender");
						// An absent gender is sent as -1; if encoding throws, the gender parameter
						// is left out.
						if (gender != null && !gender.equals("")) {
							try {
								gender = URLEncoder.encode(gender, "UTF-8");
								qqLogin_url += "&gender=" + gender;
							} catch (Exception e) {}
						} else {
							qqLogin_url += "&gender=-1";
						}
						// The avatar URL is appended without encoding, or -1 when absent.
						String figureurl_qq_2 = response.optString("figureurl_qq_2");
						if (figureurl_qq_2 != null && !figureurl_qq_2.equals("")) {
							qqLogin_url += "&icon=" + figureurl_qq_2;
						} else {
							qqLogin_url += "&icon=-1";
						}

						if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
							dataModel.doQQLogin(qqLogin_url);
						} else {
							Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onCancel() {}
				});
				tl.login();
			}
		});
		// 自动登录事件监听
		mAsutoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Keeps the field and the preference in step with the checkbox for the next
				// launch.
				autoLogin = isChecked;
				PreferencesUtil.saveBool(LoginActivity.this.mContext, "isAutoLogin", isChecked);
			}
		});
		// 忘记密码
		mForgetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Global.choseDetailActivity(LoginActivity.this, "http://m.app-site.example/sendpwd.php", "找回密码");
			}
		});
	}

	// 登录
	private void login() {
		// Input is trimmed, so a password of only spaces counts as empty.
		strUsername = etUsername.getText().toString().trim();
		strPassword = etPassword.getText().toString().trim();
		if (strUsername.length() <= 0) {
			Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
		} else {
			if (strPassword.length() <= 0) {
				Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
					// Uses "login" as the third argument, unlike "normal" in autoLogin.
					dataModel.doLogin(strUsername, strPassword, "login");
				} else {
					Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	@Override
	public void myHandleMessage(Message mes) {
		switch (mes.what) {
		case 0x1042:
			showChangeAccountLinear();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the panel: rows are always removed first, then rebuilt only if the panel was hidden.
	 * For example, after a deletion the posted message finds the panel visible, so the panel
	 * closes instead of redrawing.
	 */
	private void showChangeAccountLinear() {
		mChangeAccountLinear.removeAllViews();

		if (list != null && list.size() > 0) {
			if (mChangeAccountLinear.getVisibility() == View.GONE) {
				mChangeAccountLinear.setVisibility(View.VISIBLE);
				changeaccount_btn.setBackgroundResource(R.drawable.changeaccount_shang);
				for (final UserInfo user : list) {
					View userView = View.inflate(this, R.layout.item_list_changeaccount2, null);
					TextView changeaccount_username = (TextView) userView.findViewById(R.id.changeaccount_username);
					ImageView changeaccount_del_iv = (ImageView) userView.findViewById(R.id.changeaccount_del_iv);
					changeaccount_username.setText(user.username);
					// The delete icon is hidden for the account currently held by CTApplication.
					if (user.username.equals(CTApplication.getApp().getUserInfo(this).username)) {
						changeaccount_del_iv.setVisibility(View.GONE);
					} else {
						changeaccount_del_iv.setVisibility(View.VISIBLE);
					}
					changeaccount_del_iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.isEmpty(user.username)) {
								// The row is deleted and the list reread on a background thread,
								// then the same 0x1042 message reruns the toggle.
								new Thread() {
									@Override
									public void run() {
										SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
										UserDbHepler.getInstance().delete(db, user.username);
										BaseDbHelper.getInstance().closeDb();
										list = UserDbHepler.getInstance().select(db);
										BaseDbHelper.getInstance().closeDb();
										Message mess = new Message();
										mess.what = 0x1042;
										mHandler.sendMessage(mess);
									};
								}.start();

							}
						}
					});
					// Tapping a row fills both fields and calls autoLogin, which sends a request
					// only for non-empty credentials of type "normal" or "qq".
					userView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							etUsername.setText(user.username);
							etPassword.setText(user.userpassword);
							autoLogin(user);
							mChangeAccountLinear.setVisibility(View.GONE);
						}
					});

					mChangeAccountLinear.addView(userView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			} else {
				mChangeAccountLinear.setVisibility(View.GONE);
				changeaccount_btn.setBackgroundResource(R.drawable.changeaccount_xia);

			}
		} else {
			// With no saved accounts, a notice is shown and the panel stays hidden.
			showMess("暂无登录账号");
			mChangeAccountLinear.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open account panel; only a second press leaves the screen.
		if(mChangeAccountLinear.getVisibility() == View.VISIBLE) {
			mChangeAccountLinear.setVisibility(View.GONE);
		} else {
			if(haveResult){
				setResult(Activity.RESULT_CANCELED);
			}
			
			super.onBackPressed();
		}
	}
	
	@Override
	public void setFinishBtn() {
		// Replaces the base finish button so it reports RESULT_CANCELED when a result was
		// requested.
		Button finishBtn = (Button) findViewById(R.id.back_btn);
		finishBtn.setVisibility(View.VISIBLE);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(haveResult){
					setResult(Activity.RESULT_CANCELED);
				}
				finish();
			}
		});
	}
	
	View.OnClickListener rightOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
		}
	};
	
}
