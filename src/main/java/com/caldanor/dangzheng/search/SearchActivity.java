/*
 * Searches news by keyword and shows the results page by page in a pull-to-refresh list, and opens
 * a tapped result in a web view. The search button starts a new search, and pulling from the end
 * of the list asks for the next page. Both paths go through search(), which builds the request
 * with SearchXml from the current user's account, area code and device id and posts it. The
 * response handler parses the reply and appends it to the shared list that the inner adapter
 * reads.
 */
package com.caldanor.dangzheng.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.base.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.view.NetImageView;
import com.caldanor.dangzheng.webview.NewsWebViewActivity;

import java.util.ArrayList;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class SearchActivity extends ActionBarActivity implements
		View.OnClickListener {
	
	private Button searchBt;
	private EditText keywordEt;
	private PullToRefreshListView listView;
	private SearchAdapdter searchAdapdter;
	private SearchXml xml;
	private ProgressDialog dialog;

	/**
	 * Every request asks for 15 items per page, because pagesize is copied from this once and
	 * never changed.
	 */
	private int SIZE = 15;
	int pagesize = SIZE;// 每页多少数据
	/**
	 * Page numbers start at 1. A new search resets this to 1, and each pull-to-refresh adds one.
	 * A failed request takes its page back, so the next pull asks for it again.
	 */
	int number = 1;// 第几页
	/**
	 * The inner adapter reads this list directly. Each successful response appends to it, and only
	 * a search-button press clears it.
	 */
	protected ArrayList<News> list = new ArrayList<News>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setLogo(
				Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		xml = new SearchXml();

		setContentView(R.layout.activity_search);

		dialog = new ProgressDialog(this, 0);

		keywordEt = (EditText) findViewById(R.id.keyword_et);

		searchBt = (Button) findViewById(R.id.search_bt);
		searchBt.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listView);
		searchAdapdter = new SearchAdapdter();
		listView.setAdapter(searchAdapdter);
		// PULL_FROM_END puts the refresh gesture at the bottom of the list, so pulling there loads
		// the next page rather than reloading the first.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(listViewRefreshListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's getItem returns the list element at this position, so the cast
				// gives the News shown in the tapped row.
				News news = (News) parent.getAdapter()
						.getItem(position);
				itemClick(news);
			}
		});
		searchBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());

	}

	/**
	 * The whole News object travels to the web view as the extra "news", so the web view gets the
	 * fields parsed from the search response.
	 */
	private void itemClick(News n) {
		LogUtil.d(TAG, "n" + n.getDescription());
		Intent intent = new Intent(this, NewsWebViewActivity.class);
		intent.putExtra("news", n);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == searchBt) {
			// Page, list and view are reset before the request goes out, so the results of a new
			// keyword never follow the pages of an old one.
			number = 1;
			list.clear();
			searchAdapdter.notifyDataSetChanged();
			// The progress dialog is shown only for button searches. Pulls rely on the list's own
			// refresh indicator, and the response handler dismisses the dialog either way.
			dialog.setMessage("正在搜索...");
			dialog.show();
			search();
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			number++;
			search();
		}
	};
	private String TAG = "SearchActivity";

	/**
	 * The keyword is read from the text field at call time. A pull made after editing the field
	 * sends the new text with the next page number.
	 */
	private void search() {

		HttpClient httpClient = new HttpClient();
		User user = UserManager.getInstance().getUser();
		String urlStr  = ServerAddress.getInstance().bind(Constants.HttpUrl.GJJS_URL);
		String appid =  UserManager.getInstance().getUserAreaCode();
		String userlogin = user.getAccount();

		String password = user.getPassword();
		// Concatenating with "" turns the device id into a String, so a null id becomes the text
		// "null".
		String token = ""+DeviceParamters.getInstance().getDeviceId() ;
		String keyword = keywordEt.getText().toString();
		LogUtil.d(TAG, "url:" + urlStr);
		String data = xml.getRequest(appid, userlogin,
				password, keyword,pagesize, number,  token );

		// Only onResponse does any work here, because onCancelled and onBerforRequest are empty.
		httpClient.sendRequest(urlStr, data,
				new HttpClient.Callback() {

					@Override
					public void onCancelled() {

					}

					@Override
					public void onBerforRequest() {

					}

					@Override
					public void onResponse(String result, String url) {
						LogUtil.d(TAG, "result:" + result);
						try {
							// Parsing can throw ServerResponseException, and in that case nothing
							// from this reply is added to the list.
							ArrayList<News> l = xml.getResponse(result);
							list.addAll(l);
							searchAdapdter.notifyDataSetChanged();

							// onRefreshComplete is called only when a pull started this request,
							// which hides the list's loading indicator again.
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
							dialog.dismiss();
						} catch (ServerResponseException e) {
							number--;
							if (listView.isRefreshing()) {
								listView.onRefreshComplete();
							}
							dialog.dismiss();
							// The error code carried by the exception decides which message
							// ResponseError shows.
							new ResponseError(SearchActivity.this).showResponseError(e.getErrorCode());
							e.printStackTrace();
						}

					}
				});
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	
	/**
	 * The adapter has no data of its own. Its count and rows come from the activity's list, so
	 * notifyDataSetChanged must follow every change to that list.
	 */
	public class SearchAdapdter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// A fresh row is inflated on every call, and convertView is never reused.
			convertView = LayoutInflater.from(SearchActivity.this).inflate(
					R.layout.news_listview_item_view, null);
				NetImageView iv = (NetImageView) convertView
						.findViewById(R.id.news_image_view);
				TextView titleTv = (TextView) convertView
						.findViewById(R.id.news_title);
				TextView descriptionTv = (TextView) convertView
						.findViewById(R.id.news_description);

				News n = list.get(position);
				
				// The default news image is set as the background, so it shows behind the net
				// image until that image loads.
				iv.setBackgroundResource(Resource.getInstance()
						.getNewsDefaultImageId());
				iv.setImageUrl(n.getImageUrl(), 100);
				titleTv.setText(n.getTitle());
				String description = n.getDescription();
				// Descriptions longer than 25 characters are cut to 23 characters plus "...". For
				// example, 30 characters become 26, while exactly 25 characters are kept whole.
				if (description != null && description.length() > 25) {
					description = description.substring(0, 23) + "...";
				}
				descriptionTv.setText(description);

				// A null read count is replaced with "0" on the News object itself, so the web
				// view gets that value too.
				if (null == n.getReadCount()) {
					n.setReadCount("0");
				}

			
			return convertView;
		}

	}
}
