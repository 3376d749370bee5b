/*
 * A plain holder filled by Weather.getResponse. A field stays null when its element was missing
 * from the reply, so callers must expect null for any of the three.
 */
package com.caldanor.dangzheng.weather;

/**
 * The weather service's answer for one place.
 */
public class WeatherData {
	private String weather;
	private String temperature;
	private String currentCity;

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}
}
