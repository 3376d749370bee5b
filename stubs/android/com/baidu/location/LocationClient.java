package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (a device service that can't be had).
 * After start() it delivers a fix taken from the Java system properties location.latitude and
 * location.longitude to every registered listener, on the main thread, once a second until
 * stop(). Without those properties no fix is delivered, and it keeps looking once a second.
 */
public class LocationClient {
	private static final long INTERVAL = 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			String latitude = System.getProperty("location.latitude");
			String longitude = System.getProperty("location.longitude");
			if (latitude == null || longitude == null) {
				handler.postDelayed(this, INTERVAL);
				return;
			}
			BDLocation location = new BDLocation();
			location.setLatitude(Double.parseDouble(latitude));
			location.setLongitude(Double.parseDouble(longitude));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				if (started) {
					listener.onReceiveLocation(location);
				}
			}
			if (started) {
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is dropped here, unlike the SDK, where it decides how fixes are made; here they
	 * always come once every INTERVAL.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
