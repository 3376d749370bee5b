package com.baidu.mapapi.search;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.ArrayList;
public class MKPoiResult { public int getCurrentNumPois(){throw new UnsupportedOperationException("skeleton");} public ArrayList<MKPoiInfo> getAllPoi(){throw new UnsupportedOperationException("skeleton");} }
