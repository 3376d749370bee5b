/*
 * Action-bar tab screen for the news columns under one parent id. The id comes from saved state if
 * present, otherwise from the launching intent, and is resolved before super.onCreate runs.
 * getTabFragments asks MenuManager for that parent's columns and binds each column's fragment to
 * its column and title. Without an id the activity finishes, and the Up button finishes it too.
 */
package com.caldanor.dangzheng.news;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.tab.ActionBarTabActivity;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.tab.TabFragment;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.util.LogUtil;

public class NewsActionBarTabActivity extends ActionBarTabActivity {
	
	private String TAG = "NewsActionBarTabActivity";
	
	/**
	 * Kept across recreation under the "parent_id" key written in onSaveInstanceState.
	 */
	private String parentId;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A blank title leaves the logo set below as the action bar's only branding.
		setTitle("");
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if(savedInstanceState != null) {
			parentId = savedInstanceState.getString("parent_id");
			// This is the key under which the support FragmentActivity saves its fragments;
			// removing it before super.onCreate stops old fragment instances from being restored,
			// so the tabs are built fresh.
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}
		
		// Saved state wins; the intent extra is read only when nothing was saved.
		if(parentId == null)
			parentId = getIntent().getStringExtra("parent_id");
		
		
		super.onCreate(savedInstanceState);
		
		// Checked after super.onCreate, so base setup has already run when the activity closes for
		// lack of a parent id.
		if(parentId == null) {
	    	finish();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG,"onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG,"onDestroy");
		
	}

	@Override
	protected List<TabFragment> getTabFragments() {
		LogUtil.d(TAG,"getTabFragments");
		
		MenuManager cm = new MenuManager();
		List<Column> columns = cm.getNewsColumns(parentId);
		List<TabFragment> tabs = new ArrayList<TabFragment>();
		for(Column nc : columns) {
			ColumnFragment cf = nc.getColumnFragment();
			cf.setColumn(nc);
			cf.setTitle(nc.getTitle());
			tabs.add(cf);
		}
		return tabs;
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d(TAG,"onSaveInstanceState");
		// With no id the key is left out, and a recreated activity falls back to the intent extra.
		if(parentId != null) {
			outState.putString("parent_id", parentId);
		}
	}
	
	 @Override
	    public boolean onMenuItemSelected(int featureId, MenuItem item) {
	        boolean result = true;
	        switch (item.getItemId()) {
	            // Respond to the action bar's Up/Home button
	            case android.R.id.home:{
	                finish();
	                break;
	            }
	            default:
	                result = super.onMenuItemSelected(featureId, item);
	        }
	        return result;
	    }
	 
	 	@Override
	    public void onLowMemory() {
	        super.onLowMemory();
	        LogUtil.d(TAG,"max "+Runtime.getRuntime().maxMemory() + " free"+Runtime.getRuntime().freeMemory());
	    }
	
}
