package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK (a device service that can't be had): the listener a
 * LocationClient hands its fixes to.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
