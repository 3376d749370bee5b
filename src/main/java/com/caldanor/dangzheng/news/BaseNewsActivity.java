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

import java.util.List;

/**
 * Subclasses supply the column list, and each column becomes one pager tab titled with the
 * column's name.
 */
public abstract class BaseNewsActivity extends SherlockFragmentActivity {
	ViewPager viewPager;
	
	TabFragmentAdapter adapter;
	
	private List<Column> catalog;
	
	protected PageIndicator indicator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_news);
		
		// The list must be set before setAdapter below, because the adapter's getCount reads
		// catalog.size() as soon as the pager is attached.
		catalog = provideNewsColumn();
		
		adapter = new TabFragmentAdapter(getSupportFragmentManager());
		viewPager = (ViewPager)findViewById(R.id.base_news_pager);
		indicator = (PageIndicator)findViewById(R.id.base_news_tab_indicator);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
	}

	protected abstract List<Column> provideNewsColumn();
	
	class TabFragmentAdapter extends FragmentPagerAdapter {

		public TabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Column column = catalog.get(position);
			ColumnFragment cf = column.getColumnFragment();
			cf.setColumn(column);
			cf.setTitle(column.getTitle());
			return cf;
		}

		@Override
		public int getCount() {
			// One tab per column, in the order provideNewsColumn returned them.
			return catalog.size();
		}
		
		public CharSequence getPageTitle(int position) {
            return catalog.get(position).getTitle();
        }
		
	}
}
