/*
 * Assorted static helpers: reading manifest meta-data, confirming and placing a phone call,
 * formatting prices in units of ten thousand, showing or hiding the soft keyboard, caching the
 * forum list and its version through PreferencesUtil, and preparing web requests.
 * getAppVerifymd5Url rebuilds a flagged URL with device- and time-based MD5 parameters. synCookies
 * writes the string from getCookieString, built from the login code, device data and location,
 * into the WebView cookie store.
 */
package cn.melvabex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import cn.melvabex.CTApplication;
import cn.melvabex.app.Global;

import com.BeeFramework.view.MyCustomDialog;
import com.baidu.location.BDLocation;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 其他的各种方法
 * 
 */
public class Utils {
	
	public Utils() {
	}

	// //////////获取开发者参数（meta）中配置的API Key值/////////////////////////
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// A null context or key, a missing package, no meta-data bundle or no such key all give
		// null. Meta-data stored as a non-string value also reads as null through
		// Bundle.getString.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	// ///////////////////打电话///////////////////////////////////////
	/**
	 * 拨打电话
	 * 
	 * @param phoneNumber
	 *            the phone number
	 */
	public static void CallPhone(final Activity act,
			final String phoneNumber) {
		// An empty or null number does nothing. The dialog text shows the number without its tel:
		// prefix, while the call intent always gets exactly one tel: prefix.
		if (!TextUtils.isEmpty(phoneNumber)) {
			final String showPhoneNumber;
			if (phoneNumber.startsWith("tel:")) {
				showPhoneNumber = phoneNumber.substring(4, phoneNumber
						.length());
			} else {
				showPhoneNumber = phoneNumber;
			}
			String message = "您要拨打" + showPhoneNumber + "吗?";
			final MyCustomDialog confirmDialog = new MyCustomDialog(act);
			confirmDialog.initDialog(message, "确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					Intent intent = new Intent();
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// requires the CALL_PHONE permission.
					intent.setAction(Intent.ACTION_CALL);
					if (phoneNumber.startsWith("tel:")) {
						intent.setData(Uri.parse(phoneNumber));
					} else {
						intent.setData(Uri.parse("tel:" + phoneNumber));
					}
					act.startActivity(intent);
				}
			}, "取消", null);
			if (null != act && !act.isFinishing()) {
				confirmDialog.show();
			}
		}
	}

	/**
	 * 转换价格
	 * 
	 * 小于1万元的显示全额，
	 * 
	 * 大于等于1万元的显示成1.00万元（如）
	 */
	public static String convertPrice(String price) {
		String tempPrice = price;
		if (TextUtils.isEmpty(price)) {
			return tempPrice;
		}

		String numPrice = price;
		// The 元 unit is removed only for parsing. For amounts of 9999 or less, the original text,
		// unit included, is returned.
		if (price.contains("元")) {
			numPrice = price.replaceAll("元", "");
		}

		try {
			float decimalPrice = Float.valueOf(numPrice);
			// For example, "25000元" parses to 25000, divides to 2.5 and formats with #.00 as
			// "2.50", giving "2.50万元". Unparseable input falls into the catch and is returned as
			// given.
			if (decimalPrice > 9999) {
				decimalPrice = decimalPrice / 10000;
				DecimalFormat df = new DecimalFormat("#.00");
				tempPrice = String.valueOf(df.format(decimalPrice)) + "万元";
			}
		} catch (Exception e) {
		}
		return tempPrice;
	}

	public static void hideInputMethod(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	public static void showInputMethod(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}
	
	/**
	 * 从偏好设置中获取fid的列表
	 * @param context
	 * @return
	 */
	public static String getForumFromPf(Context context){
		return PreferencesUtil.getStr(context, "forum");
	}
	
	public static int getForumVersionFromPf(Context context){
		// Returns 1 when no version has been saved, because that is PreferencesUtil.getInt's
		// default.
		return PreferencesUtil.getInt(context, "forumversion");
	}
	
	/***
	 *  把获取到的forum加入到偏好设置提中
	 */
	public static void setForumToPf(Context context,String formjson,int version){
		PreferencesUtil.saveStr(context,"forum", formjson);
		PreferencesUtil.saveInt(context, "forumversion", version);
	}
	
	/**
	 * 在url后面加上多个参数：appverify，apptime，appmd5，device
	 * 前提是url中包含 appverifymd5=1  
	 * @param context
	 * @param url
	 * @return 加上参数后的url   
	 * 若url后面参数有&则去掉
	 */
	public static String getAppVerifymd5Url(Context context, String url) {
		if (url == null || url.equals("")) {
			return url;
		}
		// The URL is rewritten only when it contains an appverifymd5 parameter equal to "1". Null,
		// empty or unflagged URLs come back unchanged.
		if (!url.contains("appverifymd5")) { //不是利用的规则 直接返回
			return url;
		}
		HashMap<String, String> paramsMap = Global.getInstance().getMapByWebViewCallbackStr(url);
		
		if (paramsMap == null) {
			return url;
		}
		
		if (!paramsMap.containsKey("appverifymd5")) { //没有appverifymd5
			return url;
		}
		if (!paramsMap.get("appverifymd5").equals("1")) { //参数不是1
			return url;
		}
		// appverify is the MD5 of the device id. appmd5 is the MD5 of that digest, a fixed middle
		// string and the current time in milliseconds, which is also sent as apptime, so appmd5
		// changes on every call.
		String deviceid = PhoneUtil.getImei(context);
		String devimd5 = MD5HU.get_md5(deviceid);
		String temp = System.currentTimeMillis() + "";
		String appmd5 = MD5HU.get_md5(devimd5+"aaaabbbb"+temp);
		
		paramsMap.put("appverify", devimd5);
		paramsMap.put("apptime", temp);
		paramsMap.put("appmd5", appmd5);
		paramsMap.put("device", Global.DEVICE);
		
		StringBuffer stbuffer = new StringBuffer();
		// The base address is taken from the map's "http" key, and every other key except
		// appverifymd5 becomes a query pair. HashMap iteration order is unspecified, so pair order
		// can differ from the input. For example, base B with a=1 gives "B?a=1&appverify=...".
		// Without an "http" key, the result is only the query string.
		Iterator<String> iter = paramsMap.keySet().iterator();
		String value = "";
		while (iter.hasNext()) {
			String key = iter.next();
			value = paramsMap.get(key);
			if (key.equals("appverifymd5")) {
				continue;
			} else if (key.equals("http")) {
				continue;
			}
			stbuffer.append( key+ "=" + value + "&");
		}
		url = "";
		if (paramsMap.containsKey("http")) {
			url = paramsMap.get("http") + "?";
		}
		url = url + stbuffer.toString();
		// The loop leaves a trailing & after the last pair, which is removed here.
		if (url.endsWith("&")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
	
	/***webView synchronize cookies*/
	@SuppressWarnings("deprecation")
	public static void synCookies(Context context, String url) {
		// createInstance must come before CookieSyncManager.getInstance below, which otherwise
		// throws IllegalStateException.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Each name=value pair is set separately for the URL. Empty pieces are skipped, such as
		// the leading one when there is no login code and the string starts with ";".
		for (String pair : getCookieString(context).split(";")) {
			if (!TextUtils.isEmpty(pair)) {
				cookieManager.setCookie(url, pair);
			}
		}
		CookieSyncManager.getInstance().sync();
	}
	
	public static String getCookieString(Context context) {
		StringBuffer sb = new StringBuffer();
		// The login cookie is added only when a stored code exists. Every later pair starts with
		// ";", so the string splits cleanly either way.
		if (!TextUtils.isEmpty(Global.getUserInfoToSharedPF(context, "code"))) {
			sb.append("f8c3b_winduser="+Global.getUserInfoToSharedPF(context, "code"));
		}
		sb.append(";"+"network="+TDevice.getNetWorkType());
		sb.append(";"+"ip="+TDevice.getLocalIp());
		sb.append(";"+"app_version="+TDevice.getVersionName());
		sb.append(";"+"app_from="+"android");
		sb.append(";"+"phone_imei="+TDevice.getIMEI());
		sb.append(";"+"phone="+PhoneUtil.getMdn(context));
		
		// The city and coordinates are appended only when the application holds a location.
		BDLocation bdLocation = CTApplication.getApp().getBDLocation();
		if (bdLocation != null) {
			sb.append(";"+"city="+bdLocation.getCity());
			sb.append(";"+"lat="+bdLocation.getLatitude());
			sb.append(";"+"lon="+bdLocation.getLongitude());
		}
		return sb.toString();
	}

	public static String optString(JSONObject json, String key) {
		String str = "";
		// Returns "" instead of null for a null object, an empty key, a missing value, or the
		// literal text null in any of the three listed casings. This lets callers use the result
		// without null checks.
		if (json == null || TextUtils.isEmpty(key)) {
			return str;
		}
		str = json.optString(key);
		if (TextUtils.isEmpty(str)) {
			str = "";
		} else if (str.equals("null") || str.equals("NULL")
				|| str.equals("Null")) {
			str = "";
		}
		return str;
	}

}
