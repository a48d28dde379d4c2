/*
 * Stand-in for the Tencent QQ Connect SDK, which can't be had here (a downloaded jar that needs an
 * app id and the QQ app). It never signs anyone in: login() answers onError(-1, "unavailable") on
 * the main thread, there is never a session, and the open id and access token stay null.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	private Tencent() {
	}

	/**
	 * Each call gives a new object, while the QQ SDK keeps and reuses one instance.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(-1, "unavailable", "no QQ SDK in this build"));
				}
			});
		}
		return -1;
	}

	public void logout(Context context) {
	}

	public String getOpenId() {
		return null;
	}

	public String getAccessToken() {
		return null;
	}
}
