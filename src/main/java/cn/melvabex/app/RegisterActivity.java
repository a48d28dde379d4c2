/*
 * Registers a new account from a form, then logs in automatically with the same credentials once
 * the server accepts it. onCreate reads optional extras (a prefilled username, a gender, and an
 * openid and access token) through getIntentData, then wires the buttons and two models that both
 * report back to OnMessageResponse. onClick validates the four fields locally and calls the
 * register model only when every check passes and the network is up. OnMessageResponse tells
 * register and login replies apart by URL, chains the login after a successful register, and on
 * login success stores the user, saves a push id, optionally binds the openid, and closes the
 * screen.
 */
package cn.melvabex.app;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.LoginModel;
import cn.melvabex.app.model.RegisterModel;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.GetDisplaySize;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity2 implements
		View.OnClickListener, BusinessResponse {

	private EditText name_edt, passwrod_edt, mail_edt, passwrod_comfirm_edt;

	private Button submit, sex_man, sex_woman;
	private String gender; // 性别
	private RegisterModel dataModel;
	/**
	 * Stays "normal" unless a non-empty openid extra arrives; it is copied onto the stored
	 * UserInfo after login.
	 */
	private String loginType = "normal"; // 登录的方式 qq 普通

	// QQ用户注册相关的登录字段
	private String username;
	/**
	 * openid and access_token come only from the intent and are used only by the bind call after
	 * login.
	 */
	private String openid;
	private String access_token;

	private LoginModel mLoginModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitleText(getString(R.string.title_activity_register));
		setFinishBtn();

		// 获取intent参数
		getIntentData();

		// 实例化控件
		name_edt = (EditText) findViewById(R.id.register_user_name_edt);
		passwrod_edt = (EditText) findViewById(R.id.register_password_edt);
		mail_edt = (EditText) findViewById(R.id.register_mail_edt);
		passwrod_comfirm_edt = (EditText) findViewById(R.id.register_password_comfirm_edt);
		submit = (Button) findViewById(R.id.register_sumbit_btn);
		sex_man = (Button) findViewById(R.id.sex_man);
		sex_woman = (Button) findViewById(R.id.sex_woman);

		// 设置基本信息
		name_edt.setText(username);

		// changeSex needs the button references, so it runs after the lookups; gender is never
		// null here because getIntentData defaults it.
		changeSex(gender);

		// 设置监听
		submit.setOnClickListener(this);
		sex_man.setOnClickListener(this);
		sex_woman.setOnClickListener(this);

		// 初始化数据模型
		dataModel = new RegisterModel(this);
		// Both models register this activity as listener, so every reply from either arrives in
		// OnMessageResponse and must be told apart by URL.
		dataModel.addResponseListener(this);

		mLoginModel = new LoginModel(this);
		mLoginModel.addResponseListener(this);

	}

	/**
	 * 获取参数
	 */
	private void getIntentData() {
		// Either extra may be absent; a null username leaves the name field blank.
		username = getIntent().getStringExtra("username");
		gender = getIntent().getStringExtra("gender");

		// A missing gender defaults to "男", which changeSex shows as the man button selected.
		if (gender == null) {
			gender = "男";
		}

		openid = getIntent().getStringExtra("openid");
		access_token = getIntent().getStringExtra("access_token");

		// Only a non-empty openid switches the login type; an empty string keeps "normal".
		if (!TextUtils.isEmpty(openid))
			loginType = "qq";
	}

	/**
	 * 切换性别
	 * 
	 * @param sex
	 */
	private void changeSex(String sex) {
		// Highlights the chosen button with a blue background and white text and the other with
		// the reverse; any value other than null or "男", such as "女", selects the woman button.
		if (sex == null || sex.equals("男")) {
			sex_woman.setBackgroundColor(getResources().getColor(R.color.white));
			sex_man.setBackgroundColor(getResources().getColor(R.color.blue));
			sex_man.setTextColor(getResources().getColor(R.color.white));
			sex_woman.setTextColor(getResources().getColor(R.color.blue));
		} else {
			sex_man.setBackgroundColor(getResources().getColor(R.color.white));
			sex_woman.setBackgroundColor(getResources().getColor(R.color.blue));

			sex_man.setTextColor(getResources().getColor(R.color.blue));
			sex_woman.setTextColor(getResources().getColor(R.color.white));
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// 判断是注册还是登录
		if (url.contains("register")) {
			String temp_username, temp_pwd;
			// Success is the exact status "success"; anything else shows the server's message, or
			// an empty one if the key is missing, since optString returns "".
			if (jo.optString("status").equals("success")) {
				Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT)
						.show();

				// 注册成功后，执行登录操作
				temp_username = name_edt.getText().toString().trim();
				// The login reuses the fields as they are now, trimmed the same way as in onClick.
				temp_pwd = passwrod_edt.getText().toString().trim();
				if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
					// The reply to this call comes back through the "applogin" branch below.
					mLoginModel.doLogin(temp_username, temp_pwd, "login");
				} else {
					Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				showMess(jo.optString("message"));
			}
		} else if (url.contains("applogin")) {
			// The password stored in UserInfo is read from the password field, not from the
			// response.
			if (jo.optString("status").equals("LoginSuccess")) {
				UserInfo user = new UserInfo();
				user.fromJson(jo, passwrod_edt.getText().toString().trim());
				user.loginType = loginType;
				Global.getInstance().setLoginData(this, user);

				// Shows the server message, falling back to "登录成功" when it is empty or missing.
				mLoginModel.showQiandao(
						jo,
						TextUtils.isEmpty(jo.optString("message")) ? "登录成功"
								: jo.optString("message"));

				// 保存推送Id
				try {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(this);
					// getString throws when "uid" is missing; the catch only logs, so the push id
					// save is skipped but the bind and finish below still run.
					String puid = jo.getString("uid");
					String pid = sp.getString("user_id", "");

					// The push id is sent only when "save_user" is false or unset; a missing
					// "user_id" is passed as "".
					boolean save_user = sp.getBoolean("save_user", false);

					if (!save_user) {
						mLoginModel.doSavePushId(pid, puid);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 绑定QQ
				if (username != null) {
					if (GetDisplaySize
							.getNetWorkState(getApplicationContext())) {
						mLoginModel.doQqBind(openid, access_token);
					} else {
						Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦",
								Toast.LENGTH_SHORT).show();
					}
				}

				// finish runs right after the bind request is sent, without waiting for its reply.
				finish();

			} else {
				showMess(jo.optString("message"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex_man:
			// gender is later sent with the register request.
			gender = "男";
			changeSex(gender);
			break;
		case R.id.sex_woman:
			gender = "女";
			changeSex(gender);
			break;
		case R.id.register_sumbit_btn:
			// 获取数据
			String userName = name_edt.getText().toString().trim();
			String passwrod = passwrod_edt.getText().toString().trim();
			String passwrodComfirm = passwrod_comfirm_edt.getText().toString()
					.trim();
			String mail = mail_edt.getText().toString().trim();

			// 判断数据格式
			boolean name_ok, password_ok, passwrod_comfirm_ok, mail_ok;
			// All four checks run even after one fails, so every bad field can be flagged in one
			// message.
			name_ok = checkUserName(userName);
			password_ok = checkPasssword(passwrod);
			passwrod_comfirm_ok = comfirmPassword(passwrod, passwrodComfirm);
			mail_ok = checkmMail(mail);

			boolean isok = name_ok && password_ok && passwrod_comfirm_ok
					&& mail_ok;

			// 判断全部都ok才提交
			if (isok) {
				if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
					dataModel.doRegister(userName, passwrod, passwrodComfirm,
							mail, gender);
				} else {
					Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦",
							Toast.LENGTH_SHORT).show();
				}

			} else { // 提示信息的格式不正确
				// Builds one message from each failed check, e.g. a 2-character name plus a
				// mismatched confirmation gives "用户名格式 两次填写的密码不一致错误！"; focus ends on the last
				// failed field because each requestFocus overrides the one before.
				String result = "";
				if (!name_ok) {
					result += "用户名格式";
					name_edt.setTextColor(Color.RED);
					name_edt.requestFocus();
				}
				if (!password_ok) {
					result += " 密码格式";
					passwrod_edt.setTextColor(Color.RED);
					passwrod_edt.requestFocus();
				}
				if (!passwrod_comfirm_ok) {
					result += " 两次填写的密码不一致";
					passwrod_comfirm_edt.setTextColor(Color.RED);
					passwrod_comfirm_edt.requestFocus();
				}
				if (!mail_ok) {
					result += "邮箱格式";
					mail_edt.setTextColor(Color.RED);
					mail_edt.requestFocus();
				}

				result += "错误！";

				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();

			}

			break;

		default:
			break;
		}
	}

	/**
	 * 检查用户名
	 * 
	 * @param name
	 */
	public static boolean checkUserName(String name) {
		// Length counts UTF-16 chars, inclusive 3 to 15: "abc" passes, a 16-character name fails.
		int length = name.length();

		return ((length >= 3 && length <= 15) ? true : false);
	}

	/**
	 * 检查密码
	 * 
	 * @param passwrod
	 */
	public static boolean checkPasssword(String passwrod) {
		int length = passwrod.length();

		// Inclusive 6 to 16 characters: "12345" fails, "123456" passes.
		return ((length >= 6 && length <= 16) ? true : false);
	}

	/**
	 * 检查确认密码
	 * 
	 * @param start
	 * @param last
	 */
	public static boolean comfirmPassword(String start, String last) {
		// Exact, case-sensitive comparison; start must be non-null.
		return (start.equals(last) ? true : false);
	}

	/**
	 * 判断邮箱格式是否正确
	 * 
	 * @param mail
	 */
	public static boolean checkmMail(String mail) {
		Pattern p = Pattern
				.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,}){1,2})$");
		return p.matcher(mail).matches();
	}

}
