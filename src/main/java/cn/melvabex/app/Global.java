/*
 * Keeps the signed-in user's state and chooses which screen opens a post. Login status comes from
 * the user object held by CTApplication, and the user's details are saved in two SharedPreferences
 * files, "userinfo" and "userinfoForAutoLogin", with the password passed through DES.enUrl on
 * write and DES.deUrl on read. setLoginData stores the user in memory, in both files, in the
 * database on a background thread, and registers a push alias. setLoginDataNull clears "userinfo"
 * and removes that alias. choseDetailActivity uses checkLogin, getMapByWebViewCallbackStr and
 * initDetailUrl to pick between WebViewActivity and InfoDetailActivity.
 */
package cn.melvabex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melvabex.CTApplication;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.UserDbHepler;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.secret.DES;
import cn.melvabex.app.util.Utils;

import com.lannoria.umeng.push.UmengPushUtils;

import java.util.HashMap;

public class Global {
	private static Global instance = null;

	/**
	 * Request codes are chained from this base: location 1011, camera 1012, login 1013, list
	 * fragment login 1014.
	 */
	public static int BASE_ACTIVITY_RESULT_CODE = 1010;
	/** 重新定位 位置请求码 */
	public static int MYTIBOO_LOCATION_CODE = BASE_ACTIVITY_RESULT_CODE + 1;
	public static int MYTIBOO_CAMERA_CODE = MYTIBOO_LOCATION_CODE + 1;
	public static int LOGIN_CODE = MYTIBOO_CAMERA_CODE + 1;
	public static int LIST_FRAGMENT_ME_LOGIN_CODE = LOGIN_CODE + 1;
	public static String DEVICE = "1";

	/**
	 * Lazily created singleton; it is only needed for the instance methods setLoginData and
	 * getMapByWebViewCallbackStr.
	 */
	public static Global getInstance() {
		if (instance == null) {
			instance = new Global();
		}
		return instance;
	}

	private Global() {
	}

	/** 是否登录 */
	public static boolean isLogin(Context context) {
		// Counts as logged in only when the application holds a user object whose uid is
		// non-empty.
		return CTApplication.getApp().getUserInfo(context) != null
				&& !TextUtils.isEmpty(CTApplication.getApp().getUserInfo(context).uid);
	}

	public static boolean checkLogin(Context context) {
		boolean loggedIn = true;
		// The login screen is started without waiting for a result, and false is returned so the
		// caller can stop its current action.
		if (!isLogin(context)) {
			Intent loginIntent = new Intent(context, LoginActivity.class);
			context.startActivity(loginIntent);
			loggedIn = false;
		}
		return loggedIn;
	}

	public static boolean checkLoginForResult(Activity activity, int code) {
		boolean loggedIn = true;
		if (!isLogin(activity)) {
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			// The "haveResult" extra and the request code let the calling activity get
			// onActivityResult with that code after login.
			loginIntent.putExtra("haveResult", true);
			activity.startActivityForResult(loginIntent, code);
			loggedIn = false;
		}
		return loggedIn;
	}

	/** 从SharedPF读取Login数据 */
	public static UserInfo getUserInfoFromSharedPF(Context context) {
		// Missing keys read as "" and phone_cert as 0, so the returned object is never null and
		// callers must test fields such as uid for emptiness.
		SharedPreferences userSharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		UserInfo _userInfo = new UserInfo();
		_userInfo.username = userSharedPreferences.getString("username", "");
		String _password = userSharedPreferences.getString("userpassword", "");
		// An empty stored password is kept as "" rather than passed to DES.deUrl.
		if (TextUtils.isEmpty(_password)) {
			_userInfo.userpassword = "";
		} else {
			_userInfo.userpassword = DES.deUrl(_password);
		}
		_userInfo.uid = userSharedPreferences.getString("uid", "");
		_userInfo.code = userSharedPreferences.getString("code", "");
		_userInfo.loginType = userSharedPreferences.getString("loginType", "");
		_userInfo.phone_cert = userSharedPreferences.getInt("phone_cert", 0);
		_userInfo.mobile = userSharedPreferences.getString("mobile", "");
		_userInfo.avatar = userSharedPreferences.getString("avatar", "");
		return _userInfo;
	}

	/** 将Login数据存储到SharedPF */
	public static void setUserInfoToSharedPF(Context context, final UserInfo _userInfo) {
		SharedPreferences userSharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString("username", _userInfo.username);
		// The password is stored encoded; getUserInfoFromSharedPF and getUserInfoToSharedPF decode
		// it with DES.deUrl.
		editor.putString("userpassword", DES.enUrl(_userInfo.userpassword));
		editor.putString("uid", _userInfo.uid);
		editor.putString("code", _userInfo.code);
		editor.putString("loginType", _userInfo.loginType);
		editor.putInt("phone_cert", _userInfo.phone_cert);
		editor.putString("mobile", _userInfo.mobile);
		editor.putString("avatar", _userInfo.avatar);
		editor.commit();
	}

	/**
	 * Reads a single key from "userinfo"; only "userpassword" is decoded, and other keys come back
	 * as stored, or "" when absent.
	 */
	public static String getUserInfoToSharedPF(Context context, String str) {
		SharedPreferences userSharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String values = userSharedPreferences.getString(str, "");
		if (str != null && str.equals("userpassword")) {
			values = DES.deUrl(values);
		}
		return values;
	}

	public static void setUserInfoToSharedPF(Context context, String str, String values) {
		SharedPreferences userSharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		// Mirrors the single-key reader: only the "userpassword" key is encoded before storing.
		if (str != null && str.equals("userpassword")) {
			values = DES.enUrl(values);
		}
		editor.putString(str, values);
		editor.commit();
	}

	public static void setUserInfoToSharedPF(Context context, String str, int values) {
		SharedPreferences userSharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putInt(str, values);
		editor.commit();
	}

	/** 设置登录数据 */
	public void setLoginData(Context context, final UserInfo _userInfo) {
		// The in-memory user is set first so isLogin is true at once; the database write runs on
		// its own thread and may finish after this method returns.
		CTApplication.getApp().setUserInfo(_userInfo);
		setUserInfoToSharedPF(context, _userInfo);
		setUserInfoForAutoLogin(context, _userInfo);
		new Thread() {
			@Override
			public void run() {
				SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
				UserDbHepler udh = new UserDbHepler();
				// Deleting by username before saving replaces the stored record for that user
				// instead of adding another.
				udh.delete(db, _userInfo.username);
				udh.save(db, _userInfo);
				BaseDbHelper.getInstance().closeDb();
			}
		}.start();
		// push add alias
		UmengPushUtils upu = new UmengPushUtils(context);
		// The alias is the uid with type "melvabex_uid"; setLoginDataNull removes the same pair.
		upu.addAliasTask(_userInfo.uid, "melvabex_uid");
	}

	/** 清空登录数据 */
	public static void setLoginDataNull(Activity activity) {
		SharedPreferences userSharedPreferences = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The uid must be read before the keys are cleared, since it is needed to remove the push
		// alias.
		String uid = userSharedPreferences.getString("uid", "");
		// push reMove alias
		UmengPushUtils upu = new UmengPushUtils(activity);
		upu.reMoveAliasTask(uid, "melvabex_uid");

		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString("username", "");
		editor.putString("userpassword", "");
		editor.putString("code", "");
		editor.putString("uid", "");
		editor.putString("loginType", "");

		// Also blanks "userid" and "usercode", which setUserInfoToSharedPF never writes; the
		// auto-login file and the in-memory user are left untouched.
		editor.putString("userid", "");
		editor.putString("usercode", "");
		editor.putInt("phone_cert", 0);
		editor.putString("mobile", "");
		editor.putString("avatar", "");
		editor.commit();
	}

	public static UserInfo getUserInfoForAutoLogin(Activity activity) {
		SharedPreferences userSharedPreferences = activity.getSharedPreferences("userinfoForAutoLogin", Context.MODE_PRIVATE);
		UserInfo _userInfo = new UserInfo();
		// Null defaults, unlike the "" defaults of getUserInfoFromSharedPF, let the caller tell an
		// absent value from an empty one; only five fields are restored.
		_userInfo.username = userSharedPreferences.getString("username", null);
		String _password = userSharedPreferences.getString("userpassword", null);
		if (TextUtils.isEmpty(_password)) {
			_userInfo.userpassword = null;
		} else {
			_userInfo.userpassword = DES.deUrl(_password);
		}
		_userInfo.loginType = userSharedPreferences.getString("loginType", null);
		_userInfo.code = userSharedPreferences.getString("code", null);
		_userInfo.uid = userSharedPreferences.getString("uid", null);
		return _userInfo;
	}

	public static void setUserInfoForAutoLogin(Context activity, final UserInfo _userInfo) {
		SharedPreferences userSharedPreferences = activity.getSharedPreferences("userinfoForAutoLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userSharedPreferences.edit();
		editor.putString("username", _userInfo.username);
		editor.putString("userpassword", DES.enUrl(_userInfo.userpassword));
		editor.putString("code", _userInfo.code);
		editor.putString("loginType", _userInfo.loginType);
		editor.putString("uid", _userInfo.uid);
		editor.commit();
	}

	/**
	 * get 参数和url截取处理工具
	 */
	public HashMap<String, String> getMapByWebViewCallbackStr(String urlstr) {
		// 保存截取的值到map
		HashMap<String, String> infosMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(urlstr)) {
			if (urlstr.contains("?")) {
				String[] http = urlstr.split("[?]");
				// With one '?', "read.php?tid=5&x" stores "read.php" under "http" and parses
				// "tid=5&x"; with two '?' the split has three parts, so no "http" entry is made
				// and the whole string is parsed.
				if (http.length == 2) {
					urlstr = http[1];
					infosMap.put("http", http[0]);
				}
			}
			// 截取的每个参数，存储到map中
			String[] arr = urlstr.split("&");
			if (arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					// Pieces without '=' are skipped, so "x" in "tid=5&x" adds nothing.
					if (arr[i].contains("=")) {
						// The limit of 2 keeps later '=' in the value: "u=a=b" maps "u" to "a=b",
						// and "k=" maps "k" to "".
						String[] keyValue = arr[i].split("=", 2);
						if (keyValue.length > 1) {
							infosMap.put(keyValue[0], keyValue[1]);
						} else {
							infosMap.put(keyValue[0], "");
						}
					}
				}
			}
		}
		return infosMap;
	}

	public static void choseDetailActivity(Activity act, String title, String tid, String weburl, String pid) {
		// Opens a post by tid or URL through the normal routing below.
		choseDetailActivity(act, title, tid, weburl, pid, false);
	}
	
	// 直接以网页打开
	public static void choseDetailActivity(Activity act, String weburl, String title) {
		choseDetailActivity(act, title, null, weburl, null, true);
	}

	public static void choseDetailActivity(Activity act, String title, String tid, String weburl, String pid, boolean isWebActivity) {
		boolean canOpen = true;
		// A URL carrying "needlogin=1" opens the login screen instead when the user is not logged
		// in, and nothing else opens.
		if (!TextUtils.isEmpty(weburl) && weburl.contains("needlogin=1")) {
			canOpen = checkLogin(act);
		}
		if (canOpen) {
			if (isWebActivity) {
				WebViewActivity.launch(act, weburl, title);
				return;
			}
			String appVerifymd5Url = Utils.getAppVerifymd5Url(act, weburl);
			// Relative "read.php" or "job.php" results are put under the forum API base, and their
			// tid query value replaces the tid argument unless it is empty or "0".
			if (!TextUtils.isEmpty(appVerifymd5Url) && (appVerifymd5Url.startsWith("read.php") || appVerifymd5Url.startsWith("job.php"))) {

				appVerifymd5Url = "http://api.forum.example/app2/" + appVerifymd5Url;
				HashMap<String, String> params = Global.getInstance().getMapByWebViewCallbackStr(appVerifymd5Url);
				if (params.containsKey("tid")) {
					String _tID = params.get("tid");
					if (!TextUtils.isEmpty(_tID) && !_tID.equals("0")) {
						tid = _tID;
					}
				}
				weburl = appVerifymd5Url;
			} else {
				// Otherwise a non-zero tid builds a page-1 reading URL, and with no usable tid the
				// processed URL opens as a plain web page.
				if (!TextUtils.isEmpty(tid) && !tid.equals("0")) {
					weburl = Global.initDetailUrl(tid, pid, 1);
				} else {
					WebViewActivity.launch(act, appVerifymd5Url, title);
					return;
				}
			}
			InfoDetailActivity.launch(act, title, tid, weburl, pid);
		}
	}

	public static String initDetailUrl(String tid, String pid, int page) {
		String url = "http://api.forum.example/app2/?ac=read&tid=" + tid;
		if (!TextUtils.isEmpty(pid)) {
			url += "&pid=" + pid;
		}
		if (page != 0) {
			url += "&page=" + page;
		}
		return url;
	}
}
