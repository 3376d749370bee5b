package com.baidu.mapapi.search;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class MKSearch { public boolean init(com.baidu.mapapi.BMapManager m, MKSearchListener l){throw new UnsupportedOperationException("skeleton");} public static int setPoiPageCapacity(int n){throw new UnsupportedOperationException("skeleton");} public int poiSearchInCity(String c,String k){throw new UnsupportedOperationException("skeleton");} public int goToPoiPage(int p){throw new UnsupportedOperationException("skeleton");} }
