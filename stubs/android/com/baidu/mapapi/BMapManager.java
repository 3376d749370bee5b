package com.baidu.mapapi;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class BMapManager { public BMapManager(android.content.Context c){} public boolean init(String ak, MKGeneralListener l){return true;} }
