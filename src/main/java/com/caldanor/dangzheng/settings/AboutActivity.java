package com.caldanor.dangzheng.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;

/**
 * Shows the about text from Resource's settings resources, under an action bar that has the app
 * logo and no title, and closes when the home/up item is chosen.
 */
public class AboutActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		setContentView(R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		TextView tv = (TextView) findViewById(R.id.about_us_tv);
		tv.setText(Resource.getInstance().getSettingsResource().getAboutUs());
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up arrow simply finishes this screen instead of navigating to a parent activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	 
}
