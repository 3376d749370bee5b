package com.caldanor.dangzheng.map;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class PoiMapActivity extends com.caldanor.dangzheng.activity.ActionBarActivity {}
