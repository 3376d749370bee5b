/*
 * Base activity whose onCreate, after the normal Sherlock setup, paints the support action bar
 * with the drawable whose id the Resource singleton supplies, so Resource.init must already have
 * run.
 */
package com.caldanor.dangzheng.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.caldanor.dangzheng.base.Resource;

public class ActionBarActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable d = getResources().getDrawable(Resource.getInstance().getActionBarBackgroundColorId());
        getSupportActionBar().setBackgroundDrawable(d);
    }
    
    
    
}
