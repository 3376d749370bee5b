package com.caldanor.dangzheng.media;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.List;
public class PictureManager {
 public void insertPicture(List<Picture> l){}
 public List<Picture> getLocalCachePictures(){throw new UnsupportedOperationException("skeleton");}
 public void insertMyPicture(List<Picture> l){}
 public List<Picture> getLocalCacheMyPictures(){throw new UnsupportedOperationException("skeleton");}
 public void deleteMyPicture(){}
}
