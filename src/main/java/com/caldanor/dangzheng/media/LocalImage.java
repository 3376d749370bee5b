package com.caldanor.dangzheng.media;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class LocalImage implements java.io.Serializable { public String path; public boolean isAddButton; }
