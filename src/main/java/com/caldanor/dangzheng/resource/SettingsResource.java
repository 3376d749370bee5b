package com.caldanor.dangzheng.resource;

/**
 * Resources of the settings screens: background drawable and the about text.
 */
public class SettingsResource {
    private int backgroudId;
    private String aboutUs;

    public void setBackgroudId(int backgroudId) {
        this.backgroudId = backgroudId;
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public void setAboutUs(String aboutUs) {
        this.aboutUs = aboutUs;
    }
}
