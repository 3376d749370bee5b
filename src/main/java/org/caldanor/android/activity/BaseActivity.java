package org.caldanor.android.activity;

import android.app.Activity;

/**
 * Base of the app's plain (action-bar-less) activities.
 */
public class BaseActivity extends Activity {
}
