package com.caldanor.dangzheng.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the current user and the area code. The remembered account lives in the "user"
 * preferences that LoginActivity and CommLogin read.
 */
public class UserManager {
    private static UserManager instance;
    private Context context;
    private User user = new User();
    private String userAreaCode;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public String getUserAreaCode() {
        return userAreaCode;
    }

    public void setUserAreaCode(String userAreaCode) {
        this.userAreaCode = userAreaCode;
    }
}
