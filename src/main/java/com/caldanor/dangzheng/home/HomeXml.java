/*
 * Parses the home screen's top-scroll XML reply into a list of News items with a pull parser. A
 * response element must hold "00"; any other code throws ServerResponseException. Each releases
 * element becomes one News built from its attributes, in document order, and an absent attribute
 * is stored as null.
 */
package com.caldanor.dangzheng.home;

import android.util.Xml;

import com.caldanor.dangzheng.base.BaseXml;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class HomeXml extends BaseXml {
	public ArrayList<News> convertHomeTopScrollResponse(String result) throws ServerResponseException{
		int event;
		XmlPullParser parser = Xml.newPullParser();
		ArrayList<News> news = new ArrayList<News>();
		String response = null;
		try {
			parser.setInput(new StringReader(result));
			event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for non-tag events, so name is only dereferenced inside the
				// START_TAG case.
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("response")) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the loop's next() continues after it.
						response = parser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException("response error... the error code is " + response, response);
						}
					} else if(name.equalsIgnoreCase("releases")) {
						News n = new News();
						n.setImageUrl(parser.getAttributeValue(null, "imageUrl"));
						n.setTitle(parser.getAttributeValue(null, "title"));
						n.setId(parser.getAttributeValue(null, "releasesID"));
						n.setType(parser.getAttributeValue(null, "type"));
						n.setUrl(parser.getAttributeValue(null, "url"));
						n.setUpCount(parser.getAttributeValue(null, "upCount"));
						n.setDownCount(parser.getAttributeValue(null, "downCount"));
						n.setReadCount(parser.getAttributeValue(null, "readCount"));
						n.setTagid(parser.getAttributeValue(null, "tagid"));
						n.setDescription(parser.getAttributeValue(null, "description"));
						news.add(n);
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Every failure, including the bad-code exception thrown above, is rewrapped here with
			// the last code read, which is null if no response element was reached.
			throw new ServerResponseException(e, response);
		}
		
		return news;
	}
}
