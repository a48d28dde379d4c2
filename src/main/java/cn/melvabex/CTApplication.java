/*
 * Holds process-wide state in a single static instance: the cached user info, the activity
 * currently shown in the tab host, the last location and the notice-count event. When the app is
 * created it sets up the database helper, image loader, push and location services. The static
 * preference helpers reach storage through getApp(), so they depend on onCreate having set the
 * instance first. Refresh times are kept as strings keyed by title in their own preferences file,
 * and apply chooses an asynchronous or blocking write from a version check made once when the
 * class loads.
 */
package cn.melvabex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import cn.melvabex.app.Global;
import cn.melvabex.app.baidu.LocationManager;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.event.NoticeNumberEvent;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.BeeFrameworkApp;
import com.baidu.location.BDLocation;
import com.lannoria.umeng.push.UmengPushUtils;

public class CTApplication extends BeeFrameworkApp {

	private static CTApplication instance = null;

	private UserInfo userInfo = null;
	
	private Activity tabHostCurrentAct;
	
	private boolean isFirstOpenApp = true;
	
	private BDLocation mBDLocation;
	
	private NoticeNumberEvent mNoticeNumberEvent;
	private static String PREF_NAME = "creativelocker.pref";
	private static String LAST_REFRESH_TIME = "last_refresh_time.pref";
	/**
	 * Set once at class load; true on Gingerbread (API 9) or newer, where Editor.apply is
	 * available.
	 */
	private static boolean sIsAtLeastGB;

	static {
		// 判断安卓2.3以上的版本
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			sIsAtLeastGB = true;
		}
	}

	/**
	 * Returns the same object as getApp, typed as the framework base class.
	 */
	public static BeeFrameworkApp getInstance() {
		return getApp();
	}

	public static CTApplication getApp() {
		return instance;
	}

	/**
	 * Loads from shared preferences on the first call and caches the result, so later calls ignore
	 * the context; if the load yields null, each later call tries again.
	 */
	public UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			userInfo = Global.getUserInfoFromSharedPF(context);
		}
		return userInfo;
	}

	public Activity getTabHostCurrentAct() {
		return tabHostCurrentAct;
	}

	public void setTabHostCurrentAct(Activity tabHostCurrentAct) {
		this.tabHostCurrentAct = tabHostCurrentAct;
	}

	public void setUserInfo(UserInfo u) {
		this.userInfo = u;
	}

	public boolean isFirstOpenApp() {
		return isFirstOpenApp;
	}

	public void setFirstOpenApp(boolean isFirstOpenApp) {
		this.isFirstOpenApp = isFirstOpenApp;
	}

	public BDLocation getBDLocation() {
		return mBDLocation;
	}

	public void setBDLocation(BDLocation bDLocation) {
		this.mBDLocation = bDLocation;
	}

	public NoticeNumberEvent getNoticeNumberEvent() {
		return mNoticeNumberEvent;
	}

	public void setNoticeNumberEvent(NoticeNumberEvent mNoticeNumberEvent) {
		this.mNoticeNumberEvent = mNoticeNumberEvent;
	}

	public void onCreate() {
		super.onCreate();
		// Must be set before the helpers below run, since they or the static preference helpers
		// may call getApp().
		instance = this;
		// Takes the application context rather than an activity, so the helper does not keep any
		// activity alive.
		BaseDbHelper.initializeInstance(this.getApplicationContext());

		UniversalImageLoaderUtil.initImageLoader(this.getApplicationContext());
		UmengPushUtils upu = new UmengPushUtils(this);
		upu.onApplicationCreate(instance);
		LocationManager.getInstance(this).startLocation();
	}

	public void onTerminate() {
		super.onTerminate();
	}

	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * 更新我们命名的偏好显示
	 *
	 * @param title
	 * @param text
	 */
	public static void putToLastRefreshTime(String title, String text) {
		SharedPreferences preferences = getPreferences(LAST_REFRESH_TIME);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(title, text);
		apply(editor);
	}

	/**
	 * Returns the fixed default timestamp when nothing has been stored under this title yet.
	 */
	public static String getLastRefreshTime(String title) {
		return getPreferences(LAST_REFRESH_TIME).getString(title,
				"2015-01-01 01:01:01");
	}

	/**
	 *
	 * @param editor
	 *            the editor need to apply changes
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void apply(SharedPreferences.Editor editor) {
		// apply queues the disk write and returns at once, while commit blocks until the write
		// finishes.
		if (sIsAtLeastGB) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Opens the shared preferences in
	 * {@link Context#MODE_MULTI_PROCESS Context.MODE_MULTI_PROCESS}.
	 *
	 * @return shared preferences with multi-process support.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static SharedPreferences getPreferences() {
		// Called before onCreate has run, getApp() is still null and this throws
		// NullPointerException.
		return getApp().getSharedPreferences(PREF_NAME,
				Context.MODE_MULTI_PROCESS);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static SharedPreferences getPreferences(String pref_name) {
		return getApp().getSharedPreferences(pref_name,
				Context.MODE_MULTI_PROCESS);
	}

}
