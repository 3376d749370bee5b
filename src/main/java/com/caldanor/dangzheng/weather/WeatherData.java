package com.caldanor.dangzheng.weather;


// SKELETON: compile-only placeholder, to be replaced by the real class.
public class WeatherData {
 public String getWeather(){throw new UnsupportedOperationException("skeleton");}
 public String getTemperature(){throw new UnsupportedOperationException("skeleton");}
 public String getCurrentCity(){throw new UnsupportedOperationException("skeleton");}
}
