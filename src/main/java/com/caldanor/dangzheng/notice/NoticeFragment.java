package com.caldanor.dangzheng.notice;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class NoticeFragment extends com.caldanor.dangzheng.tab.ColumnFragment {}
