package com.lannoria.umeng.push;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.PushAgent;

/**
 * Umeng push for the app: switches push on when the main screen opens, keeps the device token that
 * registration gives in the default preferences under "user_id" (the push id the login screens send
 * to the server with save_pid) and ties the device to the signed-in user through an alias. Alias
 * calls block on the network in the SDK, so they run on a thread of their own, and only once
 * registration has given the device a token.
 */
public class UmengPushUtils {

	private static final String TAG = "UmengPushUtils";

	private final PushAgent mPushAgent;
	private final Context mContext;

	public UmengPushUtils(Context context) {
		mPushAgent = PushAgent.getInstance(context);
		mContext = context;
	}

	/** Called from Application.onCreate, before any screen; push stays off until onMainActivityCreate. */
	public void onApplicationCreate(Application app) {
		Log.d(TAG, "push registration id: " + mPushAgent.getRegistrationId());
	}

	public void onMainActivityCreate() {
		// Push is enabled before onAppStart.
		mPushAgent.enable();
		mPushAgent.onAppStart();
		// On an early start registration may not have given a token yet. Then nothing is stored
		// and any older "user_id" stays.
		String id = mPushAgent.getRegistrationId();
		if (!TextUtils.isEmpty(id)) {
			// commit() writes to disk before returning, on the calling thread.
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("user_id", id).commit();
		}
	}

	public void addAliasTask(final String alias, final String aliasType) {
		runAliasTask(alias, aliasType, true);
	}

	public void reMoveAliasTask(final String alias, final String aliasType) {
		runAliasTask(alias, aliasType, false);
	}

	private void runAliasTask(final String alias, final String aliasType, final boolean add) {
		// With no alias or no token yet, the call does nothing at all and is not queued for later.
		if (TextUtils.isEmpty(alias) || TextUtils.isEmpty(mPushAgent.getRegistrationId())) {
			return;
		}
		// Each call gets a thread of its own, so an add and a remove for the same alias may finish
		// in either order.
		new Thread() {
			@Override
			public void run() {
				try {
					boolean ok = add ? mPushAgent.addAlias(alias, aliasType) : mPushAgent.removeAlias(alias, aliasType);
					Log.d(TAG, (add ? "add" : "remove") + " alias " + aliasType + ": " + ok);
				} catch (Exception e) {
					Log.w(TAG, "alias task failed", e);
				}
			}
		}.start();
	}
}
