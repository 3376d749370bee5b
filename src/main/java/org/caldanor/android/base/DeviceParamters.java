/*
 * Reads device facts from system services through one instance holding the application context;
 * init creates it and getInstance returns null until BaseApplication.onCreate has called init.
 * getDeviceId falls back to a timestamp kept under device_id in the app_config preferences, the
 * same file ServerAddress uses for base_url.
 */
package org.caldanor.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

/**
 * 获取设备参数的类
 */
public class DeviceParamters {
    public static final String WIFI_NETWORK = "wifi";
    public static final String MOBILE_NETWORK = "2G/3G";
    public static final String NO_NETWORK = "no_network";
    
    private static final String DEVICE_ID = "device_id";
    
    private static DeviceParamters instance = null;
    private Context context;

    protected static void init(Context context) {
        instance = new DeviceParamters(context);
    }
    
    private DeviceParamters(Context context) {
        this.context = context;
    }
    
    public static DeviceParamters getInstance() {
        return instance;
    }
    
    /**
     * 需要 android.permission.READ_PHONE_STATE 权限
     * 取不到设备号时,使用保存在本地的时间戳代替
     */
    public String getDeviceId() {
        String deviceId;
        
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();

        // "".endsWith(deviceId) is true only when deviceId is empty, so this branch covers a null
        // or empty telephony id.
        if (deviceId == null || "".endsWith(deviceId)) {
            SharedPreferences preference = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
            deviceId = preference.getString(DEVICE_ID, null);
            // The first fallback stores the current time in milliseconds, e.g. "1400000000000",
            // and commit writes it synchronously so every later call returns the same id.
            if (deviceId == null) {
                deviceId = System.currentTimeMillis() + "";
                SharedPreferences.Editor editor = preference.edit();
                editor.putString(DEVICE_ID, deviceId);
                editor.commit();
            }
        }

        return deviceId;
    }
        
    /**
     * 需要 android.permission.READ_PHONE_STATE 权限
     */
    public String getPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = telephonyManager.getLine1Number();
        
        // A null line number becomes an empty string so the equals call below cannot throw;
        // otherwise the number is read from the service a second time.
        phoneNumber = phoneNumber == null ? "" : telephonyManager.getLine1Number();
        
        if (!phoneNumber.equals("")) {
            // Every "+86" in the string is removed, so "+8613800000000" becomes "13800000000".
            phoneNumber = phoneNumber.replaceAll("\\+86", "");
        }
        
        return phoneNumber;
    }
    
    /**
     * 获取app在SD卡上的数据目录
     */
	public String getDataFolder() {
		// Joins the external storage root, the package name and a trailing slash, giving
		// "<root>/<package name>/".
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + context.getPackageName() + "/";
	}
    
    public String getNetworkState() {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 没有移动网络或Wi-Fi的设备上getNetworkInfo返回null
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
        
        // Mobile is checked first, so when both mobile and Wi-Fi report CONNECTED the result is
        // MOBILE_NETWORK; a network type the device lacks leaves its state null, which never
        // equals CONNECTED.
        if (mobile == NetworkInfo.State.CONNECTED)
            return MOBILE_NETWORK;
        
        if (wifi == NetworkInfo.State.CONNECTED)
            return WIFI_NETWORK;
        
        return NO_NETWORK;
    }
}
