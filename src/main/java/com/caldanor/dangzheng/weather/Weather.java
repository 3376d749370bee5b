package com.caldanor.dangzheng.weather;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class Weather {
 public interface Callback { void onSuccess(WeatherData d); void onFailure(); }
 public void getWeatherByLocal(String jd, String wd, Callback c){}
}
