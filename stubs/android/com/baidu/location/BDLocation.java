package com.baidu.location;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class BDLocation { public double getLatitude(){throw new UnsupportedOperationException("skeleton");} public double getLongitude(){throw new UnsupportedOperationException("skeleton");} }
