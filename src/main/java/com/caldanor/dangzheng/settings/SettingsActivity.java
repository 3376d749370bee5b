/*
 * A settings screen with two tappable rows and an action-bar up button. onCreate sets the logo, a
 * blank title and the layout, then registers this activity as the click listener for both rows.
 * onClick tells the rows apart by comparing the clicked view with the stored references and opens
 * the matching screen.
 */
package com.caldanor.dangzheng.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;

public class SettingsActivity extends ActionBarActivity implements View.OnClickListener {
	private View aboutView;
	private View banbenView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		
		setContentView(R.layout.activity_settings);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		aboutView = findViewById(R.id.about);
		aboutView.setOnClickListener(this);
		banbenView = findViewById(R.id.banben);
		banbenView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Comparing by reference works because onClick receives the same View objects that
		// findViewById returned in onCreate; clicks on any other view do nothing.
		if (v == aboutView) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (v == banbenView) {
			Intent intent = new Intent(this, BanbenActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up button closes this screen instead of navigating to a declared parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
