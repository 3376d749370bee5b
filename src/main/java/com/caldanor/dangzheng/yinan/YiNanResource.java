/*
 * Supplies the 沂南 build's fixed values to the shared code through Resource: the app name, the area
 * code, drawables and a colour from this package's R, the screen notices open, and the about text.
 */
package com.caldanor.dangzheng.yinan;

import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.resource.SettingsResource;
import com.caldanor.dangzheng.yinan.home.HomeActivity;

public class YiNanResource extends Resource {

    @Override
    public String getAppName() {
        return "沂南";
    }

    /**
     * 沂南县's area code.
     */
    @Override
    public String getUserAreaCode() {
        return "371321";
    }

    @Override
    public Class<?> getNoticeStartActivity() {
        // Notices open the same HomeActivity that the welcome screen leads to.
        return HomeActivity.class;
    }

    @Override
    public int getNewsDefaultImageId() {
        return R.drawable.news_default;
    }

    @Override
    public int getTopDefaultImageId() {
        return R.drawable.top_default;
    }

    @Override
    public int getAppLogoImageId() {
        return R.drawable.logo;
    }

    @Override
    public int getActionBarBackgroundColorId() {
        return R.color.actionbar_bg;
    }

    /**
     * No map key is held; the map stand-in needs none.
     */
    @Override
    public String getBaiduMapAk() {
        return "";
    }

    @Override
    public SettingsResource getSettingsResource() {
        // Starts from the base settings and only sets the about-us text before returning them.
        SettingsResource sr = super.getSettingsResource();
        sr.setAboutUs("沂南客户端：沂南县的新闻资讯、政务公开、社情民意与便民服务。");
        return sr;
    }
}
