package com.caldanor.dangzheng.forum;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.ArrayList;
public class Forum implements java.io.Serializable {
 public String getId(){throw new UnsupportedOperationException("skeleton");}
 public void setId(String s){}
 public String getContent(){throw new UnsupportedOperationException("skeleton");}
 public void setContent(String s){}
 public String getAuthor(){throw new UnsupportedOperationException("skeleton");}
 public void setAuthor(String s){}
 public String getDatetime(){throw new UnsupportedOperationException("skeleton");}
 public void setDatetime(String s){}
 public String getTitle(){throw new UnsupportedOperationException("skeleton");}
 public void setTitle(String s){}
 public String getCheckflag(){throw new UnsupportedOperationException("skeleton");}
 public void setCheckflag(String s){}
 public String getCheck(){throw new UnsupportedOperationException("skeleton");}
 public void setCheck(String s){}
 public ArrayList<Image> getImages(){throw new UnsupportedOperationException("skeleton");}
 public void setImages(ArrayList<Image> l){}
 public ArrayList<Reply> getReplys(){throw new UnsupportedOperationException("skeleton");}
 public void setReplys(ArrayList<Reply> l){}
}
