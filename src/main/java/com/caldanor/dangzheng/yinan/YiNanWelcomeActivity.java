/*
 * Tells WelcomeActivity which screen follows the welcome pictures and which three drawables to
 * show.
 */
package com.caldanor.dangzheng.yinan;

import com.caldanor.dangzheng.welcome.WelcomeActivity;
import com.caldanor.dangzheng.yinan.home.HomeActivity;

/**
 * The launcher: the welcome pictures, then the home screen.
 */
public class YiNanWelcomeActivity extends WelcomeActivity {

    @Override
    protected Class<?> getHomeActivity() {
        return HomeActivity.class;
    }

    @Override
    protected int[] getWelcomeImageResIds() {
        // The array order is the order in which the pictures are handed to WelcomeActivity.
        return new int[] { R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3 };
    }
}
