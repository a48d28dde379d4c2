/*
 * Certifies the logged-in user's phone in two steps. The first button checks the typed number and
 * asks PhoneAuthenticationModel to send a code. The second button checks the number and the code
 * and submits both. Both answers arrive in OnMessageResponse, which tells them apart by URL. A
 * sent code starts a 60-second lockout of the first button. A passed check stores the number and
 * flag in memory and in preferences, then returns RESULT_OK.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.PhoneAuthenticationModel;
import cn.melvabex.app.protocol.UserInfo;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机认证: asks the server to send a code to a phone number, then submits the code. On success
 * the user's mobile and phone_cert are updated.
 */
public class PhoneAuthenticationActivity extends BaseActivity2 implements BusinessResponse {
	/** 11-digit mainland mobile number. */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	private EditText numberEdt, codeEdt;
	private Button getCodeBtn;
	private Animation shake;
	private PhoneAuthenticationModel dataModel;
	/** The number last submitted with a code. */
	private String submitMobile;
	/**
	 * Kept so onDestroy can cancel it; it is replaced each time a code is sent.
	 */
	private CountDownTimer timer;

	public static void launch(Context ctx) {
		ctx.startActivity(new Intent(ctx, PhoneAuthenticationActivity.class));
	}

	/**
	 * Accepts null without throwing. An eleven-digit number starting 13 to 19 passes, while one
	 * starting 12, or one with ten digits, fails. Spaces are not stripped here, so callers trim
	 * first.
	 */
	public static boolean checkMobileFormat(String mobile) {
		return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login there is no user to certify, so the screen closes before any view is
		// built, and the return skips every field set below.
		if (!Global.checkLogin(this)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_phone_authentication);
		setTitleText(getResources().getString(R.string.title_activity_phone_authentication));
		setFinishBtn();
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		dataModel = new PhoneAuthenticationModel(this);
		dataModel.addResponseListener(this);

		numberEdt = (EditText) findViewById(R.id.authentication_number_edt);
		codeEdt = (EditText) findViewById(R.id.authentication_authentication_number_edt);
		getCodeBtn = (Button) findViewById(R.id.authentication_reset_font_btn);
		UserInfo user = CTApplication.getApp().getUserInfo(this);
		if (user != null && !TextUtils.isEmpty(user.mobile)) {
			numberEdt.setText(user.mobile);
		}
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = readMobile();
				if (mobile != null) {
					dataModel.getAuthentication(mobile);
				}
			}
		});
		findViewById(R.id.authentication_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = readMobile();
				if (mobile == null) {
					return;
				}
				String code = codeEdt.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					codeEdt.requestFocus();
					codeEdt.startAnimation(shake);
					showMess("请输入验证码");
					return;
				}
				// Recorded only after both checks pass. The success branch stores this value, so
				// editing the number field while waiting does not change what is saved.
				submitMobile = mobile;
				dataModel.doAuthentication(mobile, code);
			}
		});
	}

	/** The typed number, or null (with a message) when it is not a mobile number. */
	private String readMobile() {
		String mobile = numberEdt.getText().toString().trim();
		if (!checkMobileFormat(mobile)) {
			numberEdt.requestFocus();
			numberEdt.startAnimation(shake);
			showMess("手机号码格式不正确");
			return null;
		}
		return mobile;
	}

	/** The code can be asked for again after 60 seconds. */
	private void startCountDown() {
		getCodeBtn.setEnabled(false);
		// Runs 60000 ms in 1000 ms ticks. With 45300 ms left the label shows 45, because integer
		// division drops the remainder.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeBtn.setText((millisUntilFinished / 1000) + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText("重新获取");
			}
		}.start();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Success needs a JSON body whose code field is the string "1"; a null body or any other
		// value counts as failure.
		boolean ok = jo != null && jo.optString("code").equals("1");
		// Neither request adds a tag, so they are told apart by their type parameter.
		if (url.contains("type=get")) {
			if (ok) {
				showMess(jo, "验证码已发送");
				startCountDown();
				codeEdt.requestFocus();
			} else {
				showMess(jo, "获取验证码失败");
			}
		} else if (url.contains("type=sub")) {
			if (ok) {
				UserInfo user = CTApplication.getApp().getUserInfo(this);
				if (user != null) {
					user.phone_cert = 1;
					user.mobile = submitMobile;
				}
				// The preference writes run even when getUserInfo returned null above, so the
				// stored flag and number are set either way.
				Global.setUserInfoToSharedPF(this, "phone_cert", 1);
				Global.setUserInfoToSharedPF(this, "mobile", submitMobile);
				showMess(jo, "认证成功");
				setResult(RESULT_OK);
				finish();
			} else {
				showMess(jo, "认证失败");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// timer stays null unless a code was sent. Cancelling stops pending ticks from touching
		// the button after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
