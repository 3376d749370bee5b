package com.caldanor.tuisong.client;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class ServiceManager { public ServiceManager(android.content.Context c){} public void setNotificationIcon(int i){} public void startService(){} }
