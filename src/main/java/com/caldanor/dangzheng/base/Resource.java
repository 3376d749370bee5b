/*
 * Abstract source of per-app branding and configuration, held as one process-wide instance. init
 * loads a subclass by class name through reflection and stores it, and everyone else reads it
 * through getInstance. Subclasses must supply the app name, area code, push activity, default
 * images, action bar color and map key. They may override the concrete getters, which return fresh
 * holder objects filled with this module's own drawables.
 */
package com.caldanor.dangzheng.base;

import com.caldanor.dangzheng.R;
import com.caldanor.dangzheng.media.MediaResource;
import com.caldanor.dangzheng.resource.IndicatorDotResource;
import com.caldanor.dangzheng.resource.LoginResource;
import com.caldanor.dangzheng.resource.SettingsResource;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class Resource {
    /**
     * 子类的实现必须提供一个实例
     */
    private static Resource instance;
    
    /**
     * The named class must extend Resource and expose a public no-argument constructor, because
     * getConstructor finds only public ones. Lookup and construction failures are printed and
     * leave instance unchanged, which means null if init never succeeded.
     */
    @SuppressWarnings("unchecked")
    public static void init(String packagePath){
        Class<Resource> clazz;
        try {
            clazz = (Class<Resource>) Class.forName(packagePath);
            Constructor<Resource> constructor = clazz.getConstructor();
            constructor.setAccessible(true);
            // A later successful call replaces the stored instance.
            instance = constructor.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null until init has succeeded, so every caller depends on init running first, as
     * DangZhengApplication.onCreate arranges.
     */
    public static Resource getInstance(){
        return instance;
    }
    /**
     * 返回APP名称
     * @return
     */
    public abstract String getAppName();
    /**
     * 获取一个地区编码
     * 返回一个String型的地区编码
     * 
     * @return
     */
    public abstract String getUserAreaCode();
    
    /**
     * 返回一个Activity的类对象,应当返回进行消息推送Activity
     * 
     * @return
     */
    public abstract Class<?> getNoticeStartActivity();
    
    /**
     * 返回新闻列表项的默认图片
     * 
     * @return
     */
    public abstract int getNewsDefaultImageId();
    
    /**
     * 顶部滚动新闻默认图片
     * @return
     */
    public abstract int getTopDefaultImageId();
    
    /**
     * 获取APP启动的logo图标
     * @return
     */
    public abstract int getAppLogoImageId();
    /**
     * 获取ActionBar的背景颜色
     * 
     * @return 颜色ID，例如 android.R.color.holo_blue_light
     */
    public abstract int getActionBarBackgroundColorId();
    
    /**
     * 获取百度地图ak
     * @return
     */
    public abstract String getBaiduMapAk();
    
    /**
     * @return 获取设置页资源
     */
    public SettingsResource getSettingsResource(){
        // Each call builds a new holder, so a caller may change the result without affecting other
        // callers.
        SettingsResource sr = new SettingsResource();
        sr.setBackgroudId(R.drawable.abs__ab_bottom_solid_dark_holo);
        return sr;
    }
    
    /**
     * 获取登录页资源
     * 
     * @return LoginResource
     */
    public LoginResource getLoginResource(){
        LoginResource lr = new LoginResource();
        lr.setLoginBtBg(R.drawable.login_bt_selector);
        lr.setLoginCheckboxChecked(R.drawable.checkbox_select);
        lr.setLoginCheckboxUnChecked(R.drawable.checkbox_unselect);
        return lr;
    }

    /**
     * @return 顶部滚动图标的资源ID
     */
    public IndicatorDotResource getIndicatorDotResource() {
        IndicatorDotResource idr = new IndicatorDotResource();
        idr.setSelectedIndicatorDotResourceId(R.drawable.indicator_selected_red);
        idr.setUnSelectedIndicatorDotResourceId(R.drawable.indicator_unselected_red);
        return idr;
    }
    
    /**
     * @return 媒体布局资源（背景图片资源）
     */
    public MediaResource getMediaResource(){
        MediaResource r = new MediaResource();
        r.setPictureBottomBg(R.drawable.tab_indicator_ab_tab_red);
        // Titles are given in display order for the two fragments: the general list first, the
        // user's own list second.
        String[] paikeTitles = { "拍客播客", "我的拍客播客" };
        r.setPaiKeBoKeFragmetTitles(paikeTitles);
        String[] sheQingMinYiTitles = { "社情民意", "我的社情民意" };
        r.setSheQingMinYiFragmentTitles(sheQingMinYiTitles);
        return r;
    }
}
