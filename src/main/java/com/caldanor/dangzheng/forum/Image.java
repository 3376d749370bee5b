package com.caldanor.dangzheng.forum;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class Image implements java.io.Serializable {
 public String getSmall_image_url(){throw new UnsupportedOperationException("skeleton");}
 public void setSmall_image_url(String s){}
 public String getLarger_image_url(){throw new UnsupportedOperationException("skeleton");}
 public void setLarger_image_url(String s){}
}
