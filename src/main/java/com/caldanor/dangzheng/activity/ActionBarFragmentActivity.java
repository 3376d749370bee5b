/*
 * Fragment-capable counterpart of ActionBarActivity: after the normal Sherlock setup it colors the
 * support action bar from the Resource singleton, which must already be initialized.
 */
package com.caldanor.dangzheng.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.caldanor.dangzheng.base.Resource;

public class ActionBarFragmentActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable d = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundColorId());
        getSupportActionBar().setBackgroundDrawable(d);
    }
    
}
