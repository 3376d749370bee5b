package com.baidu.location;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public interface BDLocationListener { void onReceiveLocation(BDLocation l); void onReceivePoi(BDLocation l); }
