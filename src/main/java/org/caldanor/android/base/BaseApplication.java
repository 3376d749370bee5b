/*
 * Application base that sets up the shared singletons when the process starts. Subclasses name the
 * ServerAddress and database helper classes, which are built from those names, and returning null
 * skips that step; DeviceParamters is always initialized last.
 */
package org.caldanor.android.base;

import android.app.Application;

public abstract class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        
        // 初始化各类主要插件
        if (getServerAddressImplClassName() != null) {
            ServerAddress.init(getApplicationContext(), getServerAddressImplClassName()); // 初始化服务器地址
        }
        
        if (getDataBaseHelperImplClassName() != null) {
            DatabaseHelper.init(getApplicationContext(), getDataBaseHelperImplClassName()); // 初始化数据库
        }
        
        DeviceParamters.init(getApplicationContext()); // 初始化设备参数
    }
    
    protected abstract String getServerAddressImplClassName();
    protected abstract String getDataBaseHelperImplClassName();
}
