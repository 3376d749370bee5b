/*
 * Shows a swipeable, auto-advancing set of welcome pages and then opens the home activity that a
 * subclass names. onCreate builds the pages from image files in the device data folder's "welcome"
 * directory, or from subclass drawables when there are none, fills the page indicator and starts
 * the pager. A Handler message 999 opens the home screen stopTime after the last page is showing,
 * unless the skip button or onDestroy removes it first. Alongside, it refreshes the stored menu
 * from the server, starts ServiceManager, and takes one location fix whose coordinates are
 * uploaded with the app version and screen size.
 */
package com.caldanor.dangzheng.welcome;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.base.Constants;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuItem;
import com.caldanor.dangzheng.home.MenuManager;
import com.caldanor.dangzheng.notification.NotificationXml;
import com.caldanor.dangzheng.view.AutoScrollViewPager;
import com.caldanor.tuisong.client.ServiceManager;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.caldanor.android.activity.BaseActivity;
import org.caldanor.android.base.DeviceParamters;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;

/**
 * 最初的启动页面
 *
 */
public abstract class WelcomeActivity extends BaseActivity {

    /**
     * Created in showWelcomImages, which every branch of initImages calls during onCreate, so
     * onPause and onResume can rely on it.
     */
    private AutoScrollViewPager viewPager;
    private ImageView skipButton;
    /**
     * One inflated page per image, built in loadLocalImages or loadDefaultImages; its length is
     * the page count, and both the adapter and the last-page check index it directly.
     */
    private View[] imageViews;
    private int[] imageResIds;
    private LinearLayout pageIndicator;
    /**
     * Milliseconds, used both as the auto-scroll interval and as the delay before the home
     * activity opens; with 1500, a start with a single image leaves after 1.5 s.
     */
    protected int stopTime = 1500;
    /**
     * Passed to setScrollDurationFactor, so each automatic page slide is stretched by this factor.
     */
    protected int durationTime = 8;
    /**
     * Null until a move-on is scheduled; it only ever carries message 999, which opens the home
     * activity.
     */
    private MyHandler handler;

    private LocationClient mLocClient;
    private MyLocationListenner myListener;

    /**
     * Built before updateMenuItem, which needs it to write the request and to parse the reply in
     * the callback.
     */
    private WelcomeXml xml;
    private final String TAG = "WelcomeActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and location started before super.onCreate; the skip button removes
        // any pending message 999 first, so the home activity is not opened a second time, then
        // opens it directly.
        setContentView(R.layout.activity_welcome);
        startLocation();
        skipButton = (ImageView) findViewById(R.id.skipButton);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG,"跳过");
                if (handler != null)
                    handler.removeMessages(999);
                Intent intent = new Intent(WelcomeActivity.this ,getHomeActivity());
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
            }
        });
        super.onCreate(savedInstanceState);
        xml = new WelcomeXml();
        initImages();
        updateMenuItem();
        startService();
        if (!LibsChecker.checkVitamioLibs(this))
            return;
    }

    /**
     * The pager reports no selection for the page it starts on, so the first indicator is switched
     * to show "1" here by hand; later pages are updated by PageChangeListener. Auto-scroll runs
     * without cycling and stops at the last page.
     */
    private void showWelcomImages(){

        View indicatorItem = pageIndicator.getChildAt(0);
        indicatorItem.findViewById(R.id.page_indicator_dot_iv).setVisibility(View.GONE);
        TextView pageTextView = (TextView) indicatorItem.findViewById(R.id.page_indicator_tv);
        pageTextView.setVisibility(View.VISIBLE);
        pageTextView.setText("1");

        viewPager = (AutoScrollViewPager) findViewById(R.id.welcome_viewpager);
        viewPager.setAdapter(new WelcomePagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setInterval(stopTime);
        viewPager.setScrollDurationFactor(durationTime);
        viewPager.setCycle(false);
        viewPager.startAutoScroll();
    }

    /**
     * A missing welcome folder, an empty one, or one that cannot be listed falls back to the
     * subclass drawables; otherwise the files found are used. With exactly one file its only page
     * is already the last and no selection event reaches it, so the move-on timer starts here;
     * with two or more it starts when PageChangeListener sees the last page.
     */
    private void initImages(){
       //判断文件夹下面是否有欢迎页面的图片
        String path =DeviceParamters.getInstance().getDataFolder() + "welcome";
        File imageFolder = new File(path);

        if(!imageFolder.exists() ) {
            imageFolder.mkdirs();
            loadDefaultImages();
            showWelcomImages();
        }
        else{
            File[] imageFiles = imageFolder.listFiles();
            if(imageFiles == null || imageFiles.length == 0){
                loadDefaultImages();
                showWelcomImages();
            }else if(imageFiles.length == 1){
                loadLocalImages(imageFiles);
                showWelcomImages();
                 handler = new MyHandler(  );
                 handler.sendMessageDelayed( handler.obtainMessage( 999 ) ,stopTime );
            } else{
                loadLocalImages(imageFiles);
                showWelcomImages();
            }
        }

    }

    /**
     * Every file in the folder becomes a page, in the order listFiles returns them, each with a
     * matching indicator view appended to pageIndicator.
     */
    private void loadLocalImages(File[] imageFiles){
        imageViews =  new View[imageFiles.length] ;
        LayoutInflater inflater = LayoutInflater.from( this );
        pageIndicator = (LinearLayout) findViewById(R.id.welcome_pager_indicator);
        for(int i = 0; i < imageViews.length; i++) {
            RelativeLayout rl =  (RelativeLayout)inflater.inflate(R.layout.image_page,null) ;
            imageViews[i] =rl ;
            ImageView iv = (ImageView)rl.findViewById(R.id.image_page_view);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image bounds into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            Uri fileUri = null;
            try{
               fileUri = Uri.fromFile(imageFiles[i]);
            }catch (Exception e){
                e.printStackTrace();
            }
            BitmapFactory.decodeFile(fileUri.getEncodedPath(), options);
            options.inJustDecodeBounds = false;
            // The second pass decodes at a fixed inSampleSize of 2, halving width and height: a
            // 1080x1920 file becomes a 540x960 bitmap, a quarter of the pixels.
            options.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeFile(fileUri.getEncodedPath(), options);
            iv.setImageBitmap(bmp);

            View indicatorView = inflater.inflate(R.layout.page_indicator_view,null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT,
                    ViewPager.LayoutParams.FILL_PARENT);
            pageIndicator.addView(indicatorView, lp);
        }
    }

    /**
     * Same page and indicator layout as loadLocalImages, but each page shows a drawable from
     * getWelcomeImageResIds as its background, in array order.
     */
    private void loadDefaultImages(){
        imageResIds = getWelcomeImageResIds();
        imageViews =  new View[imageResIds.length] ;
        LayoutInflater inflater = LayoutInflater.from( this );
        pageIndicator = (LinearLayout) findViewById(R.id.welcome_pager_indicator);
        for(int i = 0; i < imageResIds.length; i++) {
            RelativeLayout rl =  (RelativeLayout)inflater.inflate(R.layout.image_page,null) ;
            imageViews[i] =rl ;
            ImageView iv = (ImageView)rl.findViewById(R.id.image_page_view);
            iv.setBackgroundResource(imageResIds[i]);
           View indicatorView = inflater.inflate(R.layout.page_indicator_view,null);
           LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT,
                 ViewPager.LayoutParams.FILL_PARENT);
           pageIndicator.addView(indicatorView, lp);
        }


    }

    /**
     * Pages are prebuilt in imageViews, so instantiateItem only attaches the stored view and
     * returns it as the page key, destroyItem detaches it, and isViewFromObject compares by
     * identity.
     */
    private class WelcomePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return imageViews.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView( imageViews[position]  );
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews[position]);
            return imageViews[position];
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }



    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        /**
         * Exactly one indicator, the one at the selected position, shows its 1-based number as
         * text, e.g. position 2 shows "3"; all the others show the dot.
         */
        @Override
        public void onPageSelected(int position) {
           //处理下面的指示页
            int size = pageIndicator.getChildCount();
            for(int i = 0; i < size; i++){
                View v =pageIndicator.getChildAt(i);
                ImageView iv = (ImageView)v.findViewById(R.id.page_indicator_dot_iv);
                TextView pageTextView = (TextView) v.findViewById(R.id.page_indicator_tv);
                if(i == position){
                   //显示当前索引
                    iv.setVisibility(View.GONE);
                    pageTextView.setVisibility(View.VISIBLE);
                    pageTextView.setText(String.valueOf(i+1));
                }else{
                    //隐藏
                    iv.setVisibility(View.VISIBLE);
                    pageTextView.setVisibility(View.GONE);
                }
            }
           // Landing on the last index, by auto-scroll or by a swipe, schedules the move-on to the
           // home activity.
           if(viewPager.getCurrentItem() == imageViews.length -1) {
               // Reaching the last page again restarts the wait, so one move-on stays pending.
               if (handler != null)
                   handler.removeMessages(999);
               handler = new MyHandler(  );
               handler.sendMessageDelayed( handler.obtainMessage( 999 ) ,stopTime );
           }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-scroll stops while hidden and onResume restarts it; a pending message 999 is left
        // in place.
        viewPager.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    /**
     * Posts the common request XML to the menu URL; the callback parses the reply and replaces the
     * stored menu, unless the server code is not "00" or parsing fails, in which case the local
     * menu stays as it was.
     */
    private void updateMenuItem() {
        String httpUrl= ServerAddress.getInstance().bind(Constants.HttpUrl.UPDATE_MENU_URL);
        HttpClient httpClient = new HttpClient();
        LogUtil.d(TAG, "更新菜单httpUrl:" + httpUrl);
        httpClient.sendRequest(httpUrl, xml.generateCommonRequestXml(),
                new HttpClientCallback() {
                    @Override
                    public void onResponse(String result, String url) {
                        super.onResponse(result, url);
                        LogUtil.d(TAG, "更新菜单：" + result);
                        List<MenuItem> list = null;
                        try {
                            list = xml.convertResponseToMenuItems(result);
                        } catch (ServerResponseException e) {
                             return;
                        }
                        updateLocalMenuItem(list);
                     }
                });
    }

    /**
     * A null or empty list leaves the stored menu untouched. Otherwise the columns of all items
     * are flattened into one list, both tables are cleared and then refilled, items before
     * columns, so storage holds exactly the latest reply.
     */
    private void updateLocalMenuItem(List<MenuItem> items) {
        if (items == null || items.isEmpty())
            return;
        MenuManager manager = new MenuManager();
        ArrayList<Column> columns = new ArrayList<Column>();
         for(MenuItem i : items){
             columns.addAll(i.getColumns());
         }
        manager.deleteAllColumn();
        manager.deleteAllMenuItems();
        manager.insertMenuItems(items);
        manager.insertColumns(columns);
    }
    /**
     * Collects the version code, version name, package name and screen size and posts them with
     * the coordinates; if the package lookup fails, those three are sent as empty strings. No
     * callback is passed, so the reply is never read.
     */
    private void updateDeviceInfor(String wd, String jd) {

        //获取设备的版本号,版本名，分辨率，以及app的名称
        PackageManager pm = this.getPackageManager();
        String deviceVersion = "";
        String deviceName ="";
        String pkageName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                deviceVersion = String.valueOf(pi.versionCode);
                deviceName = String.valueOf(pi.versionName);
                pkageName = pi.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        NotificationXml n = new NotificationXml();
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Height comes first: a portrait 1080x1920 screen is sent as "1920x1080".
        String deviceResolution = metrics.heightPixels + "x" + metrics.widthPixels;
        // Longitude (jd) is passed before latitude (wd).
        String data = n.generateDeviceInforRequestXml(pkageName,deviceVersion,deviceName,deviceResolution, jd, wd);
        LogUtil.d(TAG, data);
        HttpClient ht = new HttpClient();
        ht.sendRequest(ServerAddress.getInstance().bind(Constants.HttpUrl.UPDATE_DEVICE_INFOR_URL),data,null);
    }
    /**
     * Requests GPS-assisted fixes in the bd09ll coordinate type; the results arrive at
     * MyLocationListenner.
     */
    private void startLocation() {
        mLocClient = new LocationClient(this);
        myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            LogUtil.d(TAG, "百度地图定位返回的location:" + location);
            if (location != null){
                // Six fixed decimals: a latitude of 39.9042 is formatted as "39.904200".
                DecimalFormat df = new DecimalFormat("#.000000");
                Double d_wd = location.getLatitude();// 纬度
                Double d_jd = location.getLongitude();// 经度
                String wd = df.format(d_wd);
                String jd =  df.format(d_jd);
                LogUtil.d(TAG, "wd "+wd+" jd" + jd);
                //上传到后台
                updateDeviceInfor(wd, jd);
                // Stopping after the first non-null fix means device info is uploaded once; null
                // results leave the client running until onDestroy stops it.
                mLocClient.stop();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    /**
     * Starts ServiceManager with the application context rather than this activity, and uses the
     * launcher icon as its notification icon.
     */
    private void startService() {
        ServiceManager serviceManager = new ServiceManager(getApplicationContext());
        serviceManager.setNotificationIcon(R.drawable.ic_launcher);
        serviceManager.startService();
     }


    /**
     * Target of both the skip button and message 999.
     */
    protected abstract Class<?> getHomeActivity();
    /**
     * Drawables shown when the welcome folder has no files; in that case the array length is the
     * page count.
     */
    protected abstract int[] getWelcomeImageResIds();

    @Override
    protected void onDestroy() {
        mLocClient.stop();
        // A screen left by back must not move on to the home screen afterwards.
        if (handler != null)
            handler.removeMessages(999);
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
     }

    /**
     * Created on the main thread, so it runs there; any message it receives, whatever its what
     * value, opens the home activity and finishes this one.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage( msg );

            Intent intent = new Intent(WelcomeActivity.this ,getHomeActivity());
            WelcomeActivity.this.startActivity(intent);
            WelcomeActivity.this.finish();

        }
    }

}
