package com.baidu.location;

/**
 * Stand-in for Baidu location's BDLocationListener: receives the fixes of a LocationClient.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
