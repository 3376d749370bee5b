/*
 * Shows a paged list of points of interest from a Baidu map POI search for one fixed city and
 * keyword, and opens a map screen for the tapped entry. onCreate binds an MKSearch to the
 * application's BMapManager with a listener, sets the page size and sends the first query. Results
 * come back through MyMKSearchListener, which appends each page to the adapter's list. Pulling up
 * from the end of the list advances the page counter number and asks for the next page; the
 * listener ends that refresh, and takes the counter back when a page fails.
 */
package com.caldanor.dangzheng.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.DangZhengApplication;
import com.caldanor.dangzheng.base.Resource;

import java.util.ArrayList;

import org.caldanor.android.util.LogUtil;

public class PoiSearchActivity extends ActionBarActivity {

	private String TAG = "PoiSearchActivity";
	/**
	 * MKSearch 需要使用Application来初始化
	 */
	private MKSearch mSearch = null;

	/*
	 * define View
	 */
	private MapView mMapView = null;

	private ArrayAdapter<String> sugAdapter = null;

	// 创建listview
	private PullToRefreshListView listView;
	// 创建adpter
	private PoiSearchAdapter poiAdapdter;
	/**
	 * Page counter. It starts at 1 and is incremented before every goToPoiPage call, so the first
	 * pull-up requests page 2. A failed request takes its page back.
	 */
	int number = 1;

	// 列表数据，由activity/adapter获取
	protected ArrayList<MKPoiInfo> list = new ArrayList<MKPoiInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_poi_search);

		LogUtil.d(TAG, "poiSearchActivity");

		mSearch = new MKSearch();
		BMapManager bMapManager = ((DangZhengApplication) getApplication()).getBMapManager();
		// The listener is given in init, so every later answer of this MKSearch, including the
		// first query below and each goToPoiPage, comes back through MyMKSearchListener.
		mSearch.init(bMapManager, new MyMKSearchListener());

		// Set before the first query is sent, so the first page already uses this size.
		MKSearch.setPoiPageCapacity(15); // 每页显示15个
		mSearch.poiSearchInCity("济南", "超市");

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		poiAdapdter = new PoiSearchAdapter(getApplicationContext());
		poiAdapdter.setList(list);
		// The listener adds pages through poiAdapdter.getList() and then calls
		// notifyDataSetChanged, so the list shown is the one the adapter holds, starting from this
		// empty one.
		listView.setAdapter(poiAdapdter);
		// Only a pull past the last row starts a refresh, and a refresh here means loading the
		// next page, not reloading the first.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(listViewRefreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the list view's own adapter, so the position given by
				// the click is used with the adapter that produced it.
				itemClick((MKPoiInfo) parent.getAdapter().getItem(position));

			}
		});
		LogUtil.d(TAG, "开始搜索");
	}

	/**
	 * Opens PoiMapActivity with only the entry's address and name, under the extra keys "address"
	 * and "name".
	 */
	private void itemClick(MKPoiInfo mkPoiInfo) {
		Intent it=new Intent(this,PoiMapActivity.class);
		it.putExtra("address", mkPoiInfo.address);
		it.putExtra("name", mkPoiInfo.name);
		startActivity(it);
	}

	private class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

			// Each page is appended to the adapter's list, which is never cleared, so earlier
			// pages stay visible. Every answer ends the running pull-up refresh.
			if (error == 0 && res != null) {
				// A successful answer with no entries adds nothing and keeps the advanced counter,
				// so unlike a failure the next pull asks for the page after it.
				if (res.getCurrentNumPois() > 0) {
					// 加载List数据
					poiAdapdter.getList().addAll(res.getAllPoi());
					poiAdapdter.notifyDataSetChanged();
				}
			} else {
				// A null result or non-zero error shows a message and leaves the list as it is.
				// The next pull asks for the failed page again.
				number--;
				Toast.makeText(PoiSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			}
			// The first query comes from onCreate, not from a pull, so its answer arrives while no
			// refresh is running.
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			if (res == null || res.getAllSuggestions() == null) {
				return;
			}

			// Replaces all suggestion entries with the keys of this result, skipping null keys; a
			// null result or null suggestion list keeps the old entries.
			sugAdapter.clear();
			for (MKSuggestionInfo info : res.getAllSuggestions()) {
				if (info.key != null)
					sugAdapter.add(info.key);
			}
			sugAdapter.notifyDataSetChanged();
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			// Only reports the outcome as a short toast; nothing else is opened or changed here.
			if (error != 0) {
				Toast.makeText(PoiSearchActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PoiSearchActivity.this, "成功，查看详情页面", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 上拉加载下一页
	private PullToRefreshBase.OnRefreshListener<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The counter is advanced before the request is sent; a failed page takes it back.
			number++;

			LogUtil.d(TAG, "下一页：" + number);

			// Example: with number at 1 after the first page, this pull makes it 2 and asks for
			// page 2.
			mSearch.goToPoiPage(number);
		}
	};
}
