package com.baidu.location;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class LocationClientOption { public void setOpenGps(boolean b){} public void setCoorType(String s){} }
