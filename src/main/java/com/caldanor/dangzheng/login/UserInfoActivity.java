/*
 * Shows the current user's name, account and phone from UserManager and offers a log-out button.
 * Logging out blanks the profile preference keys that LoginActivity fills and deletes the stored
 * picture through PictureManager. It then replaces the user with an empty User, returns result
 * code 102 and finishes.
 */
package com.caldanor.dangzheng.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.media.PictureManager;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

public class UserInfoActivity extends ActionBarActivity implements View.OnClickListener{

	private TextView nameTv;
	private TextView accountTv;
	private TextView phoneNumberTv;
	private Button quiteBt;
	private PictureManager pictureManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_userinfo);
		quiteBt=(Button)findViewById(R.id.quite_bt);
		nameTv=(TextView)findViewById(R.id.name_tv);
		accountTv=(TextView)findViewById(R.id.account_tv);
		phoneNumberTv=(TextView)findViewById(R.id.phoneNumber_tv);
		// The fields are filled once here, so changes to the user while this screen is open are
		// not shown.
		User user = UserManager.getInstance().getUser();
		nameTv.setText(user.getName());
		accountTv.setText(user.getAccount());
		phoneNumberTv.setText(user.getPhoneNumber());
		quiteBt.setOnClickListener(this);
		quiteBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
		pictureManager = new PictureManager();
	}
	



	@Override
	public void onClick(View v) {
		if(v==quiteBt){
			// Each profile key LoginActivity writes after login is set to an empty string rather
			// than removed, so later reads get "" instead of their default.
			SharedPreferences.Editor et=UserManager.getInstance().getEditor();
			et.putString("account", "");
			et.putString("address", "");
			et.putString("birthday", "");
			et.putString("email", "");
			et.putString("name", "");
			et.putString("password", "");
			et.putString("phoneNumber", "");
			et.putString("sex", "");
			et.commit();
			
			pictureManager.deleteMyPicture();
			
			// An empty User is installed instead of null, so code that reads UserManager's user
			// after logout still gets an object.
			UserManager.getInstance().setUser(new User());
			// Result code 102 is returned to the starting activity only from this log-out path.
			setResult(102);
			Toast.makeText(this, "退出登录成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	



	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
