/*
 * Converts login traffic to and from XML. getLoginRequest writes one request element wrapping a
 * user element whose four attributes carry the credentials, app id and token. getResponse walks a
 * reply with a pull parser and checks the response code. It collects the status text and a User
 * built from the user element's attributes into a map under "state" and "user".
 */
package com.caldanor.dangzheng.login;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class LoginXml {
	/**
	 * Serializer errors are only printed, so a failure yields whatever text was written so far
	 * rather than an exception.
	 */
	public String getLoginRequest(String userlogin,String password,String appid,String token){
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8",true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "userlogin", userlogin);
			serializer.attribute(null, "password", password);
			serializer.attribute(null, "appid", appid);
			serializer.attribute(null, "token", token);
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}
	/**
	 * 
	 * @param xmlStr
	 * @return map: state,user
	 * @throws ServerResponseException
	 */
	
	public HashMap<String,Object> getResponse(String xmlStr) throws ServerResponseException{
		XmlPullParser parser = Xml.newPullParser();
		String response = null ;
		HashMap<String,Object> map = new HashMap<String,Object>();
		try {
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT){
				// getName is null for non-tag events, but it is compared only inside the START_TAG
				// case.
				String nodeName=parser.getName();
				switch(event){
				case XmlPullParser.START_TAG:
					if(nodeName.equalsIgnoreCase("response")){
						// nextText reads the element's text and moves to its end tag; anything but
						// "00" throws with that text as the error code, e.g. a reply of 13 reaches
						// LoginActivity as code "13".
						response = parser.nextText();
						if(!response.equals("00")){
							throw new ServerResponseException("response error... the error code is "
									+response,response);
						}
					}else if(nodeName.equalsIgnoreCase("status")){
						String state=parser.nextText();
						map.put("state", state);
					}else if(nodeName.equalsIgnoreCase("user")){
						 // Missing attributes leave the matching User fields null, and a later
						 // user element replaces an earlier one in the map.
						 User user = new User();
	 					 user.setAccount(parser.getAttributeValue(null, "userlogin"));
	 					 user.setPassword(parser.getAttributeValue(null, "password"));
	 					 user.setName(parser.getAttributeValue(null, "name"));
	 					 user.setSex(parser.getAttributeValue(null, "sex"));
	 					 user.setPhoneNumber(parser.getAttributeValue(null, "phone_number"));
	 					 user.setAddress(parser.getAttributeValue(null, "address"));
	 					 user.setBirthday(parser.getAttributeValue(null, "birthday"));
	 					 user.setEmail(parser.getAttributeValue(null, "email"));
	 					 map.put("user",user);
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// This catch also takes the ServerResponseException thrown above and rewraps it with
			// the same response code, so callers still see it; a failure before any response tag
			// carries a null code.
			throw new ServerResponseException(e,response);
		}
		// Either key may be absent, so callers cast get() results and must null-check the user.
		return map;
	}
}
