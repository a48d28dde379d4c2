/*
 * Static helpers that report whether a network is connected, the screen size in pixels and the
 * platform SDK level.
 */
package cn.melvabex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class GetDisplaySize {

	/** True when some network is connected. */
	public static boolean getNetWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service or no active network, the device counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getDisplayWidth(Context context) {
		// Read from the current display metrics, so width and height swap when the orientation
		// changes.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayzHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getOSVersion() {
		// This is an API level number, not a release name.
		return Build.VERSION.SDK_INT;
	}
}
