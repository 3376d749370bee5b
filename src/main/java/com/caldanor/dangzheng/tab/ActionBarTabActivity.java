/*
 * Base activity that hosts a list of tab fragments in a swipeable pager with a tab indicator, and
 * calls each tab's onShow once, the first time it becomes visible. Subclasses supply the tabs by
 * overriding getTabFragments, and the adapter reads that same list. flagMap records which page
 * indexes have been shown: onPageSelected shows unflagged pages directly, while the first visible
 * page is shown by a delayed message posted when the window gains focus. The current page index
 * survives recreation through the saved state, and the options menu is rebuilt from whichever
 * fragment is current.
 */
package com.caldanor.dangzheng.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarFragmentActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;

import org.caldanor.android.util.LogUtil;

public class ActionBarTabActivity extends ActionBarFragmentActivity {
	protected TabFragment currentFragment;
	ViewPager viewPager;
	TabFragmentAdapter adapter;
	protected PageIndicator indicator;
	List<TabFragment> tabs;
	/**
	 * Maps a page index to SHOWED once that tab's onShow has run; a missing or null entry means it
	 * has not been shown yet.
	 */
	private HashMap<Integer, Integer> flagMap;
	private final int NO_SHOW = -1;
	private final int SHOWED = 1;
	private int currentPageNumber = 0;
	private final String TAG = "ActionBarTabActivity";
	
	// Shows the current tab shortly after the window gains focus
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The page is flagged before onShow, so a later focus gain or a selection of the same
			// index will not show it again.
			flagMap.put(currentPageNumber, SHOWED);
			tabs.get(currentPageNumber).onShow();
			LogUtil.d(TAG, "handleMessage" + currentPageNumber);
		};
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arction_bar_tab);
		if(savedInstanceState != null) {
			this.currentPageNumber = savedInstanceState.getInt("currentPageNumber", 0);
		}
		flagMap = new HashMap<Integer, Integer>();
		LogUtil.d(TAG, "onCreate" + currentPageNumber);
		tabs = getTabFragments();
		// getTabFragments returns null here, so currentFragment stays null unless a subclass
		// overrides it.
		if (tabs != null && !tabs.isEmpty()) {
			currentFragment = tabs.get(this.currentPageNumber);
		}
		viewPager = (ViewPager) findViewById(R.id.tab_view_pager);
		indicator = (PageIndicator) findViewById(R.id.tab_indicator);
		if(tabs != null && tabs.size() ==1) {
			((TabPageIndicator)indicator).setVisibility(View.GONE);
		}
		adapter = new TabFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new PageChangeListener());
		// The limit equals the tab count, so every tab's fragment is kept once created; for
		// example, 4 tabs give a limit of 4.
		viewPager.setOffscreenPageLimit(tabs.size());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Page 0 is already the pager's default, so only a restored, non-zero page needs
		// selecting. It is flagged while selected, so onPageSelected does not show it before its
		// fragment is attached, and then unflagged so the focus handler shows it once.
		if(this.currentPageNumber > 0) {
			if(savedInstanceState != null) {
				flagMap.put(this.currentPageNumber, SHOWED);
				viewPager.setCurrentItem(this.currentPageNumber);
				flagMap.put(this.currentPageNumber, null);
			}
		}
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
				// A null entry covers both a page never shown and the restored page that onCreate
				// deliberately unflagged.
				int flag = flagMap.get(currentPageNumber) == null ? NO_SHOW : SHOWED;
				LogUtil.d(TAG, "onWindowFocusChanged" + currentPageNumber + " " + (flagMap.get(currentPageNumber) == null) );
				if(flag == NO_SHOW) {
					// handleMessage ignores the what value 888 and shows whatever
					// currentPageNumber holds when the message runs, 50 ms later.
					handler.sendMessageDelayed(handler.obtainMessage(888), 50);
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null) {
			LogUtil.d(TAG, "onSaveInstanceState" + currentPageNumber);
			// Same key that onCreate reads back, with 0 as the default.
			outState.putInt("currentPageNumber", currentPageNumber);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			if (currentFragment != null) {
				// The fragment's return value is ignored, so the call always falls through to the
				// superclass.
				currentFragment.onOptionsItemSelected(item);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first means the menu holds only the current fragment's items, so switching tabs
		// replaces the items instead of merging them.
		menu.clear();
		if (currentFragment != null) {
			currentFragment.onCreateOptionsMenu(menu, getSupportMenuInflater());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Subclasses override this to supply the tabs; the adapter and the listeners index this list
	 * directly by page number.
	 */
	protected List<TabFragment> getTabFragments() {
		return null;
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@SuppressLint("NewApi")
		@Override
		public void onPageSelected(int index) {
			supportInvalidateOptionsMenu();
			// A page is shown the first time it is selected; during onCreate's restore the page is
			// flagged beforehand, so this branch is skipped for it.
			int flag = flagMap.get(index) == null ? NO_SHOW : SHOWED;
			if(flag == NO_SHOW) {
				flagMap.put(index, SHOWED);
				tabs.get(index).onShow();
			}
			if (tabs != null && !tabs.isEmpty()) {
				currentFragment = tabs.get(index);
				// Tracking the index here is what onSaveInstanceState stores and what the focus
				// handler shows.
				currentPageNumber = index;
				LogUtil.d(TAG, "onPageSelected" + currentPageNumber);
				invalidateOptionsMenu();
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
			// Pager positions map one-to-one onto the tabs list.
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy");
	}

}
