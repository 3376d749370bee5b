/*
 * Activity that builds one ColumnFragment tab per column under the parent id passed in the
 * launching intent, and shows the tabs in a pager with a tab indicator. flagMap records which page
 * indexes have had onShow called, so each tab is shown only once: page 0 when the window first
 * gains focus, and other pages when they are selected. The activity keeps no current page, saved
 * state or per-fragment menu, and the up button just finishes it.
 */
package com.caldanor.dangzheng.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarFragmentActivity;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuManager;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActionBarTabActivity extends ActionBarFragmentActivity{
	ViewPager viewPager;
	TabFragmentAdapter adapter;
	protected PageIndicator indicator;
	List<TabFragment> tabs;
	
	private HashMap<Integer, Integer> flagMap;
	private final int NO_SHOW = -1;
	private final int SHOWED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arction_bar_tab);
		flagMap = new HashMap<Integer, Integer>();
		tabs = getTabFragments();
		viewPager = (ViewPager) findViewById(R.id.tab_view_pager);
		indicator = (PageIndicator) findViewById(R.id.tab_indicator);
		adapter = new TabFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new PageChangeListener());
		// Only one page on each side of the current one is kept, so farther tabs may lose their
		// views and have them rebuilt; flagMap still prevents a second onShow.
		viewPager.setOffscreenPageLimit(1);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(tabs != null && !tabs.isEmpty()) {
			if(hasFocus){
				// Only page 0 is checked here, as it is the pager's starting page; when focus
				// returns later, the flag is already set and nothing happens.
				int flag = flagMap.get(0) == null ? NO_SHOW : SHOWED;
				if(flag == NO_SHOW) {
					flagMap.put(0, SHOWED);
					tabs.get(0).onShow();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}

	private String parentId;
	protected List<TabFragment> getTabFragments() {
		// If the intent has no "parent_id" extra, getNewsColumns receives null.
		parentId = getIntent().getStringExtra("parent_id");
		MenuManager cm = new MenuManager();
		List<Column> columns = cm.getNewsColumns(parentId);
		List<TabFragment> tabs = new ArrayList<TabFragment>();
		
		for (Column nc : columns) {
			// Each tab is a plain ColumnFragment rather than one chosen by ColumnFragmentFactory,
			// and its column and title are set before it is added.
			ColumnFragment cf = new ColumnFragment();
			cf.setColumn(nc);
			cf.setTitle(nc.getTitle());
			tabs.add(cf);
		}
		return tabs;
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int index) {
			// The first selection of an index shows it; reselecting a page that was already shown,
			// including page 0, does nothing.
			int flag = flagMap.get(index) == null ? NO_SHOW : SHOWED;
			if(flag == NO_SHOW) {
				flagMap.put(index, SHOWED);
				tabs.get(index).onShow();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}
	
	class TabFragmentAdapter extends FragmentPagerAdapter {

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pager positions map one-to-one onto the tabs list built in getTabFragments.
			return tabs.get(position);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs.get(position).getTitle();
		}
	}
}
