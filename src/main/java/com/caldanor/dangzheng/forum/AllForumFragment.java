package com.caldanor.dangzheng.forum;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class AllForumFragment extends com.caldanor.dangzheng.tab.ColumnFragment {}
