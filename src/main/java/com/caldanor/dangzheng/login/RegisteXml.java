package com.caldanor.dangzheng.login;


// SKELETON: compile-only placeholder, to be replaced by the real class.
import com.caldanor.dangzheng.exception.ServerResponseException;
public class RegisteXml {
 public String getRequest(String a,String b,String c,String d,String e,String f,String g,String h,String i){throw new UnsupportedOperationException("skeleton");}
 public void getResponse(String r) throws ServerResponseException {throw new UnsupportedOperationException("skeleton");}
}
