package com.baidu.mapapi.map;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class MapView extends android.view.View { public MapView(android.content.Context c){super(c);} }
