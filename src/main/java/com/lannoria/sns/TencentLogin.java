package com.lannoria.sns;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * QQ sign-in. The caller's listener hears the SDK's answer; a failure is also shown to the user.
 * mTencent is shared so that the caller can read the open id and access token once signed in.
 */
public class TencentLogin {

	/** The app's QQ Connect app id is not known here. */
	private static final String APP_ID = "";
	private static final String SCOPE = "get_user_info";

	/**
	 * This is created once per process. Later TencentLogin objects reuse it, so the app id and
	 * context given the first time stay in force.
	 */
	public static Tencent mTencent;

	private final Activity mActivity;
	private final IUiListener mListener;

	public TencentLogin(Activity activity, IUiListener listener) {
		mActivity = activity;
		mListener = listener;
		if (mTencent == null) {
			// The application context is used, so the static instance holds no activity.
			mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
		}
	}

	public void login() {
		mTencent.login(mActivity, SCOPE, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				if (mListener != null) {
					mListener.onComplete(response);
				}
			}

			@Override
			public void onError(UiError error) {
				// No toast is shown on a screen that is closing, but the listener still hears the
				// error.
				if (!mActivity.isFinishing()) {
					Toast.makeText(mActivity, "QQ登录失败", Toast.LENGTH_SHORT).show();
				}
				if (mListener != null) {
					mListener.onError(error);
				}
			}

			@Override
			public void onCancel() {
				if (mListener != null) {
					mListener.onCancel();
				}
			}
		});
	}

	public void logout(Context context) {
		mTencent.logout(context);
	}
}
