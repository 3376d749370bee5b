/*
 * Builds a map view in code, lays a centered text view with the place's name and address over it,
 * and makes the map the whole content.
 */
package com.caldanor.dangzheng.map;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.caldanor.dangzheng.activity.ActionBarActivity;

/**
 * Shows one place from the search results on the map, labelled with the "name" and "address"
 * extras.
 */
public class PoiMapActivity extends ActionBarActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapView = new MapView(this);
		TextView place = new TextView(this);
		place.setGravity(Gravity.CENTER);
		// A missing extra is shown as the text "null", since string concatenation turns null into
		// "null".
		place.setText(getIntent().getStringExtra("name") + "\n" + getIntent().getStringExtra("address"));
		// The label is a child of the map view, so it is drawn on top of the map.
		mMapView.addView(place);
		setContentView(mMapView);
	}
}
