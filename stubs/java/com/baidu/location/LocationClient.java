/*
 * Stand-in for the Baidu location SDK, which can't be had here (a downloaded jar that needs an API
 * key and Baidu's servers). It finds no fix: listeners hear nothing, unless the system property
 * "stub.location" is set to "lat,lon,city" (e.g. -Dstub.location=39.9,116.4,北京), in which case
 * start() and requestLocation() report that place once on the main thread, as a network fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROPERTY = "stub.location";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	/** The stand-in ignores the options. */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			report();
		}
	}

	public void stop() {
		started = false;
	}

	/** @return 0 when a request was made, 1 when the client is not started */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		final BDLocation fix = fixFromProperty();
		if (fix == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
		});
	}

	private static BDLocation fixFromProperty() {
		String value = System.getProperty(PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",", 3);
		if (parts.length < 2) {
			return null;
		}
		try {
			BDLocation fix = new BDLocation();
			fix.setLatitude(Double.parseDouble(parts[0].trim()));
			fix.setLongitude(Double.parseDouble(parts[1].trim()));
			fix.setCity(parts.length > 2 ? parts[2].trim() : null);
			fix.setLocType(BDLocation.TypeNetWorkLocation);
			return fix;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
