/*
 * Shows everyone's forum posts in a pull-to-refresh list, fetched from the server page by page.
 * loadData builds a request from the current user's credentials and currentPageNumber, then sends
 * it. On page 1 the reply replaces the list and the local cache; on later pages it is appended.
 * View creation, onShow and pull-down all reset to page 1 before loading, while pull-up advances
 * the page first. Because currentPageNumber is shared with the callback, it must be set before
 * loadData runs.
 */
package com.caldanor.dangzheng.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldanor.dangzheng.base.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.user.UserManager;

import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/*
 * 社情民意：所有人通过审核的发言及其回复。
 */
public class AllForumFragment extends ColumnFragment {
	
	private PullToRefreshListView listView;
	private final String	TAG = "AllForumFragment";
	private ResponseError error ;
	
	private ForumXml xml;
	
	private ForumManager forumManager = new ForumManager();
	
	private ForumListAdapter adapter;
	/**
	 * Sent as the page size with every request.
	 */
	private final int pageSize = 10;
	
	/**
	 * 1-based; the value 1 is what makes a reply replace the list instead of appending to it.
	 */
	private int currentPageNumber = 1;

	/**
	 * Pulling down resets to page 1, so the response replaces the list and the local tables;
	 * pulling up asks for the next page, which is appended.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			currentPageNumber = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			currentPageNumber++;
			loadData();
		}
   	};
	
	@Override
	public void onShow() {
		super.onShow();
		LogUtil.d(TAG, "show");
		// onShow can come before onCreateView has built the list; until then it loads nothing.
		if(listView != null) {
			refresh();
		}
	}
	
	/**
	 * setRefreshing only shows the indicator, so page 1 is requested here too.
	 */
	private void refresh() {
		currentPageNumber = 1;
		listView.setRefreshing();
		loadData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the activity so that failed replies can be shown to the user by their error
		// code.
		error  = new ResponseError(getActivity());
		// Public posts are shown with their replies but without review state or delete icon.
		adapter = new ForumListAdapter(getActivity());
		xml = new ForumXml() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_all_forum, null);
		listView = (PullToRefreshListView) v
				.findViewById(R.id.news_pull_refresh_list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(listViewRefreshListener);
		// The first page is requested as soon as the view exists.
		refresh();
		return v;
	}
	
	private void loadData() {
		HttpClient httpClient = new HttpClient();
		// The server address bound to the find-all path.
		String urlString=ServerAddress.getInstance().bind(Constants.HttpUrl.FORUM_FIND_ALL_URL);
		LogUtil.d(TAG, "url:" + urlString);
		String appid = UserManager.getInstance().getUserAreaCode();
		String userlogin = UserManager.getInstance().getUser().getAccount();
		String password=UserManager.getInstance().getUser().getPassword();
		String data = xml.getRequest(appid, userlogin, password, pageSize, currentPageNumber);
		LogUtil.d(TAG, "request page:" + currentPageNumber);
		
		httpClient.sendRequest(urlString, data, new HttpClientCallback(){

			@Override
			public void onResponse(String result, String url) {
					super.onResponse(result, url);
					LogUtil.d(TAG, result);
					// The indicator is stopped before parsing, so it also ends when the reply
					// fails.
					listView.onRefreshComplete();
					
					List<Forum> data = null;
					try {
						data=xml.getResponse(result);
					} catch (ServerResponseException e) {
						LogUtil.d(TAG, "errorCode:"+e.getErrorCode());
						error.showResponseError(e.getErrorCode());
						// A failed later page is asked for again on the next pull-up.
						if(currentPageNumber > 1) {
							// For example, a pull-up from page 2 asks for page 3; if that fails,
							// the counter goes back to 2.
							currentPageNumber--;
						}
						return ;
					}
					
					// Page 1 replaces the local tables and the list; later pages are appended.
					if(currentPageNumber == 1) {
						// The old rows are deleted before the insert, so the cache holds only the
						// newest first page.
						forumManager.deleteForums();
						forumManager.insertForums(data);
						adapter.clearData();
						adapter.addForumList(data);
					}else{
						adapter.addForumList(data);
					}
					// Runs after either branch, so the list redraws both on a replace and on an
					// append.
					adapter.notifyDataSetChanged();
			}
		});
	}
}
