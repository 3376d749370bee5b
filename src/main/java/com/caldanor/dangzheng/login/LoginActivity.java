/*
 * Login screen that reads an account and password, optionally remembers them in UserManager's
 * shared preferences, and posts them as XML built by LoginXml to the login URL. The remember
 * toggle is a plain view group whose image is swapped by setcheckBoxllChecked and
 * setcheckBoxllUnChecked, and the field checked mirrors it. onCreate restores both from the
 * "checked" preference. On a reply holding a user, the profile is written to preferences, the user
 * is handed to UserManager, result code 101 is set and the activity finishes. A progress dialog
 * stays up from the click until the reply arrives or the input check fails.
 */
package com.caldanor.dangzheng.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.activity.ActionBarActivity;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.util.HashMap;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

	private String TAG = "LoginActivity";

	// 控件
	private EditText accountEt;
	private EditText passwordEt;
	private Button loginBt;
	private TextView loginRegister;
	private LoginXml xml;

	// 窗体
	private ProgressDialog dialog;

	// 记住密码
	private ViewGroup checkBoxll;
	/**
	 * Starts true, matching the preference default read in onCreate, so a first run shows the box
	 * ticked.
	 */
	private boolean checked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置ActionBar相关
		getSupportActionBar().setLogo(Resource.getInstance().getAppLogoImageId());
		getSupportActionBar().setTitle("");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// 设置窗体、xmlhelper、progressdialog
		setContentView(R.layout.activity_login);
		xml = new LoginXml();
		dialog = new ProgressDialog(this, 0);

		// 初始化控件
		accountEt = (EditText) findViewById(R.id.account_et);
		passwordEt = (EditText) findViewById(R.id.password_et);
		loginBt = (Button) findViewById(R.id.login_bt);
		checkBoxll = (ViewGroup) findViewById(R.id.checkBox_ll);
		loginRegister = (TextView) findViewById(R.id.login_register);

		// 注册通知事件
		loginRegister.setOnClickListener(this);
		loginBt.setOnClickListener(this);

		// 判断是否选择记住密码
		SharedPreferences settings = UserManager.getInstance().getSharedPreferences();
		checked = settings.getBoolean("checked", true);

		// 是则载入所存储的密码，否则不变
		if (checked) {
			accountEt.setText(settings.getString("account", ""));
			passwordEt.setText(settings.getString("password", ""));
			setcheckBoxllChecked();
		} else {
			setcheckBoxllUnChecked();
		}
		checkBoxll.setOnClickListener(this);

		// 设置登录颜色
		loginBt.setBackgroundResource(Resource.getInstance().getLoginResource().getLoginBtBg());
	}

	/**
	 * Sets the flag and the image together: login() reads only the flag while the user sees only
	 * the image, so the two must stay in step.
	 */
	void setcheckBoxllChecked() {
		checked = true;
		ImageView imageView = (ImageView) checkBoxll.findViewById(R.id.imageView1);
		imageView.setImageResource(Resource.getInstance().getLoginResource().getLoginCheckboxChecked());
	}

	void setcheckBoxllUnChecked() {
		checked = false;
		ImageView imageView = (ImageView) checkBoxll.findViewById(R.id.imageView1);
		imageView.setImageResource(Resource.getInstance().getLoginResource().getLoginCheckboxUnChecked());
	}

	/*
	 * 登录注册点击事件
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Views are compared by identity because this activity is the listener for the button, the
		// register link and the toggle.
		if (v == loginBt) {
			login();
		} else if (v == loginRegister) {
			Intent intent = new Intent();
			intent.setClass(this, RegisteActivity.class);
			startActivity(intent);
		} else if (v == checkBoxll) {
			if (checked)
				setcheckBoxllUnChecked();
			else
				setcheckBoxllChecked();
		}
	}

	/**
	 * Reads both fields and saves or clears the remembered credentials before any validation, so
	 * even an empty attempt overwrites what is stored.
	 */
	private void login() {
		dialog.setMessage("正在登录...");
		dialog.show();
		String userlogin = accountEt.getText().toString();
		String password = passwordEt.getText().toString();

		// 判断记住密码
		SharedPreferences settings = UserManager.getInstance().getSharedPreferences();
		SharedPreferences.Editor ed = settings.edit();
		// When remembering is off, the stored account and password are blanked, which also leaves
		// CommLogin nothing to log in with.
		if (checked) {
			ed.putBoolean("checked", true);
			ed.putString("account", userlogin);
			ed.putString("password", password);
		} else {
			ed.putBoolean("checked", false);
			ed.putString("account", "");
			ed.putString("password", "");
		}
		// The write finishes before the request is sent, so the remembered values are stored even
		// if the request never completes.
		ed.commit();

		HttpClient httpClient = new HttpClient();
		String url = ServerAddress.getInstance().bind(Constants.HttpUrl.LOGIN_URL);
		String appid = Resource.getInstance().getUserAreaCode();
		boolean anyNull = userlogin == null || password == null
				|| appid == null;
		// The request is sent only when account, password and area code are all non-empty; for
		// example, a blank password shows the fill-in toast and closes the dialog instead.
		boolean anyNullOrEmpty = anyNull || userlogin.length() == 0 || password.length() == 0 || appid.length() == 0;
		if (!anyNull && !anyNullOrEmpty) {
			LogUtil.d(TAG, "url:" + url);
			String token = DeviceParamters.getInstance().getDeviceId() + "";
			String data = xml.getLoginRequest(userlogin, password, appid, token);
			httpClient.sendRequest(url, data, new HttpClient.Callback() {
				String state;

				public void onResponse(String result, String url) {
					try {
						// The dialog is dismissed first so it closes whatever the parse yields;
						// the catch also dismisses it.
						dialog.dismiss();
						HashMap<String, Object> map = xml.getResponse(result);
						state = (String) map.get("state");
						User user = (User) map.get("user");
						// If the reply parses but has no user element, nothing more happens and
						// the screen stays open.
						if (user != null) {
							LogUtil.d(TAG, "user name:" + user.getName());
							// The profile is saved under fixed keys that UserInfoActivity blanks
							// on logout. The account and password saved here come from the
							// server's user element and replace the ones typed.
							SharedPreferences.Editor et = UserManager.getInstance().getEditor();
							et.putString("account", user.getAccount());
							et.putString("address", user.getAddress());
							et.putString("birthday", user.getBirthday());
							et.putString("email", user.getEmail());
							et.putString("name", user.getName());
							et.putString("password", user.getPassword());
							et.putString("phoneNumber", user.getPhoneNumber());
							et.putString("sex", user.getSex());
							et.commit();
							UserManager.getInstance().setUser(user);
							Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
							Intent data = new Intent();
							// Result code 101 is returned to the starting activity only on this
							// successful path.
							setResult(101, data);
							finish();
						}
					} catch (ServerResponseException e) {
						// Server error code "13" gets the wrong-account-or-password toast; any
						// other code or parse failure gets the general failure toast.
						if ("13".equals(e.getErrorCode())) {
							Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "登录失败",
									Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
						e.printStackTrace();
					}
				}
				public void onCancelled() {
				}
				public void onBerforRequest() {
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "请填写用户名密码", Toast.LENGTH_LONG).show();
			dialog.dismiss();
		}

	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The action bar home button closes the screen like back.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
