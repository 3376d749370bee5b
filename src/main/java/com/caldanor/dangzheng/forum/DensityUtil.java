package com.caldanor.dangzheng.forum;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class DensityUtil { public static int dip2px(android.content.Context c, float dp){throw new UnsupportedOperationException("skeleton");} }
