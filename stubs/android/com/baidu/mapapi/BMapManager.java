package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager (the map engine, a service that can't be had).
 * There is no key check: init reports permission state 0 (key accepted) to the listener.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String ak, MKGeneralListener listener) {
		// Reported before init returns, where the SDK reports after checking the key over the
		// network.
		listener.onGetPermissionState(0);
		return true;
	}
}
