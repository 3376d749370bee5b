/*
 * Shows one column's news as a pull-to-refresh list whose header is a carousel of the items of
 * type "2". onShow first shows locally stored news, then loadData fetches pages from the server:
 * page 1 replaces both the stored copy and what is shown, and later pages are appended. updateData
 * splits a batch between the carousel (topNewsList, topImageViews and the indicator dots) and the
 * list rows (newsList). Carousel position indexes all three carousel collections, so they must
 * keep the same length and order. Views are built in onCreateView, and onShow does nothing before
 * that.
 */
package com.caldanor.dangzheng.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.dangzheng.base.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class NewsFragment extends ColumnFragment {
	
	/**
	 * Non-carousel items gathered by updateData; NewsListAdapter copies them into its own list,
	 * and page 1 clears this list before refilling it.
	 */
	private List<News> newsList = new ArrayList<News>();
	
	//top image view
	private List<View>topImageViews;
	/**
	 * Parallel to topImageViews and the indicator's children: element i is the news item behind
	 * carousel page i and dot i.
	 */
	private List<News>topNewsList = new ArrayList<News>();
	private AutoScrollViewPager topImageViewPager;
	private LinearLayout indicator;
	private TopImageViewPagerAdapter topImageViewPagerAdapter;
	private TextView topIndicatorText;
	
	/**
	 * Sent as the page size of every request.
	 */
	private final int pageSize = 10;
	/**
	 * This is 1-based. Page 1 means a full reload, and any higher page is appended. A failed
	 * request takes its page back, so the next pull asks for it again.
	 */
	private int currentPageNumber = 1;
	
	private PullToRefreshListView listView;
	private NewsListAdapter adapter;
	
	/**
	 * Header container for the carousel, hidden whenever topNewsList is empty.
	 */
	private View topImageListView;
	
	private NewsManager newsManager = new NewsManager();
	
	private ResponseError error;
	
	private final String TAG = "NewsFragment";
	
	private NewsXml xml;
	
	

	/**
	 * Shows locally stored news first, then puts the list into the refreshing state and loads
	 * page 1 (the list's setRefreshing does not call the refresh listener).
	 */
	public void onShow() {
		super.onShow();
		LogUtil.d(TAG, "show");
		
		// listView and the carousel views stay null until onCreateView has run.
		if(listView != null) {
			initListView();
			listView.setRefreshing();
			loadData();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		error = new ResponseError(getActivity());
		
		adapter = new NewsListAdapter(getActivity().getApplicationContext());
		
		topImageViews = new ArrayList<View>();

		xml = new NewsXml();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LogUtil.d(TAG,"onCreateView"+toString());
		
		View view = inflater.inflate(R.layout.fragment_news, null);
		
		listView = (PullToRefreshListView)view.findViewById(R.id.news_pull_refresh_list);
		
		//inflate top image
		View rootView = inflater.inflate(R.layout.top_image_view, null);
		
		topImageListView = rootView.findViewById(R.id.top_image_view_rl);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The carousel is sized to a 16:9 box across the screen width, e.g. width 1080 gives 1080
		// * 9 / 16 = 607 pixels after integer division.
		int height = display.getWidth() * 9 / 16;
		topImageListView.getLayoutParams().height = height;
		indicator = (LinearLayout)rootView.findViewById(R.id.top_image_view_indicator_ll);
		topImageViewPager = (AutoScrollViewPager) topImageListView.findViewById(R.id.top_image_view_pager);
		
		topImageViewPagerAdapter = new TopImageViewPagerAdapter();
		topImageViewPager.setAdapter(topImageViewPagerAdapter);
		// Keeps up to three carousel pages on each side attached to the pager.
		topImageViewPager.setOffscreenPageLimit(3);
		topImageViewPager.setOnPageChangeListener(new TopPageChangeListener());
		
		topIndicatorText = (TextView)topImageListView.findViewById(R.id.top_image_view_indicator_text_view);
		
		// The carousel scrolls with the list as a header, which shifts list positions.
		listView.getRefreshableView().addHeaderView(rootView);
		
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(listViewRefreshListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the list's own adapter rather than NewsListAdapter,
				// because that adapter accounts for the header views in position.
				News n =(News)parent.getAdapter().getItem(position);
				itemClick(n);

			}
		});
		
		// Reflects carousel items already loaded, as when the view is built again after data
		// arrived.
		if(topNewsList == null || topNewsList.isEmpty()) {
			topImageListView.setVisibility(View.GONE);
		} else {
			topImageListView.setVisibility(View.VISIBLE);
		}
		
		
		return view;
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Page 1 sends the response down the full-reload branch in loadData.
			currentPageNumber = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Moves to the next page before the request, e.g. after page 1 a pull up asks for page
			// 2.
			currentPageNumber ++;
			loadData();
		}

		
		
	};
	
	private class TopImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return topImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			// Each page's key object is its view, since instantiateItem returns the view itself.
			return v == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup v,int position,Object arg2) {
			// topImageViews can be cleared on reload before the pager removes its old pages, so a
			// stale position is skipped.
			if(position < topImageViews.size()) {
				v.removeView(topImageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup v, int position) {
			v.addView(topImageViews.get(position));
			return topImageViews.get(position);
		}
		
	}
	
	private class TopPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// The dot count equals topNewsList's size because updateData adds one dot per carousel
			// item; dot i is marked selected only when i equals position.
			int size = indicator.getChildCount();
			
			for(int i = 0; i < size; i++) {
				News n = topNewsList.get(position);
				View v = indicator.getChildAt(i);
				
				topIndicatorText.setText(n.getTitle());
				
				ImageView iv = (ImageView)v.findViewById(R.id.home_top_indicator_iv);
				if(i == position) 
					iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
				else 
					iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getUnSelectedIndicatorDotResourceId());
			}
		}

	}
	
	private void itemClick(News n) {
		Intent intent = new Intent(getActivity(), NewsWebViewActivity.class);
		
		// putExtra accepts the item only if News is Serializable or Parcelable.
		intent.putExtra("news", n);
		startActivity(intent);
	}
	
	private void initListView() {
		
		// column is set on this fragment before onShow; the stored list goes through updateData,
		// which fills newsList and the carousel collections.
		List<News> nl = newsManager.getNewsListByColumnId(column.getId());
		
		updateData(nl);
		
		LogUtil.d(TAG,"adapter == null"+(adapter == null));
		LogUtil.d(TAG,"newsList == null"+(newsList == null));
		
		if(adapter == null) {
			LogUtil.d(TAG,"adapter==null return");
			return;
		}
		adapter.addNewsList(newsList);
		
		
		
		if(topNewsList == null || topNewsList.isEmpty()) {
			topImageListView.setVisibility(View.GONE);
		} else {
			topImageListView.setVisibility(View.VISIBLE);
			// updateData has already marked the first dot, so the first title is shown to match.
			topIndicatorText.setText(topNewsList.get(0).getTitle());
			this.topImageViewPagerAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low memory closes the host activity, not just this fragment.
		getActivity().finish();
	}
	
	private void loadData() {
		HttpClient httpClient = new HttpClient();
		
		String httpUrl = ServerAddress.getInstance().bind(Constants.HttpUrl.NEWS_URL);
		String token = String.valueOf(DeviceParamters.getInstance().getDeviceId());
		// The device id is used as the token.
		String data = xml.generateNewsRequest(column.getId(), String.valueOf(pageSize), 
				String.valueOf(this.currentPageNumber), "",token);
		
		LogUtil.d(TAG,data);
		
		httpClient.sendRequest(httpUrl, data, new HttpClientCallback(){

			@Override
			public void onResponse(String result, String url) {
				super.onResponse(result, url);
				
				LogUtil.d(TAG,result);
				
				// Stops the refresh spinner before parsing, so it ends whether or not parsing
				// fails.
				listView.onRefreshComplete();
				
				final List<News>nl;
				try {
					nl = xml.convertResponseToNews(result);
				} catch (ServerResponseException ex) {
					currentPageNumber--;
					error.showResponseError(ex.getErrorCode());
					return;
				}
				
				if(currentPageNumber == 1) {
					// updateData only appends, so all three carousel and list collections are
					// emptied first to avoid duplicates on reload.
					topNewsList.clear();
					topImageViews.clear();
					newsList.clear();
					
					// The stored copy is replaced with the whole response, carousel items
					// included.
					rereshLocalData(nl);
					
					updateData(nl);
					
					// A new adapter makes the pager drop its cached pages; notifyDataSetChanged
					// alone keeps them, since PagerAdapter reports existing items as unchanged by
					// default.
					topImageViewPagerAdapter = new TopImageViewPagerAdapter();
					topImageViewPager.setAdapter(topImageViewPagerAdapter);
					
					adapter.clearData();
					adapter.addNewsList(newsList);
					
					if(topNewsList == null || topNewsList.isEmpty()) {
						topImageListView.setVisibility(View.GONE);
					} else {
						topImageListView.setVisibility(View.VISIBLE);
						
						topIndicatorText.setText(topNewsList.get(0).getTitle());
						
					}
					
				} else {
					//save in local
					newsManager.insertNews(nl, column.getId());
					// Items are stored with their original type first; type "2" is then rewritten
					// to "1" on the shown items only, and the whole page goes to the list with
					// none sent to the carousel.
					for(News n : nl) {
						if(n.getType().equals("2"))
							n.setType("1");
					}
					adapter.addNewsList(nl);
				}
				
				// Both branches change adapter data, so both views are refreshed here.
				adapter.notifyDataSetChanged();
				topImageViewPagerAdapter.notifyDataSetChanged();
				
			}
			
		});
	}
	
	/**
	 * Delete then insert, so the column's stored news matches the latest page 1.
	 */
	private void rereshLocalData(final List<News>newsList) {
		newsManager.deleteNewsByColumnId(column.getId());
		
		newsManager.insertNews(newsList, column.getId());
	}

	private void updateData(List<News> nl) {
		
		// Returns before touching any view when the fragment is detached, leaving all collections
		// unchanged.
		if(getActivity() == null)
			return;
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		// Dots are removed, then one is added per carousel item in this batch.
		indicator.removeAllViews();
		
		for(final News n : nl) {
			if(n.getType().equals("2")) {
				this.topNewsList.add(n);
				RelativeLayout rl = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.net_image_page, null);
				NetImageView iv = (NetImageView)rl.findViewById(R.id.net_image_page_view);
				iv.setBackgroundResource(Resource.getInstance().getTopDefaultImageId());
				iv.setImageUrl(n.getImageUrl(), -1);
				
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						itemClick(n);
					}
				});
				
				this.topImageViews.add(rl);
				
				View v = inflater.inflate(R.layout.home_top_indicator_view, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				indicator.addView(v, lp);
			} else {
				newsList.add(n);
			}
		}
		
		// The pager starts on page 0, so the first dot is marked selected to match.
		if(this.topNewsList.size() != 0) {
			View v = indicator.getChildAt(0);
			ImageView iv = (ImageView)v.findViewById(R.id.home_top_indicator_iv);
			iv.setBackgroundResource(Resource.getInstance().getIndicatorDotResource().getSelectedIndicatorDotResourceId());
		}
		
	}
	
	@Override
	public void onResume() {
		// Rows may have changed while paused, so the list is refreshed on every resume.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	
	
}
