package com.caldanor.dangzheng.forum;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class Reply implements java.io.Serializable {
 public String getId(){throw new UnsupportedOperationException("skeleton");}
 public void setId(String s){}
 public String getContent(){throw new UnsupportedOperationException("skeleton");}
 public void setContent(String s){}
 public String getAuthor(){throw new UnsupportedOperationException("skeleton");}
 public void setAuthor(String s){}
 public String getDatetime(){throw new UnsupportedOperationException("skeleton");}
 public void setDatetime(String s){}
}
