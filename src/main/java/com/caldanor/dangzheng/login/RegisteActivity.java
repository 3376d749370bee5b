/*
 * Registration screen that collects an account, password, display name and phone, checks them
 * locally, then posts them as XML built by RegisteXml to the register URL. Any reply that
 * RegisteXml parses without throwing counts as success, shows a toast and closes the screen. Error
 * code "15" gets an already-registered message, and every other failure gets a generic one.
 */
package com.caldanor.dangzheng.login;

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
import com.caldanor.dangzheng.user.UserManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class RegisteActivity extends ActionBarActivity implements View.OnClickListener {

	// 控件
	private EditText userloginEt;
	private EditText passwordEt;
	private EditText usernameEt;
	private EditText phoneEt;
	private Button submitBt;
	private RegisteXml xml;


	// 窗体
	private ProgressDialog dialog;
	/**
	 * Nothing in this class changes this value, so every request carries it.
	 */
	private String sex = "男";

	private String TAG = "RegisteActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置ActionBar相关
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		//设置窗体、xmlhelper
		setContentView(R.layout.activity_register);
		xml = new RegisteXml();

		//初始化控件
		userloginEt = (EditText) findViewById(R.id.userlogin_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		usernameEt = (EditText) findViewById(R.id.username_et);
		phoneEt = (EditText) findViewById(R.id.phone_et);

		submitBt = (Button) findViewById(R.id.submit_bt);
		dialog = new ProgressDialog(this, 0);
		// 注册submit事件
		submitBt.setOnClickListener(this);
		submitBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
	}


	public void onClick(View v) {
		if (v == submitBt) {
			LogUtil.d(TAG,"Register Activity");
			register();
		}
	}

	private void register() {
		// The message is set here, but the dialog is shown only after validation passes, so failed
		// checks show no dialog.
		dialog.setMessage("正在注册...");
		
		//入参
		HttpClient httpClient = new HttpClient();
		String url = ServerAddress.getInstance().bind(Constants.HttpUrl.REGISTER_URL);

		
		String userlogin = userloginEt.getText().toString();
		String password = passwordEt.getText().toString();
		String username = usernameEt.getText().toString();
		String phone = phoneEt.getText().toString();
		// The area code is taken from UserManager here, while LoginActivity takes it from
		// Resource.
		String appid = UserManager.getInstance().getUserAreaCode();
		String token = DeviceParamters.getInstance().getDeviceId() + "";
		//判断
		if(userlogin.length()==0){
			Toast.makeText(this, "请填写注册账号", Toast.LENGTH_LONG).show();
		}else if(password.length()==0){
			Toast.makeText(this, "请填写密码", Toast.LENGTH_LONG).show();
			}else if(username.length()==0){
			Toast.makeText(this, "请填写用户名", Toast.LENGTH_LONG).show();
		}else if(!userlogin.matches("^[a-zA-Z][a-zA-Z0-9_]*$")){
			Toast.makeText(this, "账号必须以英文开头，由英文数字下划线组成。", Toast.LENGTH_LONG).show();
		}else{
			dialog.show();
			// Two of the parameters are passed as empty strings, and sex is always the field's
			// initial value.
			String data = xml.getRequest(userlogin, password, username, "", sex, phone, "",appid,token);
			LogUtil.d(TAG, "url:" + url);
			httpClient.sendRequest(url, data, new HttpClient.Callback() {
				public void onResponse(String result, String url) {
					LogUtil.d(TAG, "rusult:"+result);
					try {
						dialog.dismiss();
						// The parsed result is ignored: reaching the next line without an
						// exception is what counts as success.
						xml.getResponse(result);
						Toast.makeText(getApplicationContext(), "注册成功",
								Toast.LENGTH_LONG).show();	
						finish();
					} catch (ServerResponseException e) {
						// Code "15" shows the already-registered toast; any other code, including
						// a null one from a parse failure, shows the generic failure toast.
						if("15".equals(e.getErrorCode())){
							Toast.makeText(getApplicationContext(), "用户已注册",
									Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(getApplicationContext(), "注册失败",
									Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
						e.printStackTrace();
					}
				}
				public void onCancelled() {}
				public void onBerforRequest() {}
			});	
		}	
	}
	
	/**
	 * 验证邮箱
	 * 
	 * @param email
	 * @return
	 */
	public boolean checkEmail(String email) {
		// A null email makes matcher throw, and the catch turns that into false.
		boolean flag = false;
		try {
			// Accepts alphanumeric runs, each optionally followed by one separator, ending in an
			// alphanumeric before "@". The domain is labels with at most one inner hyphen each,
			// then a letters-only ending of at least two characters; e.g. "a.b@c-d.org" matches.
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action bar home button closes the screen like back.
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
