package com.caldanor.dangzheng.media;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.ArrayList;
public class Picture implements java.io.Serializable {
 public String getId(){throw new UnsupportedOperationException("skeleton");}
 public String getTitle(){throw new UnsupportedOperationException("skeleton");}
 public String getDescription(){throw new UnsupportedOperationException("skeleton");}
 public String getCheckflag(){throw new UnsupportedOperationException("skeleton");}
 public String getCheck(){throw new UnsupportedOperationException("skeleton");}
 public ArrayList<Image> getImages(){throw new UnsupportedOperationException("skeleton");}
}
