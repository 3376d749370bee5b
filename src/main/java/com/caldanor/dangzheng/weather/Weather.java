/*
 * Builds a small XML request from a longitude and latitude, posts it with HttpClient, and parses
 * the XML reply into a WeatherData. getRequest makes the body, HttpClient posts it off the main
 * thread, and getResponse runs on the main thread inside the callback, choosing between onSuccess
 * and onFailure. Nothing is cached; every call makes one new request.
 */
package com.caldanor.dangzheng.weather;

import android.content.Context;
import android.util.Xml;

import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.caldanor.android.http.HttpClient;
import org.caldanor.android.http.HttpClientCallback;
import org.caldanor.android.util.LogUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Asks the weather service for the weather at a position (jd longitude, wd latitude). The
 * service's URL is the preference app_config:weather_url; the answer reaches the callback on the
 * main thread, a failed request or an error code calls onFailure.
 */
public class Weather {
	private static final String TAG = "Weather";
	private static final String DEFAULT_URL = "http://weather.example/weather";

	public interface Callback {
		void onSuccess(WeatherData data);

		void onFailure();
	}

	/**
	 * UserManager's context must be set before this is called. The URL is read from the
	 * preferences on every call, so a changed weather_url applies to the next request.
	 */
	public void getWeatherByLocal(String jd, String wd, final Callback callback) {
		String url = UserManager.getInstance().getContext()
				.getSharedPreferences("app_config", Context.MODE_PRIVATE)
				.getString("weather_url", DEFAULT_URL);
		// Only onResponse is overridden. A network failure still arrives here, as HttpClient's
		// reply with code 404, and getResponse turns it into onFailure.
		new HttpClient().sendRequest(url, getRequest(jd, wd), new HttpClientCallback() {
			@Override
			public void onResponse(String result, String url) {
				LogUtil.d(TAG, "weather result:" + result);
				WeatherData data = getResponse(result);
				if (data != null) {
					callback.onSuccess(data);
				} else {
					callback.onFailure();
				}
			}
		});
	}

	/**
	 * Writes a declaration with standalone set to yes, then request holding jd and wd as text
	 * elements, in that order. On an IOException the text written up to that point is returned.
	 */
	private String getRequest(String jd, String wd) {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "jd");
			serializer.text(jd);
			serializer.endTag(null, "jd");
			serializer.startTag(null, "wd");
			serializer.text(wd);
			serializer.endTag(null, "wd");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * @return the weather, or null when the response code is not 00 or the reply can't be read
	 */
	private WeatherData getResponse(String xmlStr) {
		// Every start tag at any depth is examined, and names match without regard to case.
		// nextText reads an element's text, and the following next() steps past its end tag.
		XmlPullParser parser = Xml.newPullParser();
		WeatherData data = new WeatherData();
		try {
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String nodeName = parser.getName();
					if (nodeName.equalsIgnoreCase("response")) {
						// The first response element decides. 00 goes on; anything else, such as
						// the 404 of a failed connection, rejects the whole reply even if weather
						// elements came before it. A reply with no response element is not
						// rejected.
						if (!parser.nextText().equals("00")) {
							return null;
						}
					} else if (nodeName.equalsIgnoreCase("weather")) {
						data.setWeather(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("temperature")) {
						data.setTemperature(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("city")) {
						data.setCurrentCity(parser.nextText());
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return data;
	}
}
