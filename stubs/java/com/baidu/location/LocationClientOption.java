/*
 * Stand-in for the Baidu location SDK, which can't be had here: request options. The stand-in
 * LocationClient keeps them but reports at most one fix per request whatever they say.
 */
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public String getCoorType() {
		return coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public boolean isNeedAddress() {
		return needAddress;
	}
}
