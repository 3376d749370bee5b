package com.caldanor.dangzheng.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;

/**
 * Shows the installed app's version name with the prefix "版本：", under an action bar that has the
 * app logo and no title, and closes when the home/up item is chosen.
 */
public class BanbenActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		setContentView(R.layout.activity_banben);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The version text goes into the about_us_tv view of the activity_banben layout.
		TextView tv = (TextView) findViewById(R.id.about_us_tv);
		tv.setText("版本："+getVersion());
	}
	/**
	 * Reads versionName from the PackageManager entry for this app's own package. On any exception
	 * it returns "", so the label shows only the prefix.
	 */
	public String getVersion() {  
	      
	    try {  
	    PackageManager manager = this.getPackageManager();  
	    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
	    return info.versionName;  
	    } catch (Exception e) {  
	              
	    e.printStackTrace();  
	    return "";  
	    }  
	}  
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	 
	
}
