/*
 * Stand-in for the Baidu location SDK, which can't be had here (a downloaded jar that needs an API
 * key and Baidu's servers): a plain holder of one location fix, filled by the stand-in LocationClient.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;

	private int locType = TypeNone;
	private double latitude;
	private double longitude;
	private String city;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
