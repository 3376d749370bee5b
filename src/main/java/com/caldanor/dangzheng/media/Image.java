package com.caldanor.dangzheng.media;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class Image implements java.io.Serializable {
 public String getSmallImageUrl(){throw new UnsupportedOperationException("skeleton");}
 public String getLargerImageUrl(){throw new UnsupportedOperationException("skeleton");}
}
