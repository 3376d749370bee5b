package com.caldanor.dangzheng.news;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import java.util.List;
import com.caldanor.dangzheng.exception.ServerResponseException;
public class NewsXml {
 public String generateNewsRequest(String a,String b,String c,String d,String e){throw new UnsupportedOperationException("skeleton");}
 public List<News> convertResponseToNews(String r) throws ServerResponseException {throw new UnsupportedOperationException("skeleton");}
}
