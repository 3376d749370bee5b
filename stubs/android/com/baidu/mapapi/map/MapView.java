package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView (its map tiles come from a service that can't be had):
 * a plain view group that draws no map, only the views the app puts on it.
 */
public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}
}
