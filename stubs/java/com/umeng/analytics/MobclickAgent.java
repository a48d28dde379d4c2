/*
 * Stand-in for the Umeng analytics SDK, which can't be had here (a downloaded jar that needs an app
 * key and Umeng's servers): every call is accepted and nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
