/*
 * Wraps one Baidu LocationClient set up for GPS, bd09ll coordinates and address lookup, with this
 * object as its only registered listener. startLocation either starts the client or, when it is
 * already running, asks it for another result. onReceiveLocation stores a GPS, network or offline
 * fix in the application object and then stops the client.
 */
package cn.melvabex.app.baidu;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import cn.melvabex.CTApplication;

/**
 * Gets one location fix from the Baidu client and hands it to CTApplication (the WebView cookie
 * reads city, lat and lon from there); stops after the first good fix.
 */
public class LocationManager implements BDLocationListener {

	/**
	 * The single shared instance, created lazily under the class lock in getInstance.
	 */
	private static LocationManager sInstance;

	private final LocationClient mClient;

	private LocationManager(Context context) {
		// The application context is used so that this long-lived singleton keeps no activity
		// alive.
		mClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mClient.setLocOption(option);
		mClient.registerLocationListener(this);
	}

	/**
	 * Only the context passed on the first call is used; later calls ignore their argument.
	 */
	public static synchronized LocationManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManager(context);
		}
		return sInstance;
	}

	public void startLocation() {
		// A client that is already started is not started again; requestLocation asks it for a new
		// result instead.
		if (mClient.isStarted()) {
			mClient.requestLocation();
		} else {
			mClient.start();
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		// Other result types are ignored and leave the client started.
		int type = location.getLocType();
		if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
				|| type == BDLocation.TypeOffLineLocation) {
			// The client is still stopped below when there is no application instance to store the
			// fix in.
			if (CTApplication.getApp() != null) {
				CTApplication.getApp().setBDLocation(location);
			}
			mClient.stop();
		}
	}
}
