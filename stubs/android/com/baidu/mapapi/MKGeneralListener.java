package com.baidu.mapapi;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public interface MKGeneralListener { void onGetNetworkState(int e); void onGetPermissionState(int e); }
