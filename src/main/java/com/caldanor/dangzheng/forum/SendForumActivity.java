/*
 * Lets a user write a forum post with a title, body and up to three pictures, sends the text first
 * and then hands the pictures to a bound upload service. onCreate binds UploadService and wires
 * the submit and login buttons, and onResume hides the login row once a user with an account is
 * present. Pictures arrive in onActivityResult from a gallery pick (request code 1) or the camera
 * (request code 2). Each is shrunk for preview by CompressionImage and stored in pics at the slot
 * PicturesOnClickListener reports. submit posts the request XML, reads the new post id from the
 * reply, then passes the existing picture files and that id to the service and closes the screen.
 */
package com.caldanor.dangzheng.forum;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.service.IUploadFile;
import com.caldanor.dangzheng.service.UploadService;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.File;
import java.util.ArrayList;

import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

public class SendForumActivity extends ActionBarActivity implements View.OnClickListener{
	
	private Button submitBt;      //发送按钮
	private ViewGroup pictures;   //图片
	
	private PicturesOnClickListener picturesOnClickListener;
	private EditText titleEt;    //发帖标题
	private String TAG="SendForumActivity";
	private EditText contentEt;
	/**
	 * Indexed by picturesOnClickListener.lastPicIndex; a null slot holds no picture, and
	 * deleteSelectFileData clears a slot.
	 */
	public  File[] pics =new File[3];  //读入的图片文件

	private ForumXml xml=new ForumXml();  //获取ID的 
	private ProgressDialog progress =null;
	/**
	 * Set in onServiceConnected and reset to null on disconnect; submit's response handler calls
	 * startUploadFile on it.
	 */
	private IUploadFile uploadBinder = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
    	getSupportActionBar().setTitle("");
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_forum_send);
		pictures=(ViewGroup) findViewById(R.id.picture_ll);
		
		picturesOnClickListener=new PicturesOnClickListener(this,pictures);
		picturesOnClickListener.initPictures();
		submitBt=(Button) findViewById(R.id.send_forum_submit);
		submitBt.setOnClickListener(this);
		titleEt=(EditText) findViewById(R.id.title_et);
		contentEt=(EditText) findViewById(R.id.content_et);
		submitBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		// Not cancelable, so the back key cannot dismiss it while the post request runs; the
		// response handler dismisses it first thing.
		progress = new ProgressDialog(this, 0);
				progress.setCancelable(false);
		// Bound here and unbound in onDestroy, so the connection spans the activity's life;
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(new Intent(this, UploadService.class), conn, BIND_AUTO_CREATE);
		
		loginView=findViewById(R.id.picture_login_ll);
		loginButton=(Button) findViewById(R.id.picture_login_btn);
		loginButton.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		loginButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//登陆
				Intent intent = new Intent(SendForumActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
		});
	}
	
	//登陆按钮根据有没有登陆显示
	private View loginView;
	private Button loginButton;
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.d(TAG, "vm maxMemory" +  Runtime.getRuntime().maxMemory());
		LogUtil.d(TAG, "vm freeMemory" +   Runtime.getRuntime().freeMemory());
		User u = UserManager.getInstance().getUser();
		// Only a non-null user with a non-empty account hides the login row; otherwise the row
		// stays visible and the soft keyboard is closed using the row's window token.
		if(u != null && !TextUtils.isEmpty(u.getAccount())){
			//登陆
			loginView.setVisibility(View.GONE);
		}else{
			//尚未登陆
			//关闭软键盘
			InputMethodManager imm    = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		// Releases the connection bound in onCreate before the activity is torn down.
		unbindService(conn);
		super.onDestroy();
	}
	
	private ServiceConnection conn = new ServiceConnection() {
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
					uploadBinder = null;
				}
				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					uploadBinder = IUploadFile.Stub.asInterface(service);
				}
			};
	@Override
	public void onClick(View v) {
		if(v==submitBt){
			submit();
		}
	}
	
	private void submit(){
		LogUtil.d(TAG, "submit()");
		String title=titleEt.getText().toString();
		String content=contentEt.getText().toString();
		
		// Length is checked without trimming, so text made only of spaces counts as filled in.
		if(title.length()==0 || content.length()==0 ){
			Toast.makeText(this, "请填写内容后再发送", Toast.LENGTH_SHORT).show();
		}else{
			progress.setMessage("正在准备上传");
			progress.show();
			HttpClient httpClient = new HttpClient();
			String url = ServerAddress.getInstance().bind(
					Constants.HttpUrl.FORUM_SEND_URL);

			String data = xml.getSendForumRequestXml(title, content);
			LogUtil.d(TAG, "getId url:" + url);
			LogUtil.d(TAG, "getId data:" + data);
			// Posting takes two steps: this request creates the post and returns its id, and only
			// then are pictures sent, tagged with that id. The tag argument of the callback is not
			// used.
			httpClient.sendRequest(url, data, new HttpClientCallback() {

				@Override
				public void onResponse(String result, String tag) {
					progress.dismiss();
					String forumId=null;
					try {
						LogUtil.d(TAG, "getId result:" + result);
						// A ServerResponseException here ends the handler with a toast and keeps
						// the screen open, so the user can press send again.
						forumId = xml.getSendForumResponse(result);
						LogUtil.d(TAG, "getId forumId:" + forumId);
					} catch (ServerResponseException e) {
						Toast.makeText(SendForumActivity.this, "上传失败请重试", Toast.LENGTH_SHORT).show();
						return;
					}
					ArrayList<String> files = new ArrayList<String>();
					// Only slots holding a file that still exists are sent; with no pictures an
					// empty list still goes to the service.
					for(File f : pics){
						if (f != null && f.exists()) {
							files.add(f.getAbsolutePath());
						}
					}
					try {
						// A null or empty forumId skips the upload call, but the code below still
						// shows the background toast and finishes.
						if (!TextUtils.isEmpty(forumId)) {
							String serverAddress = ServerAddress.getInstance().bind(Constants.HttpUrl.FORUM_UPLOAD_FILE_URL);
							uploadBinder.startUploadFile(files, forumId, serverAddress);
						}
					} catch (RemoteException e) {
						Toast.makeText(SendForumActivity.this, "上传失败请重试", Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(SendForumActivity.this, "已将上传任务转为后台运行", Toast.LENGTH_SHORT).show();
					finish();
				}

			});
				
			LogUtil.d(TAG, "Start Image Upload");
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean flag;
		// The action bar home button closes the screen and reports the item as handled; any other
		// item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			flag = true;
		}
		else
			flag = super.onMenuItemSelected(featureId, item);
		return flag;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1){//代表选择图片资源的返回
			// A null result intent leaves pics unchanged.
			if (data!=null){
				LogUtil.d(TAG, "选择本地图片返回");
				String picUrl = localImageSelected(data);  //从本地获取的路径
				if(picUrl!= null){
				    Bitmap bp = CompressionImage(picUrl);
				    LogUtil.d(TAG, "压缩图片返回");
				    picturesOnClickListener.showPic(bp);	
					File file = new File(picUrl);
					// The file goes into the slot the listener chose for this pick, replacing any
					// earlier file there.
					pics[picturesOnClickListener.lastPicIndex]=file;
				}else{
					Toast.makeText(this, "选择的文件有问题", Toast.LENGTH_LONG).show();
				}
			}
		}else if(requestCode ==2){//代表拍照
			// The camera path is read from the listener's picUrl, not from the result intent.
			// File.length() is 0 both for an empty file and for a missing one, so in either case
			// nothing is shown or stored.
			if (picturesOnClickListener.picUrl != null   && picturesOnClickListener.picUrl.length()>0) {
				// 读获图片并显示到相机界面 获取指定路径的图片
				File file = new File(picturesOnClickListener.picUrl);
				LogUtil.d(TAG, "相机返回的文件大小file.length()："+file.length());
				LogUtil.d(TAG, "拍照返回");
				if (file.length() > 0) {					
				    Bitmap bp = CompressionImage(picturesOnClickListener.picUrl);
				    LogUtil.d(TAG, "压缩图片返回");
				    picturesOnClickListener.showPic(bp);	
					pics[picturesOnClickListener.lastPicIndex]=file;
				}
			}
		}
	}
	
	/**
	 * Resolves the picked content URI to a file path through the MediaStore DATA column. If the
	 * query or column lookup throws, it falls back to the URI's encoded path. A null result shows
	 * a toast here and a second one in onActivityResult.
	 */
	private String localImageSelected(Intent data) {
		Uri uri=data.getData();
		LogUtil.d(TAG, "uri:"+uri.getEncodedPath());
		String path=null;
		String[] imgs = new String[]{ 
		        MediaStore.Images.Media.DATA
	     };
		try{
		  // managedQuery ties the cursor to the activity's lifecycle, which is why it is not
		  // closed here.
		  Cursor cursor = managedQuery(uri, 
		        imgs, null, null, null); 
		  int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
		  cursor.moveToFirst(); 
		  path= cursor.getString(index); 
		}catch(Exception e){
			e.printStackTrace();
			path=uri.getEncodedPath();
		}

		LogUtil.d(TAG, "path:"+path);
		if(path==null) {
			Toast.makeText(this, "选取的图片有问题", Toast.LENGTH_LONG).show();
		}
		return path;
	}
	/**
	 * The first decode reads only the bounds; the sample size is height divided by 100, so the
	 * preview is about 100 pixels tall. For example, a 2448-pixel-tall photo gives 24, though the
	 * decoder may round that down to 16. Heights under 200 give 1, and a failed bounds read
	 * (outHeight -1) also ends at 1.
	 */
	private Bitmap CompressionImage(String path){
		BitmapFactory.Options opts = new BitmapFactory.Options(); 
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int multiple = opts.outHeight / 100;
		if(multiple <= 0)
			multiple = 1;
		opts.inSampleSize=multiple;
		Bitmap bitmap=BitmapFactory.decodeFile(path, opts);
		LogUtil.d(TAG, "图片压缩完成");
		return bitmap;
	}

	/**
	 * Clears a slot so submit skips it; index must be 0 to 2, or the array access throws.
	 */
	public void deleteSelectFileData(int index){
		this.pics[index]=null;
	}
}
