/*
 * Converts between the search protocol's XML and Java values. getRequest writes one <user> element
 * inside <request>, with every search parameter as an attribute. getResponse walks the reply with
 * a pull parser, checks the status text of <response> against "00", and turns each <releases>
 * element into a News.
 */
package com.caldanor.dangzheng.search;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.news.News;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SearchXml {

	/**
	* 用户实体
	* appid服务平台appid
	* userlogin用户登录名 
	* password 用户密码 
	* keyword 搜索关键字 
	* pagesize 每页显示条数
	* number当前页码数
	* token安全令牌
	* 
	*/
	public String getRequest(String appid, String userlogin, String password, 
			String keyword,int pagesize,int number, String token) {
		// If serializing fails, the error is printed and whatever was already written is returned,
		// so the result may be partial or empty.
		StringWriter writer = new StringWriter();
		XmlSerializer mSerializer;
		try {

			mSerializer = Xml.newSerializer();
			mSerializer.setOutput(writer);

			// Writes the XML declaration with UTF-8 encoding and standalone set to true before the
			// root tag.
			mSerializer.startDocument("UTF-8", true);

			// region ------------------------request--------------------------
			mSerializer.startTag(null, "request");

			// region ------------------------user--------------------------
			mSerializer.startTag(null, "user");
			mSerializer.attribute(null, "appid", appid);
			mSerializer.attribute(null, "userlogin", userlogin);
			mSerializer.attribute(null, "password", password);
			mSerializer.attribute(null, "keyword", keyword);
			mSerializer.attribute(null, "pagesize", String.valueOf(pagesize));
			mSerializer.attribute(null, "number", String.valueOf(number));
			mSerializer.attribute(null, "token", token);
			mSerializer.endTag(null, "user");
			// endregion

			mSerializer.endTag(null, "request");
			// endregion

			mSerializer.endDocument();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	public ArrayList<News> getResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser parser = Xml.newPullParser();
		// The status code is kept outside the try block, so the wrapping exception below can carry
		// it. It stays null if no <response> element was read.
		String reason = null;
		ArrayList<News> list = new ArrayList<News>();
		
		
		try {
			parser.setInput(new StringReader(xmlStr));
			
			// 获取当前事件类型
			int eventType = parser.getEventType();

			// 处理事件,不是最后文档
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// 获取当前的标签名称
				String tagName = parser.getName();
				switch (eventType) {
				// 如果事件类型为开始节点时候<p>
				case XmlPullParser.START_TAG:

					if(tagName.equalsIgnoreCase("response")){
						// nextText reads the element's text content. Any value other than "00",
						// for example "01", aborts parsing with that code.
						reason = parser.nextText();
						
						if(!reason.equals("00")){
							// This exception is thrown inside the try block, so the catch below
							// catches it and wraps it again with the same code.
							throw new ServerResponseException("response error... the error code is " + reason , reason);
						}
					
					}else if (tagName.equalsIgnoreCase("releases")) {
						// Each <releases> element becomes one News, in document order. An
						// attribute that is absent gives null for that field.
						News news = new News();
						news.setImageUrl(parser.getAttributeValue(null, "imageUrl"));
						news.setTitle(parser.getAttributeValue(null, "title"));
						news.setId(parser.getAttributeValue(null, "realeasesID"));
						news.setType(parser.getAttributeValue(null, "type"));
						news.setDescription(parser.getAttributeValue(null, "description"));
						news.setUpCount(parser.getAttributeValue(null, "upCount"));
						news.setDownCount(parser.getAttributeValue(null, "downCount"));
						news.setReadCount(parser.getAttributeValue(null, "readCount"));
						String url = parser.getAttributeValue(null, "url");
						news.setUrl(url);
						
						list.add(news);
					}

					break;

				default:
					break;
				}

				// 进入下一个元素并触发相应事件
				eventType = parser.next();
			}

		} catch (Exception e) {
			// Any failure, whether a parser error, a null input or a bad status code, leaves as a
			// ServerResponseException, so callers handle a single type.
			throw new ServerResponseException(e,reason);
		}
		
		return list;
	}
}
