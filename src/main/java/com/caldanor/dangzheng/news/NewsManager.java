package com.caldanor.dangzheng.news;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.List;
public class NewsManager {
 public List<News> getNewsListByColumnId(String c){throw new UnsupportedOperationException("skeleton");}
 public void insertNews(List<News> l, String c){}
 public void deleteNewsByColumnId(String c){}
}
