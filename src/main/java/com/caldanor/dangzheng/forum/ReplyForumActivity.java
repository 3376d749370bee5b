/*
 * Sends a reply to the forum post passed in the serializable "forum" extra. Tapping the reply
 * button with non-empty text builds a request from the stored area code, account, password, post
 * id and text, shows a progress dialog and posts it. On success a toast says the reply awaits
 * review and the screen closes; on failure the dialog is dismissed and a toast reports it.
 * MyForumFragment starts this screen with request code 111 and reloads its list when it returns.
 */
package com.caldanor.dangzheng.forum;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/*
 * 回复
 */
public class ReplyForumActivity extends ActionBarActivity implements View.OnClickListener  {
	
	private String TAG = "ReplyForumActivity";
	private Button replyButton;
	private EditText replyEdit;
	private ForumXml forumXml;
	private Forum forum;
	/**
	 * A spinner shown while the request is outstanding; both callback branches dismiss it.
	 */
	private ProgressDialog dialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_forum_reply);
		forumXml = new ForumXml();
		dialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
		
		// 获取发言
		forum = (Forum) getIntent().getExtras().getSerializable("forum");
		
		replyButton = (Button)findViewById(R.id.reply_bt);
		replyEdit = (EditText)findViewById(R.id.reply_et);
		
		replyButton.setOnClickListener(this);
		// Uses the login button's background so both buttons look the same.
		replyButton.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
	}

	@Override
	public void onClick(View button) {
		if(button == replyButton) {
			// getText().toString() is never null, so the length test decides; text of only spaces
			// counts as filled in.
			if(replyEdit.getText().toString() != null && replyEdit.getText().toString().length()> 0) {
				final HttpClient httpClient = new HttpClient();
				String urlString = ServerAddress.getInstance().bind(Constants.HttpUrl.FORUM_REPLY_URL);
				String appid = UserManager.getInstance().getUserAreaCode();
				User user =UserManager.getInstance().getUser();
				String userlogin = user.getAccount();
				String password = user.getPassword();
				//注意：此处的gjid是Forum的id
				String gjid = forum.getId();
				String replytext = replyEdit.getText().toString();
				String data = forumXml.getReplyRequest(appid, userlogin, password, gjid, replytext);
				LogUtil.d(TAG, "url:"+urlString);
				LogUtil.d(TAG, "gjid:"+gjid);
				
				dialog.setMessage("正在提交回复");
				dialog.show();
				
				httpClient.sendRequest(urlString, data, new HttpClientCallback(){

					@Override
					public void onResponse(String result, String url) {
						try {
							LogUtil.d(TAG, "result:"+result);
							// The return value is not used; only a ServerResponseException marks
							// the reply as failed.
							forumXml.getReplyResponse(result);
							Toast.makeText(ReplyForumActivity.this , "回复成功，等待审核。", Toast.LENGTH_LONG).show();
							
							// The dialog is dismissed before finish so it is not left attached to
							// a finished activity.
							dialog.dismiss();
							ReplyForumActivity.this.finish();
							
						} catch (ServerResponseException e) {
							dialog.dismiss();
							Toast.makeText(ReplyForumActivity.this , "回复操作失败", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
			} else {
				Toast.makeText(this, "请填写回复信息", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	//返回
	@Override	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up arrow closes the screen without sending; other items go to the superclass.
		if(item.getItemId() ==android.R.id.home){
			finish();
		}else{
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
		
	}

}
