package com.caldanor.dangzheng.resource;

/**
 * Drawables of the login screen's button and remember-password check box.
 */
public class LoginResource {
    private int loginBtBg;
    private int loginCheckboxChecked;
    private int loginCheckboxUnChecked;

    public int getLoginBtBg() {
        return loginBtBg;
    }

    public void setLoginBtBg(int loginBtBg) {
        this.loginBtBg = loginBtBg;
    }

    public int getLoginCheckboxChecked() {
        return loginCheckboxChecked;
    }

    public void setLoginCheckboxChecked(int loginCheckboxChecked) {
        this.loginCheckboxChecked = loginCheckboxChecked;
    }

    public int getLoginCheckboxUnChecked() {
        return loginCheckboxUnChecked;
    }

    public void setLoginCheckboxUnChecked(int loginCheckboxUnChecked) {
        this.loginCheckboxUnChecked = loginCheckboxUnChecked;
    }
}
