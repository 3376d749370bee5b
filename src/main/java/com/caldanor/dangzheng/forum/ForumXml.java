/*
 * Builds XML request bodies and parses XML responses for listing, replying to, posting and
 * deleting forum posts. Each request has the form request/user(appid, userlogin, password)
 * followed by request/param with the call's own attributes. Each parser reads the text of a
 * response element and throws ServerResponseException unless it is "00". That exception, and any
 * other error while parsing, is caught and wrapped again in a ServerResponseException that carries
 * the status code read so far.
 */
package com.caldanor.dangzheng.forum;

import android.util.Xml;

import com.caldanor.dangzheng.base.Resource;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ForumXml {
	/**
	 * Builds the paged list request. For example, pagesize 10 and number 2 give param
	 * pageSize="10" pageNumber="2". A serializer error is only printed, and whatever was written
	 * up to that point is returned.
	 */
	public String getRequest(String appid, String userlogin, String password,int pagesize,int number) {
		StringWriter sw = new StringWriter();
		try {
			XmlSerializer serial = Xml.newSerializer();
			serial.setOutput(sw);
			serial.startDocument("UTF-8", true);
			serial.startTag(null, "request");
				serial.startTag(null, "user");
					serial.attribute(null, "appid", appid);
					serial.attribute(null, "userlogin", userlogin);
					serial.attribute(null, "password", password);
				serial.endTag(null, "user");
				serial.startTag(null, "param");
					serial.attribute(null, "pageSize",String.valueOf(pagesize));
					serial.attribute(null, "pageNumber",String.valueOf(number));
				serial.endTag(null, "param");
			serial.endTag(null, "request");
			serial.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	public ArrayList<Forum> getResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser xmlParser = Xml.newPullParser();
		Forum forum = null;
		ArrayList<Image> images = null;
		ArrayList<Reply> replays = null;
		ArrayList<Forum> forums = new ArrayList<Forum>();
		String response = null;
		try {
			xmlParser.setInput(new StringReader(xmlStr));
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for events that are not tags, but it is only used in the two tag
				// cases.
				String tagName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("response")) {
						// nextText returns the element's text and leaves the parser on the
						// response end tag.
						response = xmlParser.nextText();
						if(!response.equals("00")){
							throw new ServerResponseException("response error... the error code is " + response,response);//协议返回状态不成功抛出异常
						}
						break;
					} else if (tagName.equalsIgnoreCase("forum")) {
						forum = new Forum();
						forum.setId(xmlParser.getAttributeValue(null, "id"));
						forum.setAuthor(xmlParser.getAttributeValue(null, "author"));
						forum.setContent(xmlParser.getAttributeValue(null, "content"));
						forum.setDatetime(xmlParser.getAttributeValue(null, "datetime"));
						forum.setTitle(xmlParser.getAttributeValue(null, "title"));
						// A forum with no status attribute makes indexOf throw, which ends the
						// parse as a ServerResponseException.
						String checkflag = xmlParser.getAttributeValue(null, "status");
						forum.setCheckflag(checkflag);
						// Only a rejected status (one that contains "2") keeps the rejection
						// opinion. Every other status stores an empty string.
						if(checkflag.indexOf("2")>=0)
							forum.setCheck(xmlParser.getAttributeValue(null, "rejectopinion"));
						else
							forum.setCheck("");
						// Fresh lists for each forum. Image and Reply tags are added to the forum
						// opened most recently, so one that appears before any forum fails on a
						// null list.
						images = new ArrayList<Image>();
						replays = new ArrayList<Reply>();
					} else if(tagName.equalsIgnoreCase("Image")){
						Image image = new Image();
						image.setSmall_image_url(xmlParser.getAttributeValue(null, "small_image_url"));
						image.setLarger_image_url(xmlParser.getAttributeValue(null, "larger_image_url"));
						images.add(image);
					} else if(tagName.equalsIgnoreCase("Reply")){
						Reply reply = new Reply();
						reply.setId(xmlParser.getAttributeValue(null, "id"));
						reply.setContent(xmlParser.getAttributeValue(null, "content"));
						reply.setAuthor(xmlParser.getAttributeValue(null, "author"));
						reply.setDatetime(xmlParser.getAttributeValue(null, "datetime"));
						replays.add(reply);
					}
					break;
				case XmlPullParser.END_TAG:
					// A forum is added at its end tag, so the result keeps document order.
					if (tagName.equalsIgnoreCase("forum")) {
						forum.setImages(images);
						forum.setReplys(replays);
						forums.add(forum);
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e,response);//传入协议状态和异常
		}
		// Returns an empty list when the document has no forum elements.
		return forums;
	}
	/**
	 * gjid is sent as the postid attribute.
	 */
	public String getReplyRequest(String appid, String userlogin, String password,
			String gjid, String content) {
		StringWriter sw = new StringWriter();
		try {
			XmlSerializer serial = Xml.newSerializer();
			serial.setOutput(sw);
			serial.startDocument("UTF-8", true);
			serial.startTag(null, "request");
				serial.startTag(null, "user");
					serial.attribute(null, "appid", appid);
					serial.attribute(null, "userlogin", userlogin);
					serial.attribute(null, "password", password);
				serial.endTag(null, "user");
				serial.startTag(null, "param");
					serial.attribute(null, "postid",gjid);
					serial.attribute(null, "content",content);
				serial.endTag(null, "param");
			serial.endTag(null, "request");
			serial.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	/**
	 * Returns nothing. Success is shown only by not throwing, and a document with no response
	 * element also passes.
	 */
	public void getReplyResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser xmlParser = Xml.newPullParser();
		String response = null;
		try {
			xmlParser.setInput(new StringReader(xmlStr));
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("response")) {
						response = xmlParser.nextText();
						if(!response.equals("00")){
							throw new ServerResponseException("response error... the error code is " + response,response);//协议返回状态不成功抛出异常
						}
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e,response);//传入协议状态和异常
		}
	}
	public String getSendForumRequestXml(String title,String content) {
		StringWriter sw = new StringWriter();
		// Credentials come from the current user and the area code rather than from parameters. A
		// null user throws NullPointerException, which none of the catch clauses below handle.
		User u = UserManager.getInstance().getUser();
		XmlSerializer serial = Xml.newSerializer();
		try {
			serial.setOutput(sw);
			serial.startDocument("UTF-8", true);
			serial.startTag(null, "request");
				serial.startTag(null, "user");
					serial.attribute(null, "appid",Resource.getInstance().getUserAreaCode());
					serial.attribute(null, "userlogin",u.getAccount());
					serial.attribute(null, "password",u.getPassword());
				serial.endTag(null, "user");
				serial.startTag(null, "param");
					serial.attribute(null, "title",title);
					serial.attribute(null, "content",content);
				serial.endTag(null, "param");
			serial.endTag(null, "request");
			serial.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	/**
	 * Returns the id attribute of the last forum element, or null when there is none.
	 */
	public String getSendForumResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser xmlParser = Xml.newPullParser();
		String response = null;
		String forumId = null;
		try {
			xmlParser.setInput(new StringReader(xmlStr));
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("response")) {
						response = xmlParser.nextText();
						if(!response.equals("00")){
							throw new ServerResponseException("response error... the error code is " + response,response);
						}
						break;
					} else if (tagName.equalsIgnoreCase("forum")) {
						forumId= xmlParser.getAttributeValue(null, "id");
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e,response);
		}
		return forumId;
	}
	
	public String DeleteRequest(String appid, String userlogin, String password,String id) {
		StringWriter sw = new StringWriter();
		try {
			XmlSerializer serial = Xml.newSerializer();
			serial.setOutput(sw);
			serial.startDocument("UTF-8", true);
			serial.startTag(null, "request");
				serial.startTag(null, "user");
					serial.attribute(null, "appid", appid);
					serial.attribute(null, "userlogin", userlogin);
					serial.attribute(null, "password", password);
				serial.endTag(null, "user");
				serial.startTag(null, "param");
					serial.attribute(null, "postid",String.valueOf(id));
				serial.endTag(null, "param");
			serial.endTag(null, "request");
			serial.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	/**
	 * Returns true once any start tag other than response is seen, the root element included. A
	 * document made of a lone response element returns null.
	 */
	public Boolean getDeleteForumResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser xmlParser = Xml.newPullParser();
		String response = null;
		Boolean deleted = null;
		try {
			xmlParser.setInput(new StringReader(xmlStr));
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("response")) {
						response = xmlParser.nextText();
						if(!response.equals("00")){
							throw new ServerResponseException("response error... the error code is " + response,response);
						}
						break;
					} else
						deleted = true;
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e,response);
		}
		return deleted;
	}

	
}
