/*
 * Side-menu fragment with five rows (login, search, favorites, clear data, settings) and a weather
 * panel. onCreate starts a location client, and the first non-null fix is formatted, sent to
 * Weather, and stops the client. A successful weather reply fills the icon, description,
 * temperature and city in bodyView. Both the login row's label and its target depend on the
 * "checked" preference and a non-empty stored password. onCreateView also runs auto-login through
 * CommLogin.
 */
package com.caldanor.dangzheng.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.favorite.FavoriteActivity;
import com.caldanor.dangzheng.login.CommLogin;
import com.caldanor.dangzheng.login.LoginActivity;
import com.caldanor.dangzheng.login.UserInfoActivity;
import com.caldanor.dangzheng.search.SearchActivity;
import com.caldanor.dangzheng.user.UserManager;
import com.caldanor.dangzheng.weather.Weather;
import com.caldanor.dangzheng.weather.WeatherData;

import java.text.DecimalFormat;

import org.caldanor.android.util.LogUtil;

public class SettingFragment extends Fragment implements View.OnClickListener {

	private ViewGroup login;
	private ViewGroup search;
	private ViewGroup favorite;
	private ViewGroup clear;
	private ViewGroup setting;
	private String TAG = "SettingFragment";
	/**
	 * The three weather strings keep this placeholder until a weather reply arrives.
	 */
	private String tianqizt = "未得到";
	private String wenduzt = "未得到";
	private String didianzt = "未得到";
	/**
	 * Holds the part of a weather description before "转", which is used to pick the icon.
	 */
	private String zhuan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.d(TAG, "onActivityCreated");
		// The listener is registered before start(), so the first fix reaches it.
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * jd and wd hold the longitude and latitude of the last fix, formatted to six decimals. They
	 * stay at "-1.000000" until a fix arrives.
	 */
	public String jd = "-1.000000";
	public String wd = "-1.000000";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with the application context and no parent. The weather callback later looks
		// its views up through this bodyView.
		bodyView = LayoutInflater.from(
				getActivity().getApplicationContext()).inflate(
				R.layout.slidemenu_fragment_right, null);

		login = (ViewGroup) bodyView.findViewById(R.id.login);
		search = (ViewGroup) bodyView.findViewById(R.id.search);
		favorite = (ViewGroup) bodyView.findViewById(R.id.favorite);
		clear = (ViewGroup) bodyView.findViewById(R.id.clear);
		setting = (ViewGroup) bodyView.findViewById(R.id.setting);

		login.setOnClickListener(this);
		search.setOnClickListener(this);
		favorite.setOnClickListener(this);
		clear.setOnClickListener(this);
		setting.setOnClickListener(this);

		// 用记住的账号自动登录
		new CommLogin(getActivity()).comlogin(this);
		return bodyView;
	}

	private View bodyView;
	private Weather weather;

	/**
	 * Every check runs, so a later match replaces the icon set by an earlier one. For example,
	 * "雷阵雨" matches "雨" first and then "雷", and ends with the thunderstorm icon. The fog and hail
	 * groups match only whole strings, and a description that matches nothing leaves the current
	 * image unchanged.
	 */
	public void tianqi(String tianqi, View currentView) {
		if (tianqi.indexOf("晴") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_qing);
		}
		if (tianqi.indexOf("云") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_duoyun);
		}
		if (tianqi.indexOf("阴") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_yin);
		}
		if (tianqi.indexOf("雨") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_yu);
		}
		if (tianqi.indexOf("雪") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_xue);
		}
		if (tianqi.indexOf("雷") >= 0) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_leizhenyu);
		}
		if (tianqi.equals("雾霾") || tianqi.equals("霾") || tianqi.equals("大雾")
				|| tianqi.equals("雾") || tianqi.equals("沙尘") || tianqi.equals("沙尘暴")) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_wumai);
		}
		if (tianqi.equals("冰雹") || tianqi.equals("雹") || tianqi.equals("霜冻")) {
			ImageView tianqiimageview = (ImageView) currentView
					.findViewById(R.id.tianqiimageview);
			tianqiimageview.setImageResource(R.drawable.tianqi_bingbao);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The label is refreshed on every resume, so it shows the user's state after returning
		// from the login or user-info screens.
		refreshLoginView();
	}

	@Override
	public void onDestroy() {
		// 未得到定位就离开时也停止定位
		mLocClient.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == login) {
			
			// A remembered login ("checked" is true and the password is non-empty) opens user info
			// with request code 2. Otherwise the login screen opens with request code 1.
			if (UserManager.getInstance().getSharedPreferences().getBoolean("checked", false) && UserManager.getInstance().getUser().getPassword().length()>0) {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivityForResult(intent, 2);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 1);
			}
			
		} else if (v == search) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
		} else if (v == favorite) {
			Intent intent = new Intent(getActivity(), FavoriteActivity.class);
			startActivity(intent);
		} else if (v == clear) {
			ClearData clearData = new ClearData(getActivity());
			clearData.clearDataDialog();
		} else if (v == setting) {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivity(intent);
		}
	}

	public void refreshLoginView() {
		LogUtil.d(TAG, "refreshLoginView()");
		TextView loginTv = (TextView) login.findViewById(R.id.loginTv);
		LogUtil.d(TAG, "user.getName()"
				+ UserManager.getInstance().getUser().getName());
		
		
		// Uses the same test as the login row's click handler, so the label and the screen a tap
		// opens always agree.
		if (UserManager.getInstance().getSharedPreferences().getBoolean("checked", false) && UserManager.getInstance().getUser().getPassword().length()>0) {
			loginTv.setText(UserManager.getInstance().getUser().getName());
		} else {
			loginTv.setText("点击登录");
		}

	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtil.d(TAG, "百度地图定位返回的location:" + location);
			if (location != null) {
				// The pattern gives exactly six decimals, for example 39.9 becomes "39.900000".
				DecimalFormat df = new DecimalFormat("#.000000");
				Double d_wd = location.getLatitude();
				Double d_jd = location.getLongitude();
				wd = df.format(d_wd);
				jd = df.format(d_jd);
				LogUtil.d(TAG, "wd" + wd + "jd" + jd);
				
				
				weather = new Weather();
				weather.getWeatherByLocal(jd, wd,
						new Weather.Callback() {
							@Override
							public void onSuccess(WeatherData data) {

								tianqizt = data.getWeather();
								LogUtil.d(TAG, "tianqi" + tianqizt);
								wenduzt = data.getTemperature();
								LogUtil.d(TAG, "wendu" + wenduzt);
								didianzt = data.getCurrentCity();
								LogUtil.d(TAG, "绘制界面2");
								// Both the weather and the temperature must be present before
								// anything is drawn. The city may be null.
								if (tianqizt != null && wenduzt != null) {
									// 天气有变化时只按“转”之前的部分显示图标
									if (tianqizt.indexOf("转") == -1) {
										tianqi(tianqizt, bodyView);
									} else {
										zhuan = tianqizt.substring(0,
												tianqizt.indexOf("转"));
										tianqi(zhuan, bodyView);
									}

									TextView tianqi = (TextView) bodyView.findViewById(R.id.tianqitextview);
									tianqi.setText(tianqizt);
									
									TextView wendu = (TextView) bodyView.findViewById(R.id.wendutextview);
									wendu.setText(wenduzt);
									TextView didian = (TextView) bodyView.findViewById(R.id.didiantextview);
									didian.setText(didianzt);
								} else {
									LogUtil.d(TAG, "未获取到天气");
								}

							}

							@Override
							public void onFailure() {

							}
						});
				// The client stops right after the first non-null fix, before the weather reply
				// comes back, so weather is requested only once per fragment.
				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
