package com.caldanor.dangzheng.settings;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class ClearData { public ClearData(android.content.Context c){} public void clearDataDialog(){} }
