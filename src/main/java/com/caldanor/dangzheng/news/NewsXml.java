package com.caldanor.dangzheng.news;

import android.util.Xml;

import com.caldanor.dangzheng.base.BaseXml;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Request and reply of one page of a column's news (gj_findGjList).
 */
public class NewsXml extends BaseXml {

	/**
	 * request/user with appid, userlogin, password of the current user and columnid, pagesize,
	 * number (1-based page), keyword and token.
	 */
	public String generateNewsRequest(String columnId, String pageSize, String pageNumber,
			String keyword, String token) {
		User u = UserManager.getInstance().getUser();
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
			serializer.attribute(null, "userlogin", u.getAccount());
			serializer.attribute(null, "password", u.getPassword());
			serializer.attribute(null, "columnid", columnId);
			serializer.attribute(null, "pagesize", pageSize);
			serializer.attribute(null, "number", pageNumber);
			serializer.attribute(null, "keyword", keyword);
			serializer.attribute(null, "token", token);
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * One News per releases element, in document order; a response other than "00" throws with
	 * that code.
	 */
	public List<News> convertResponseToNews(String result) throws ServerResponseException {
		XmlPullParser parser = Xml.newPullParser();
		List<News> news = new ArrayList<News>();
		String response = null;
		try {
			parser.setInput(new StringReader(result));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equalsIgnoreCase("response")) {
						response = parser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException("response error... the error code is " + response, response);
						}
					} else if (name.equalsIgnoreCase("releases")) {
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
				}
				event = parser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e, response);
		}
		return news;
	}
}
