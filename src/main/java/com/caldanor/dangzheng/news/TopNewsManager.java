package com.caldanor.dangzheng.news;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.List;
public class TopNewsManager {
 public List<News> getNewsList(){throw new UnsupportedOperationException("skeleton");}
 public void deleteNews(){}
 public void insertNews(List<News> l){}
}
