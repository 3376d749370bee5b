package com.caldanor.dangzheng.webview;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class WebViewFragment extends com.caldanor.dangzheng.tab.ColumnFragment {}
