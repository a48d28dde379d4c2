/*
 * Static lookups for the network type, a local IPv4 address, the app version name and the IMEI.
 * Each lookup except getLocalIp reads the application context from CTApplication, and each one
 * turns a failure into an empty or "none" string instead of throwing.
 */
package cn.melvabex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import cn.melvabex.CTApplication;

/**
 * Device facts for the WebView cookie; each gives "" when unknown.
 */
public class TDevice {

	/** "wifi", "mobile" and so on, or "none". */
	public static String getNetWorkType() {
		Context c = CTApplication.getApp();
		// Before the application exists this gives "" rather than "none".
		if (c == null) return "";
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// The type name is lower-cased, so "WIFI" becomes "wifi".
		return info == null || !info.isConnected() ? "none" : info.getTypeName().toLowerCase();
	}

	/** First non-loopback IPv4 address of the device. */
	public static String getLocalIp() {
		try {
			// Interfaces are walked in the order the platform lists them and the first match wins,
			// so with Wi-Fi and mobile both up the result depends on that order. If there are no
			// interfaces, the exception is caught and "" is returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are skipped.
					if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getVersionName() {
		Context c = CTApplication.getApp();
		try {
			// If there is no application instance, this line throws, and the catch returns "".
			String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMEI() {
		Context c = CTApplication.getApp();
		// A null from PhoneUtil, or no context, becomes "".
		String imei = c == null ? null : PhoneUtil.getImei(c);
		return imei == null ? "" : imei;
	}
}
