package com.caldanor.dangzheng.map;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class MapMenusFragment extends com.caldanor.dangzheng.tab.ColumnFragment {}
