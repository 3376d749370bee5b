package com.caldanor.dangzheng.welcome;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class WelcomeImage { public String getId(){throw new UnsupportedOperationException("skeleton");} public void setId(String s){} public String getUrl(){throw new UnsupportedOperationException("skeleton");} public void setUrl(String s){} }
