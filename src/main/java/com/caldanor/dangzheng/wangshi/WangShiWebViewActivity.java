package com.caldanor.dangzheng.wangshi;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class WangShiWebViewActivity extends com.caldanor.dangzheng.activity.ActionBarActivity {}
