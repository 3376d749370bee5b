/*
 * Silently logs in again with the account and password saved in the "user" preferences, so a
 * settings screen can show the signed-in state. The request is built by LoginXml and posted
 * through HttpClient, and the reply is parsed by the same LoginXml. A returned User is stored in
 * UserManager, and the given fragment is then asked to redraw its login view. Nothing is sent
 * unless both saved strings are non-empty and the "checked" flag is set; that flag defaults to
 * true when absent.
 */
package com.caldanor.dangzheng.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.settings.SettingFragment;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.util.HashMap;

import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;

public class CommLogin {

	private String TAG = "CommLogin";
	private Context context;
	private LoginXml xml;
	public CommLogin(Context context){
		this.context=context;
		xml = new LoginXml();
	}
	
	public void comlogin(final SettingFragment settingFragment){
		final SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    	String account = settings.getString("account", "");
    	String password = settings.getString("password", "");
    	boolean checked = settings.getBoolean("checked", true);
    	if(account.length() > 0 && password.length() > 0 && checked)
    	{
    		HttpClient httpClient = new HttpClient();
    		String url = ServerAddress.getInstance().bind(Constants.HttpUrl.LOGIN_URL);
    		// String concatenation turns whatever getDeviceId returns into text, so the token is
    		// never a null reference.
    		String token = DeviceParamters.getInstance().getDeviceId() + "";
    		String appid = Resource.getInstance().getUserAreaCode();
    		String data = xml.getLoginRequest(account, password, appid, token);
    		httpClient.sendRequest(url, data, new HttpClient.Callback() {
    			String state;
    			public void onResponse(String result, String url) {
    				try {
    					HashMap<String, Object> map = xml.getResponse(result);
    					state = (String) map.get("state");
    					User user = (User) map.get("user");
    					// A reply with a "00" code but no user element leaves UserManager and the
    					// fragment untouched, and no message is shown.
    					if(user!=null){
    						LogUtil.d(TAG, "user name:"+user.getName());
    						UserManager.getInstance().setUser(user);
    						settingFragment.refreshLoginView();
    					}
    				} catch (ServerResponseException e) {
    					// A non-"00" response code and any parse failure both arrive here, so
    					// every error gets the same generic failure toast.
    					Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
    					e.printStackTrace();
    				} 
    			}
    			public void onCancelled() {}
    			public void onBerforRequest() {}
    		});
    		
    		
    		
    	}
	}
}
