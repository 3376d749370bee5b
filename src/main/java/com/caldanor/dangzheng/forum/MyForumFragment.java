/*
 * Shows the signed-in user's own forum posts in a pull-to-refresh list, loaded page by page from
 * the server. A pull-down, showing the tab, returning from a reply and a successful delete each
 * set currentPageNumber to 1 and call loadData, while a pull-up first increments it. loadData
 * builds an XML request from the stored area code, account and password through ForumXml. Its
 * callback either replaces the list and the local table (page 1) or appends the rows to the
 * adapter (later pages). loadData needs xml from onCreate and listView from onCreateView, and
 * reply and delete taps come back from the adapter through IOnListItemClick.
 */
package com.caldanor.dangzheng.forum;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.base.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.exception.ResponseError;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.tab.ColumnFragment;
import com.caldanor.dangzheng.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/*
 * 我的回复。 
 */
public class MyForumFragment extends ColumnFragment implements ForumListAdapter.IOnListItemClick {
	
	/**
	 * Bound in onCreateView and null before it, which is why onShow checks it.
	 */
	private PullToRefreshListView listView;
	private final String	TAG = "MyForumFragment";
	/**
	 * Turns server error codes into messages for the user; code 13 is never passed to it here.
	 */
	private ResponseError error ;
	
	// 发送请求的帮助类
	private ForumXml xml;
	
	/**
	 * Local store of posts, emptied and refilled on every page-1 load.
	 */
	private ForumManager forumManager = new ForumManager();
	
	// 适配器
	private ForumListAdapter adapter;
	// 数据
	private List<Forum> forumList = new ArrayList<Forum>();
	// 每页显示的数据数
	private final int pageSize = 10;
	
	// 当前页数
	private int currentPageNumber = 1;

	private Button login_btn;

	
	/**
	 * Pull-down always asks for page 1 again; pull-up asks for the page after the last one
	 * requested.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> listViewRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 刷新操作时候，清空页码
			currentPageNumber = 1;
			loadData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// For example, after pages 1 and 2 a pull-up sets the counter to 3 and requests page
			// 3; if that request fails, the callback steps it back to 2.
			currentPageNumber++;
			loadData();
		}
   	};
	
	@Override
	public void onShow() {
		super.onShow();
		
		LogUtil.d(TAG, "show");
	
		// xml is created in onCreate, so before that onShow loads nothing. Showing the tab reloads
		// from page 1, whatever page the list was pulled up to.
		if(xml != null) {
			currentPageNumber = 1;
			initListView();
		}
		
		if(listView != null) {
			listView.setRefreshing();
		}
	}
	
	   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		error  = new ResponseError(getActivity());
		
		adapter = new ForumListAdapter(getActivity());
		// 登录后拥有回复权限
		adapter.setReplyable(true);
		adapter.setCheck(true);
		// Reply and delete taps in list rows arrive at onReplyClickCallback and
		// onDeleteClickCallback below.
		adapter.setiOnListItemClick(this);
		
		// Besides building requests, a non-null xml tells onShow that onCreate has already run.
		xml = new ForumXml() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView"+this.toString());
		View v = inflater.inflate(R.layout.fragment_all_forum, null);
		
		listView = (PullToRefreshListView) v
				.findViewById(R.id.news_pull_refresh_list);
		// The adapter comes from onCreate, which the fragment lifecycle runs before this method.
		listView.setAdapter(adapter);
		// 刷新监听
		listView.setOnRefreshListener(listViewRefreshListener);
		// item点击监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parents, View view, int postion, long id) {
				// The row is read through the parent's adapter, so the position is resolved
				// against the adapter that the list view actually holds.
				final Forum item = (Forum) parents.getAdapter().getItem(postion);
				itemClick(item);
			}
		});
		
		
		//登陆后刷新
		// setRefreshing only shows the indicator, so page 1 is requested here as well: inside
		// ForumFragmentNew, onShow runs before this view exists.
		if(isLogin()){
			listView.setRefreshing();
			loadData();
		}
		return v;
	}
	
	/**
	 * Logged in means only that a stored account and password are both non-null and non-empty; the
	 * server is not asked. An empty account string gives false.
	 */
	public boolean isLogin(){
		boolean loginState = false;
		if(UserManager.getInstance().getUser().getAccount() == null || UserManager.getInstance().getUser().getAccount().length() <= 0
				|| UserManager.getInstance().getUser().getPassword() == null || UserManager.getInstance().getUser().getPassword().length() <= 0){
			LogUtil.d(TAG, "用户没有登录");
		}else{
			LogUtil.d(TAG, "用户已经登录");
			loginState = true;
		}
		
		return loginState;
	}
	
	private void itemClick(Forum forum) {
		
	}
	

	private void initListView() {
		// get data from web service
		loadData();
	}
	
	/**
	 * Credentials are read on each call, so a login made since the last load is used, and each
	 * request gets its own HttpClient.
	 */
	private void loadData() {
		HttpClient httpClient = new HttpClient();
		String urlString=ServerAddress.getInstance().bind(Constants.HttpUrl.FORUM_FIND_MY_URL);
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
					// The pull indicator is stopped before parsing, so it also stops when the
					// response is an error.
					listView.onRefreshComplete();
					
					List<Forum> data = null;
					try {
						data=xml.getResponse(result);
						LogUtil.d(TAG, "返回的Forum的size:"+data.size());
					} catch (ServerResponseException e) {
						LogUtil.d(TAG, "errorCode:"+e.getErrorCode());
						isLogin();
						// A failed later page is asked for again on the next pull-up. Code 13 (not
						// logged in) shows no message.
						if(currentPageNumber > 1) {
							currentPageNumber--;
						}
						if(!("13".equals(e.getErrorCode()))) {
							error.showResponseError(e.getErrorCode());
						}
						return ;
					}
					
					// Page 1 replaces everything: forumList is cleared before updateData refills
					// it, which keeps earlier rows from doubling, then the adapter is emptied and
					// given the fresh list.
					if(currentPageNumber == 1) {
						forumList.clear();
						rereshLocalData(data);
						updateData(data);
						adapter.clearData();
						adapter.addForumList(forumList);
					}else{
							// A null or empty later page adds nothing and leaves currentPageNumber
							// where the pull-up put it.
							if(data != null && data.size() > 0) {
								adapter.addForumList(data);
							}
					}
					
					// Runs for both branches so the list redraws with the new rows.
					adapter.notifyDataSetChanged();
			}
			
			
			
		});
		
	}
	
	/**
	 * Delete then insert, so the local table holds only the latest page-1 result.
	 */
	private void rereshLocalData(List<Forum> data) {
		LogUtil.d(TAG, "开始清表");
		forumManager.deleteForums();
		LogUtil.d(TAG, "开始插表");
		forumManager.insertForums(data);
	}
	
	private void updateData(List<Forum> data) {
		// Rows are copied only while the fragment is attached; if it is detached, forumList stays
		// empty and the adapter is refilled with nothing.
		if(this.getActivity() != null) {
			for(Forum item : data) {
				forumList.add(item);
			}
		}
	}

	
   	@Override
   	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
   		// 判断是否登陆成功
   		if(item.getItemId() == 1 && isLogin()) {
			LogUtil.d(TAG, "发送民情");
			Intent intent = new Intent();
			intent.setClass(getActivity(), SendForumActivity.class);
			startActivity(intent);
   		} else {
   			return super.onOptionsItemSelected(item);
   		}
   		return true;
   	}
   	
   	@Override
   	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
   		LogUtil.d(TAG, "AllForum onCreateOptionsMenu执行了吗？");
   		// Group 0, id 1, order 0; the id must match the check in onOptionsItemSelected.
   		menu.add(0, 1, 0, "发言").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
   	}
   	
   	//点击回复
	public void onReplyClickCallback(Forum forum) {
		LogUtil.d(TAG, "onReplyClickCallback AllForumActivity");
		Intent intent = new Intent();
		intent.putExtra("forum", forum);
		intent.setClass(getActivity(), ReplyForumActivity.class);
		// Request code 111 is matched in onActivityResult to reload page 1.
		startActivityForResult(intent, 111);
	}
	
	/**
	 * Sends the post id with the stored credentials; server code 13 stays silent as in loadData, a
	 * true result reloads page 1, and false shows a failure toast.
	 */
	private void Delete(String id){
		HttpClient httpClient = new HttpClient();
		String urlString=ServerAddress.getInstance().bind(Constants.HttpUrl.FORUM_DELETE_URL);
		LogUtil.d(TAG, urlString);
		String appid = UserManager.getInstance().getUserAreaCode();
		String userlogin = UserManager.getInstance().getUser().getAccount();
		String password=UserManager.getInstance().getUser().getPassword();
		String data = xml.DeleteRequest(appid,userlogin,password,id);
		LogUtil.d(TAG, "delete id:" + id);
		httpClient.sendRequest(urlString, data, new HttpClientCallback(){
			@Override
			public void onResponse(String result, String url) {
				LogUtil.d(TAG, result);
				Boolean deletefinish;
				try {
					deletefinish = xml.getDeleteForumResponse(result);
				} catch (ServerResponseException e) {
					e.printStackTrace();
					if(!("13".equals(e.getErrorCode()))) {
						error.showResponseError(e.getErrorCode());
					}
					return ;
				}
				
				if (deletefinish == true) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					currentPageNumber = 1;
					loadData();
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//点击删除
	public void onDeleteClickCallback(Forum forum) {
		// The list reloads from page 1 once the server has deleted the post.
		Delete(forum.getId());
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtil.d(TAG, "onActivityResult AllForumActivity requestCode:" + requestCode);
		
		// The result code is not checked, so leaving the reply screen without sending also
		// reloads.
		if(requestCode == 111) {
			LogUtil.d(TAG, "更新回复界面");
			currentPageNumber = 1;
			loadData();
		}
	}
}
