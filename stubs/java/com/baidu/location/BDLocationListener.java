/*
 * Stand-in for the Baidu location SDK, which can't be had here: the callback that receives a fix
 * from LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
