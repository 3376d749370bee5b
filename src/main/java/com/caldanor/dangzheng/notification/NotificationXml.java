package com.caldanor.dangzheng.notification;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class NotificationXml { public String generateDeviceInforRequestXml(String a,String b,String c,String d,String e,String f){throw new UnsupportedOperationException("skeleton");} }
