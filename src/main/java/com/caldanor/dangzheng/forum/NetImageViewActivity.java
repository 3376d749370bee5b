/*
 * Shows one image, read from the "larger_image_url" intent extra, in a NetImageView whose height
 * follows the screen height, with the action bar's up arrow closing the screen.
 */
package com.caldanor.dangzheng.forum;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.view.NetImageView;

import org.caldanor.android.util.LogUtil;

public class NetImageViewActivity extends ActionBarActivity {

	private String TAG = "ReplyForumActivity";
	private String larger_image_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_forum_netimageview);
		
		int screenHeight =getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Leaves 300 px for the rest of the screen; on a 1280 px tall display the image gets 980.
		int height =screenHeight-300;
		
		NetImageView image =(NetImageView) findViewById(R.id.netImageView);
		
		Intent i=getIntent();
		   Bundle extras = i.getExtras();
		   larger_image_url= extras.getString("larger_image_url"); 
		   
		   //设置图片背景
		   image.setBackgroundResource(Resource.getInstance().getTopDefaultImageId());
		   
		   LogUtil.d(TAG,"larger_image_url:"+larger_image_url);
		   LogUtil.d(TAG,"height:"+height);
		// When the extra is missing, no image load starts.
		if(larger_image_url != null){
			image.setImageUrl(larger_image_url,height);
			 
		}
	}
	
	//返回
	@Override	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The up arrow closes the screen; other items go to the superclass.
		if(item.getItemId() ==android.R.id.home){
			finish();
		}else{
			return super.onMenuItemSelected(featureId, item);
		}
		return true;
	}

}
