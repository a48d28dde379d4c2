/*
 * Static helpers that read device and telephony details: the subscriber id, a carrier name derived
 * from it, the line number, the device id, the model, the firmware build string and this app's
 * version code. getImei swallows any exception and returns an empty string. getVersionCode falls
 * back to 0. The other TelephonyManager readers let errors reach the caller.
 */
package cn.melvabex.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 获取各种手机信息
 * 
 */

public class PhoneUtil {

	
	public static String getImsi(Context context){
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getSubscriberId();
	}
	
	/**
	 * 判断运营商
	 * @param context
	 * @return
	 */
	public static String getProviderName(Context context){
		String imsi = getImsi(context);
		String re = "";
		// With no subscriber id, such as when no SIM is present, the result is an empty string. An
		// unrecognised prefix also gives an empty string.
		if (imsi == null) {
			return re;
		}
		// The IMSI starts with the country and network codes. 46000 and 46002 map to the same
		// name.
		if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
			re = "中国移动";
		} else if (imsi.startsWith("46001")) {
			re = "中国联通";
		} else if (imsi.startsWith("46003")) {
			re = "中国电信";
		}
		return re;
	}
	
	/**
	 * 获取手机电话号码
	 * @param context
	 * @return
	 */
	public static String getMdn(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String mdn = tm.getLine1Number();
        // A +86 country prefix is stripped, so "+8613812345678" becomes "13812345678". Other
        // formats and null pass through unchanged.
        if(mdn != null && mdn.startsWith("+86")) {
                mdn = mdn.substring(3, mdn.length());
        }
        return mdn; 
	}
	
	/**
	 * GSM 用户识别卡:IMEI(International Mobile Equipment Identity)，即“国际移动设备标识
	 * cdma 电子串号:ESN(Electronic Serial Number)，即电子序列号
	 * @param context
	 * @return
	 */
	public static String getEsn(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    String esn = tm.getDeviceId();//gsm的话是imei号
	    return esn;
	}
	
	/**
	 * 获取手机型号
	 * @return
	 */
	public static String getModel(){
		String model = Build.MODEL;
		// A reported model of "sdk" is replaced by the fixed name "XT800"; any other model is
		// returned as is.
		if ("sdk".equals(model)) {
			model="XT800";
	    }
		return model;
	}
	
	/**
	 * 获取手机固件版本号
	 * @return
	 */
	public static String getRom(){
		return Build.DISPLAY;
	}
	
	public static String getImei(Context context){
		String imei = "";
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			// getDeviceId can return null, which then replaces the empty-string default.
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		return imei;
	}
	
	   /**
     * 获取版本号
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
    	// Stays 0 if the app's own package cannot be found.
    	int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
}
