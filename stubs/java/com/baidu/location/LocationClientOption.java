/*
 * Stand-in for the Baidu location SDK, which can't be had here: request options. The stand-in
 * LocationClient ignores them and reports at most one fix per request.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
