package com.caldanor.dangzheng.webview;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class NewsWebViewActivity extends com.caldanor.dangzheng.activity.ActionBarActivity {}
