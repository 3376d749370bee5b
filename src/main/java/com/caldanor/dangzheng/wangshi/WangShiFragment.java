/*
 * Shows one column's news as a pull-to-refresh list with a carousel of image items above it. Items
 * whose type is "2" go to the auto-scrolling header pager, each with one indicator dot, and all
 * other items go to the list. onShow first fills both from the rows stored for the column through
 * NewsManager, then requests page 1 from the server. Pull-down reloads page 1 and pull-up appends
 * the next page. A page-1 response replaces the stored rows and rebuilds newsList, topNewsList and
 * topImageViews, which the pager adapter and the indicator read from.
 */
package com.caldanor.dangzheng.wangshi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.news.NewsManager;
import com.caldanor.dangzheng.news.NewsXml;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.dangzheng.view.NetImageView;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class WangShiFragment extends ColumnFragment {
	private final String TAG = "WangShiFragment";

	private PullToRefreshListView listView;
	private WangShiListAdapter adapter;

	private AutoScrollViewPager topImageViewPager;
	private View topImageListView;
	private LinearLayout indicator;
	private TextView topIndicatorText;

	private TopImageViewPagerAdapter topImageViewPagerAdapter;

	private ResponseError error;

	private NewsXml xml;
	private NewsManager newsManager = new NewsManager();

	/**
	 * newsList holds the list rows and topNewsList holds the carousel items, in the same order as
	 * topImageViews and the indicator dots.
	 */
	private List<News> newsList = new ArrayList<News>();
	private List<News> topNewsList = new ArrayList<News>();

	/**
	 * One inflated page per carousel item; the pager adapter takes both its count and its pages
	 * from this list.
	 */
	private List<View> topImageViews;

	private final int pageSize = 10;
	/**
	 * Page numbers start at 1: a response for page 1 replaces everything, and any higher page is
	 * appended to the list.
	 */
	private int currentPageNumber = 1;

	@Override
	public void onShow() {
		super.onShow();

		LogUtil.d(TAG, "show");
		// The views stay null until onCreateView has run.
		if (listView == null) {
			return;
		}
		initListView();
		// Cached rows are shown first by initListView, then page 1 is loaded (the list's
		// setRefreshing does not call the refresh listener).
		listView.setRefreshing();
		loadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		error = new ResponseError(getActivity());
		adapter = new WangShiListAdapter(getActivity().getApplicationContext());
		topImageViews = new ArrayList<View>();
		xml = new NewsXml();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtil.d(TAG, "onCreateView" + this.toString());

		View ll = inflater.inflate(R.layout.fragment_news, null);
		listView = (PullToRefreshListView) ll
				.findViewById(R.id.news_pull_refresh_list);

		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.top_image_view, null);
		topImageListView = rootView.findViewById(R.id.top_image_view_rl);
		indicator = (LinearLayout) rootView
				.findViewById(R.id.top_image_view_indicator_ll);

		topImageViewPager = (AutoScrollViewPager) topImageListView
				.findViewById(R.id.top_image_view_pager);
		topImageViewPagerAdapter = new TopImageViewPagerAdapter();
		topImageViewPager.setAdapter(topImageViewPagerAdapter);

		// Keeps up to three pages on each side of the current one alive in the pager.
		topImageViewPager.setOffscreenPageLimit(3);
		topImageViewPager
				.setOnPageChangeListener(new TopPageChangeListener());
		topIndicatorText = (TextView) topImageListView
				.findViewById(R.id.top_image_view_indicator_text_view);

		// The carousel is the inner ListView's header, added before setAdapter, which older
		// ListView versions require.
		listView.getRefreshableView().addHeaderView(rootView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(listViewRefreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Once a header is added, parent's adapter wraps the list adapter together with
				// the header, so getItem takes the header-shifted position as it is.
				itemClick((News) parent.getAdapter().getItem(position));
			}
		});

		// The fields outlive the view, so a recreated view shows the carousel only if earlier data
		// had carousel items.
		if (topNewsList == null || topNewsList.isEmpty()) {
			topImageListView.setVisibility(View.GONE);
		} else {
			topImageListView.setVisibility(View.VISIBLE);
		}

		return ll;
	}

	private void itemClick(News n) {
		// Opens the item's page; putExtra with a News only compiles because News can be stored in
		// an Intent.
		Intent intent = new Intent(getActivity(), WangShiWebViewActivity.class);
		intent.putExtra("news", n);
		startActivity(intent);
	}

	private void initListView() {
		// Rows stored for this column are split by updateData, and the resulting list rows are
		// appended to the adapter.
		List<News> nl = newsManager.getNewsListByColumnId(column.getId());
		updateData(nl);
		adapter.addNewsList(newsList);

		if (topNewsList == null || topNewsList.isEmpty()) {
			topImageListView.setVisibility(View.GONE);
		} else {
			topImageListView.setVisibility(View.VISIBLE);
			topIndicatorText.setText(topNewsList.get(0).getTitle());
			topImageViewPagerAdapter.notifyDataSetChanged();
		}
	}

	// 新闻列表下拉监听
	private PullToRefreshBase.OnRefreshListener2<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Going back to page 1 makes the response replace the list instead of extending it.
			currentPageNumber = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is raised before the request; the error path lowers it again.
			currentPageNumber++;
			loadData();
		}

	};

	private void loadData() {
		HttpClient httpClient = new HttpClient();
		String httpUrl = ServerAddress.getInstance().bind(
				Constants.HttpUrl.NEWS_URL);
		String token = String.valueOf(
				DeviceParamters.getInstance().getDeviceId());
		// The request carries the column id, the page size, the page number, an empty argument and
		// the device id as token.
		String data = xml.generateNewsRequest(column.getId(),
				String.valueOf(pageSize),
				String.valueOf(currentPageNumber), "",
				token);

		LogUtil.d(TAG, data);
		httpClient.sendRequest(httpUrl, data, new HttpClientCallback() {
			@Override
			public void onResponse(String result, String url) {
				super.onResponse(result, url);

				LogUtil.d(TAG, result);
				// The pull indicator is stopped before parsing, so it also stops when the response
				// is an error.
				listView.onRefreshComplete();

				List<News> nl;
				try {
					nl = xml.convertResponseToNews(result);
				} catch (ServerResponseException e) {
					// The next pull asks for the failed page again.
					currentPageNumber--;
					error.showResponseError(e.getErrorCode());
					return;
				}


				// Later pages go straight to the list adapter: carousel-type items become type "1"
				// and are listed as ordinary rows, and the carousel is left as it is.
				if (currentPageNumber != 1) {
					for (News n : nl) {
						if (n.getType().equals("2")) {
							n.setType("1");
						}
					}
					adapter.addNewsList(nl);
				} else {
					// All three lists are cleared because updateData only appends; a reload with 2
					// carousel items and 8 rows leaves sizes 2 and 8 rather than growing.
					topNewsList.clear();
					topImageViews.clear();
					newsList.clear();

					// The stored rows for the column are replaced with the whole page, carousel
					// items included, so the next onShow starts from them.
					rereshLocalData(nl);
					updateData(nl);
					// A fresh pager adapter makes the pager drop the pages it made from the old
					// views.
					topImageViewPagerAdapter = new TopImageViewPagerAdapter();
					topImageViewPager.setAdapter(topImageViewPagerAdapter);
					adapter.clearData();
					adapter.addNewsList(newsList);
					if (topNewsList == null || topNewsList.isEmpty()) {
						topImageListView.setVisibility(View.GONE);
					} else {
						topImageListView.setVisibility(View.VISIBLE);
						topIndicatorText.setText(topNewsList.get(0).getTitle());
					}
				}

				// Both adapters are told about the change in either branch.
				adapter.notifyDataSetChanged();
				topImageViewPagerAdapter.notifyDataSetChanged();
			}

		});
	}

	private void rereshLocalData(List<News> newsList) {
		// Old rows are deleted before the new ones are inserted, so a column never keeps rows from
		// an earlier page 1.
		newsManager.deleteNewsByColumnId(column.getId());
		newsManager.insertNews(newsList, column.getId());
	}

	// 将新闻列表分别加入头部图片和列表项
	private void updateData(List<News> nl) {
		// When the fragment is detached nothing is added; after a page-1 reload the lists stay
		// empty.
		if (getActivity() == null) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// The dots are rebuilt from scratch, one per carousel item in nl.
		indicator.removeAllViews();

		for (News n : nl) {
			if (n.getType().equals("2")) {
				// 设置头部图片
				topNewsList.add(n);

				RelativeLayout rl = (RelativeLayout) LayoutInflater.from(
						getActivity()).inflate(R.layout.net_image_page, null);
				NetImageView iv = (NetImageView) rl
						.findViewById(R.id.net_image_page_view);
				iv.setBackgroundResource(Resource.getInstance()
						.getTopDefaultImageId());
				iv.setImageUrl(n.getImageUrl(), 200);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each listener keeps its own n, so a tap on a page opens that page's
						// item.
						itemClick(n);
					}
				});
				topImageViews.add(rl);

				View v = inflater.inflate(R.layout.home_top_indicator_view,
						null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				indicator.addView(v, lp);
			} else {
				newsList.add(n);
			}
		}

		// The first dot starts selected to match the pager's first page.
		if (topNewsList.size() != 0) {
			View v = indicator.getChildAt(0);
			ImageView iv = (ImageView) v
					.findViewById(R.id.home_top_indicator_iv);
			iv.setBackgroundResource(Resource
					.getInstance()
					.getIndicatorDotResource()
					.getSelectedIndicatorDotResourceId());
		}

	}

	// 头部图片滚动适配器
	private class TopImageViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return topImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page itself is removed: after a page-1 reload topImageViews holds the new set.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored view is added as it is, so the pager shows the same objects that
			// topImageViews holds.
			container.addView(topImageViews.get(position));
			return topImageViews.get(position);
		}
	}

	private class TopPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Selects the dot at position and unselects the rest, and shows that item's title;
			// with 3 dots and position 1, dot 1 is selected and dots 0 and 2 are not.
			int size = indicator.getChildCount();
			for (int i = 0; i < size; i++) {
				News n = topNewsList.get(position);
				View v = indicator.getChildAt(i);
				topIndicatorText.setText(n.getTitle());
				ImageView iv = (ImageView) v
						.findViewById(R.id.home_top_indicator_iv);
				if (i == position) {
					iv.setBackgroundResource(Resource.getInstance()
							.getIndicatorDotResource()
							.getSelectedIndicatorDotResourceId());
				} else {
					iv.setBackgroundResource(Resource.getInstance()
							.getIndicatorDotResource()
							.getUnSelectedIndicatorDotResourceId());
				}
			}
		}
	}
}
