package com.baidu.mapapi.search;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public interface MKSearchListener {
 void onGetPoiResult(MKPoiResult r, int t, int e);
 void onGetDrivingRouteResult(MKDrivingRouteResult r, int e);
 void onGetTransitRouteResult(MKTransitRouteResult r, int e);
 void onGetWalkingRouteResult(MKWalkingRouteResult r, int e);
 void onGetAddrResult(MKAddrInfo r, int e);
 void onGetBusDetailResult(MKBusLineResult r, int e);
 void onGetSuggestionResult(MKSuggestionResult r, int e);
 void onGetShareUrlResult(MKShareUrlResult r, int t, int e);
 void onGetPoiDetailSearchResult(int t, int e);
}
