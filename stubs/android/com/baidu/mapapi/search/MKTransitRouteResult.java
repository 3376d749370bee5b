package com.baidu.mapapi.search;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class MKTransitRouteResult {}
