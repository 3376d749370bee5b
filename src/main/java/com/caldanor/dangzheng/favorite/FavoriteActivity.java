/*
 * Shows the locally stored favorite news items in a pull-to-refresh list, ten per page, and opens
 * the tapped item in a web view activity. Pages come from FavoriteManager through loadData, which
 * appends to the shared list that FavoriteAdapdter reads. Pulling down resets the page number and
 * clears the list before reloading, while pulling up advances the page and appends. An options
 * menu entry deletes all favorites and reloads from page zero. The loading view doubles as the
 * empty-state message when the list is empty.
 */
package com.caldanor.dangzheng.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.wangshi.WangShiWebViewActivity;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.util.LogUtil;

/**
 * 收藏
 */
public class FavoriteActivity  extends  ActionBarActivity {  
	
	/**
	 * FavoriteManager holds no fields, so the clear-all menu handler works just as well with its
	 * own new instance.
	 */
	private FavoriteManager favoriteManager;
	
	/**
	 * Page size for every query; loadData computes the offset as currentPageNumber * pagesize, so
	 * with 10 per page, page 2 starts at row 20.
	 */
	private int SIZE=10;
	int  pagesize=SIZE;
	/**
	 * Backing data for FavoriteAdapdter, holding every page loaded since the last clear, in load
	 * order.
	 */
	protected List<News> list  ;

	int number=0;
	
	private PullToRefreshListView listView;
	/**
	 * Made visible with a no-favorites text when the list is empty, hidden otherwise.
	 */
	private ViewGroup loading;
	private FavoriteAdapdter favoriteAdapdter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());   
        getSupportActionBar().setTitle("");   
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);   
        
		
		setContentView(R.layout.activity_favorite);
		
		favoriteManager = new FavoriteManager();
		
		
		listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		loading = (ViewGroup)findViewById(R.id.loading);
		
		// Must exist before loadData runs, since loadData only appends to it.
		list = new ArrayList<News>();
		
		favoriteAdapdter = new FavoriteAdapdter();
		listView.setAdapter(favoriteAdapdter);
		
		listView.setOnRefreshListener(listViewRefreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				News  n = (News)parent.getAdapter().getItem(position);
				// Ids starting with "168_" open in WangShiWebViewActivity and all others open in
				// NewsWebViewActivity. The title, url and id are passed on in a new News; the 168_
				// prefix is left off because WangShiWebViewActivity adds it back.
				if(n.getId().startsWith("168_")){
					
					//网视图集
					 
					
						LogUtil.d(TAG,"click position:"+position);
						News news = new News();
						news.setTitle(n.getTitle());
						news.setUrl(n.getUrl());
						news.setId(n.getId().substring(4));
						LogUtil.d(TAG,"click title:"+news.getTitle());
						LogUtil.d(TAG,"click url:"+news.getUrl());
						Intent intent = new Intent(getApplicationContext(),WangShiWebViewActivity.class);
						intent.putExtra("news", news);
						startActivity(intent);
						
						
				}else{
					
					LogUtil.d(TAG,"click position:"+position);
					News news = new News();
					news.setTitle(n.getTitle());
					news.setUrl(n.getUrl());
					news.setId(n.getId());
					LogUtil.d(TAG,"click title:"+news.getTitle());
					LogUtil.d(TAG,"click url:"+news.getUrl());
					Intent intent = new Intent(getApplicationContext(),NewsWebViewActivity.class);
					intent.putExtra("news", news);
					startActivity(intent);
				
				}
			}});
		// First load: currentPageNumber is still 0, so this fetches rows from offset 0.
		loadData();
	}

	private void loadData(){
		LogUtil.d(TAG,"loadData()");
		// Appends the current page; for example, page 1 with pagesize 10 reads from offset 10. A
		// page past the end adds nothing and leaves the list unchanged.
		List<News> l = favoriteManager.getFavoriteList(pagesize, currentPageNumber * pagesize);
		list.addAll(l);
		favoriteAdapdter.notifyDataSetChanged();
		
		// Only loads started by a pull gesture have an indicator to end; the first call from
		// onCreate finds the view not refreshing.
		if(listView.isRefreshing()){
			listView.onRefreshComplete();
		}
		
		// The check covers the whole accumulated list, so an empty later page does not bring back
		// the empty-state message.
		if(list.size() == 0){
			loading.setVisibility(View.VISIBLE);
			((TextView)loading.findViewById(R.id.textView1)).setText("暂无收藏");
		}else{
			loading.setVisibility(View.GONE);
		}
	}
	//页码
	private int currentPageNumber = 0;

	/**
	 * Reads the activity's list directly, so new rows appear only after notifyDataSetChanged,
	 * which loadData calls after each append.
	 */
	public class FavoriteAdapdter  extends BaseAdapter{
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? 0 : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// Reuses a recycled row view when one is given and inflates the news item layout
			// otherwise.
			if(convertView == null){
				convertView = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.news_listview_item_view, null);
			}
			
			NetImageView iv	= (NetImageView)convertView.findViewById(R.id.news_image_view);
			TextView titleTv = (TextView)convertView.findViewById(R.id.news_title);
			TextView descriptionTv = (TextView)convertView.findViewById(R.id.news_description);
			
			News n = list.get(position);
			iv.setBackgroundResource(Resource.getInstance().getNewsDefaultImageId());
			iv.setImageUrl(n.getImageUrl(),100);
			titleTv.setText(n.getTitle());
			String des = n.getDescription();
			// Descriptions over 31 characters are cut to their first 29 plus an ellipsis, so a
			// 40-character one shows as 32 characters, while a 31-character one is kept whole.
			if(des != null && des.length()>31){
				des = des.substring(0, 29)+"...";
			}
			descriptionTv.setText(des);
			return convertView;
		} 
	}

	
	
	
	private String TAG = "FavoriteActivity";
	
	private PullToRefreshBase.OnRefreshListener2<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener2 <ListView>(){

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts at page 0 and clears the list first, because loadData only
			// appends.
			currentPageNumber = 0;
			list.clear();
			loadData();
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up appends the next page; the counter still advances when that page turns out
			// empty.
			currentPageNumber++;
			loadData();
		}};
		
		
		
		
		
		@Override
		 public boolean onMenuItemSelected(int featureId, MenuItem item) {

		  // The action bar's up button closes the activity.
		  if (item.getItemId() == android.R.id.home) {
		   finish();
		   return true;
		  }
		  else{
			   // Id 2 is the clear-all item added in onCreateOptionsMenu.
			   if(item.getItemId() == 2){
				   LogUtil.d(TAG,"清空");
			   		
				   // After all rows are deleted, page 0 reloads into the cleared list, which
				   // brings up the empty-state message.
				   FavoriteManager favoriteManager = new FavoriteManager();
				   favoriteManager.deleteFavorites();
				   currentPageNumber = 0;
				   list.clear();
				   loadData();
					Toast.makeText(getApplicationContext(), "清空成功", Toast.LENGTH_LONG).show();
			   }
		  }

		  // Reached for every item except home, including after clear-all.
		  return super.onMenuItemSelected(featureId, item);

		 }

		 @Override

		 public boolean onCreateOptionsMenu(Menu menu) {

		  // One overflow-style submenu holds the clear-all item with group 1, id 2 and order 0;
		  // onMenuItemSelected matches on that id.
		  SubMenu subMenu1 = menu.addSubMenu("Action Item");

		  subMenu1.add(1, 2, 0, "清空收藏");
		 
		  MenuItem subMenu1Item = subMenu1.getItem();
		  subMenu1Item.setIcon(R.drawable.abs__ic_menu_moreoverflow_normal_holo_dark);
		  subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		  return super.onCreateOptionsMenu(menu);

		 }
	
}
