package com.baidu.location;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class LocationClient { public LocationClient(android.content.Context c){} public void registerLocationListener(BDLocationListener l){} public void setLocOption(LocationClientOption o){} public void start(){} public void stop(){} }
