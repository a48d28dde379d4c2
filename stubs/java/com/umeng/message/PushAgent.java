/*
 * Stand-in for the Umeng push SDK, which can't be had here (a downloaded jar that needs an app key,
 * a message secret and Umeng's servers). Registration gives no device token and no message ever
 * arrives. A test may give a token with setTestRegistrationId(); while there is one, addAlias and
 * removeAlias succeed (they change nothing), without one they fail as the real SDK does.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();
	private static volatile String registrationId = "";

	private PushAgent() {
	}

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	/** For tests: the device token registration would have given; null or "" means none. */
	public static void setTestRegistrationId(String id) {
		registrationId = id == null ? "" : id;
	}

	public void enable() {
	}

	public void onAppStart() {
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public boolean addAlias(String alias, String type) throws Exception {
		return registrationId.length() > 0;
	}

	public boolean removeAlias(String alias, String type) throws Exception {
		return registrationId.length() > 0;
	}
}
