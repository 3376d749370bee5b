/*
 * Application base that wires the app's shared services at startup and reports crashes to the
 * server. onCreate installs itself as the default uncaught-exception handler. It then creates the
 * Resource and ColumnFragmentFactory singletons from class names that subclasses supply, hands the
 * user manager its context and area code, starts the map engine and schedules the Vitamio video
 * engine. On a crash it gathers the version code, the Build fields and the stack trace into an XML
 * request, posts it to the exception path and passes the exception on to the previously installed
 * handler.
 */
package com.caldanor.dangzheng.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.caldanor.dangzheng.tab.ColumnFragmentFactory;
import com.caldanor.dangzheng.user.UserManager;

import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;

import org.caldanor.android.base.BaseApplication;
import org.caldanor.android.base.ServerAddress;
import org.caldanor.android.http.HttpClient;
import org.caldanor.android.util.LogUtil;
import org.xmlpull.v1.XmlSerializer;

/**
 * Subclasses must name a Resource implementation; the column factory and server address class
 * names have defaults.
 */
public abstract class DangZhengApplication extends BaseApplication implements Thread.UncaughtExceptionHandler{
    /**
     * 覆写该方法，制定一个资源获取类全路径
     * 
     * @return Resource对象的全路径
     */
    protected abstract String getResourceImplClassName();
    /**
     * The handler that was in place before onCreate replaced it. A crash is reported only when one
     * existed, and is then forwarded to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Rebuilt on each crash as the localized message followed by one stack frame per line.
     */
    private String exceptionMsg;


    BMapManager mBMapManager = null;
    private String clientVersion = "";
    private String hardwareInfor = "";
    private String TAG = "DangZhengApplication";
    private MyGeneralListener myGeneralListener;

    @Override
    public void onCreate() {
        super.onCreate();
        //应用级异常日志处理
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed first, so exceptions thrown by the later startup steps already reach
        // uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        
        //资源初始化
        Resource.init(getResourceImplClassName());
        //共用的栏目Fragment工厂
        ColumnFragmentFactory.init(getColumnFragmentFactoryImplClassName());
        // Resource.init above must have succeeded, since the user's area code comes from that
        // singleton.
        UserManager um = UserManager.getInstance();
        um.setContext(getApplicationContext());
        um.setUserAreaCode(Resource.getInstance().getUserAreaCode());

        //初始化地图引擎manager
        initEngineManager(this);
        
        //初始化视频播放引擎,vitamio
        initVedioPlayer();
    }
    
    /**
     * Initialization is posted only when Vitamio reports it is not yet initialized. The post goes
     * to a Handler on the current thread, so it runs after onCreate has returned rather than
     * inside it.
     */
    private void initVedioPlayer(){
        if (!Vitamio.isInitialized(getApplicationContext())) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    Vitamio.initialize(getApplicationContext(), getResources().getIdentifier("libarm", "raw", getPackageName()));
                }
            });
        }
    }
    /**
     * 获取地图引擎manager，尚未创建时先初始化
     */
    public BMapManager getBMapManager() {
        // Lazily builds the manager while it is null. initEngineManager always assigns the field,
        // so both branches return the same object.
        if(mBMapManager == null){
            initEngineManager(this);
            return mBMapManager;
        }else{
            return mBMapManager;
        }
    }
    
    /**
     * 初始化地图引擎
     * @param context
     */
    public void initEngineManager(Context context) {
        // The manager object is created once, but init runs again on every call, and a fresh
        // listener replaces myGeneralListener each time.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }
        LogUtil.d(TAG,"-----baidu map ak:"+Resource.getInstance().getBaiduMapAk());
        myGeneralListener = new MyGeneralListener(getApplicationContext());
        if (!mBMapManager.init(Resource.getInstance().getBaiduMapAk(), myGeneralListener)) {
            Log.d(TAG, "BMapManager  初始化错误!");
        }
    }

    @Override
    protected String getServerAddressImplClassName() {
        return BaseServerAddress.class.getName();
    }
    
    /**
     * 覆写该方法,制定一个栏目Fragment工厂实现类的全路径
     * 
     * @return 栏目Fragment工厂实现
     */
    protected String getColumnFragmentFactoryImplClassName(){
        return ColumnFragmentFactory.class.getName();
    }

    /**
     * Runs for any thread's uncaught exception. The message string is always built. Reporting and
     * forwarding happen only if a previous handler was saved; otherwise the exception is only
     * printed.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        exceptionMsg = ex.getLocalizedMessage() + "\n";
        try{
            StackTraceElement[] se = ex.getStackTrace();
            for(int i=0;i<se.length;i++){
                exceptionMsg += se[i].toString()+"\n";
            }
        }catch(Exception e){}
        if(defaultHandler != null){
            //获取包信息
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                if(pi != null){
                    clientVersion = pi.versionCode +"";
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //获取硬件信息
            Field[] fields = Build.class.getDeclaredFields();
            // Each declared field of Build is read as a static with get(null). Fields whose read
            // or toString throws, such as a null value, are skipped silently. Text is appended, so
            // the string grows if this handler runs twice.
            for(Field field:fields){
                try{
                field.setAccessible(true);
                hardwareInfor += (field.getName()+":"+field.get(null).toString())+"\n";
                }catch(Exception e){
                    
                }
            }
            //上传异常信息
            HttpClient httpClient = new HttpClient();
            String data = getExceptionXml();
            String url = ServerAddress.getInstance().bind(
                    Constants.HttpUrl.SAVE_EXCEPTION_URL);
            LogUtil.d(this.getClass().getSimpleName(), "保存异常url:" + url);
            httpClient.sendRequest(url, data, null);
            // Pauses one second so the request has time to go out before the previous handler,
            // which may end the process, takes over.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            defaultHandler.uncaughtException(thread, ex);
        }
        
    }
    
    /**
     * Builds a request element holding a user element, with account and area code as attributes,
     * followed by client type, version code, OS release, hardware fields and exception text as
     * child elements. On a serializer error the exception is printed and whatever was written so
     * far is returned, possibly an empty string.
     */
    private String getExceptionXml(){
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try{
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "request");
            
            serializer.startTag(null, "user");
            serializer.attribute(null, "userlogin", UserManager.getInstance().getUser().getAccount());
            serializer.attribute(null, "appid", Resource.getInstance().getUserAreaCode());
            serializer.endTag(null, "user");
            
            serializer.startTag(null, "client_type");
            serializer.text("android");
            serializer.endTag(null, "client_type");
            
            serializer.startTag(null, "client_version");
            serializer.text(clientVersion);
            serializer.endTag(null, "client_version");
            
            serializer.startTag(null, "os_version");
            serializer.text(Build.VERSION.RELEASE);
            serializer.endTag(null, "os_version");
            
            serializer.startTag(null, "hardware_infor");
            serializer.text(hardwareInfor);
            serializer.endTag(null, "hardware_infor");
            
            serializer.startTag(null, "exception_infor");
            serializer.text(exceptionMsg);
            serializer.endTag(null, "exception_infor");
            
            serializer.endTag(null, "request");
            serializer.endDocument();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
    /**
     * Receives map engine callbacks: network codes 2 and 3 show or log a message, and the
     * permission result is kept in m_bKeyRight.
     */
    static class MyGeneralListener implements MKGeneralListener {
        public Context context;
        public MyGeneralListener(Context context){
            this.context = context;
        }
        @Override
        public void onGetNetworkState(int iError) {
            // 2: 网络连接错误, 3: 网络数据错误
            if (iError == 2) {
                Toast.makeText(context, "网络不给力", Toast.LENGTH_LONG).show();
                Log.d("DangZhengApplication", "网络不给力！");
            } else if (iError == 3) {
                Log.d("DangZhengApplication", "输入正确的检索条件！");
           }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Any nonzero code counts as a key failure and is shown to the user together with the
            // code.
            if (iError != 0) {
                //授权Key错误：
                Toast.makeText(context, "检查您的网络连接是否正常！error: "+iError, Toast.LENGTH_LONG).show();
                Log.d("DangZhengApplication", "请输入正确的授权Key,并检查您的网络连接是否正常！error: "+iError);
                m_bKeyRight = false;
           }
           else{
               m_bKeyRight = true;
               Log.d("DangZhengApplication", "key认证成功");
           }
        }
       /**
        * Starts true, then reflects only the latest permission callback.
        */
       public boolean m_bKeyRight = true;
    }

}
