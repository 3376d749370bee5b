/*
 * Builds a swipeable tab strip of column fragments from the list a subclass returns, and tells
 * each fragment once when its page is first seen. onCreate takes the columns, binds each column's
 * fragment to that column and its title, then wires the pager, its adapter and the page indicator.
 * Page selections and the first window focus both go through show, which skips repeats. The
 * adapter reads the same catalog and fragments lists, which are filled together and must stay in
 * step.
 */
package com.caldanor.dangzheng.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class BaseNewsActivity extends SherlockFragmentActivity {
	ViewPager viewPager;
	
	TabFragmentAdapter adapter;
	
	/**
	 * Set once in onCreate; fragments holds one entry per element, in the same order, so one
	 * position indexes both.
	 */
	private List<Column> catalog;
	
	private List<ColumnFragment> fragments = new ArrayList<ColumnFragment>();
	
	// Pages whose fragment has had onShow, which runs once per page.
	private HashSet<Integer> shownPages = new HashSet<Integer>();
	
	protected PageIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_news);
		
		// Called before any view exists, so the adapter below sees the full list from its first
		// count.
		catalog = provideNewsColumn();
		for (Column column : catalog) {
			ColumnFragment cf = column.getColumnFragment();
			cf.setColumn(column);
			cf.setTitle(column.getTitle());
			fragments.add(cf);
		}
		
		adapter = new TabFragmentAdapter(getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.base_news_pager);
		indicator = (PageIndicator)findViewById(R.id.base_news_tab_indicator);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		// Page changes are observed through the indicator, which was attached to the pager on the
		// line above.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				show(index);
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Page 0 gets no page-selected callback at startup, so it is shown on the first focus gain.
		if (hasFocus) {
			show(0);
		}
	}
	
	/**
	 * An index past the end is ignored, and HashSet.add returns false for an index already
	 * present, so repeated focus gains call show(0) but run onShow only the first time.
	 */
	private void show(int index) {
		if (index < fragments.size() && shownPages.add(index)) {
			fragments.get(index).onShow();
		}
	}

	/**
	 * Subclass hook, called once from onCreate after the layout is set; each Column must supply a
	 * fragment through getColumnFragment.
	 */
	protected abstract List<Column> provideNewsColumn();
	
	class TabFragmentAdapter extends FragmentPagerAdapter {

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment built in onCreate, so the pager reuses those instances rather
			// than creating new ones.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// Same size as fragments, since both come from one loop over catalog.
			return catalog.size();
		}
		
		public CharSequence getPageTitle(int position) {
            return catalog.get(position).getTitle();
        }
		
	}
}
