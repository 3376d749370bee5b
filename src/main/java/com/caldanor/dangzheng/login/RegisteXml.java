/*
 * Builds the registration request and checks its reply. getRequest writes every profile field as
 * an attribute of a single request/user element, in parameter order. getResponse only checks the
 * response code and returns nothing on success.
 */
package com.caldanor.dangzheng.login;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class RegisteXml {
	public String getRequest(String userlogin, String password, String name, String email, String sex,
			String phoneNumber, String address, String appid, String token) {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "request");
			serializer.startTag(null, "user");
			serializer.attribute(null, "userlogin", userlogin);
			serializer.attribute(null, "password", password);
			serializer.attribute(null, "name", name);
			serializer.attribute(null, "email", email);
			serializer.attribute(null, "sex", sex);
			serializer.attribute(null, "phone_number", phoneNumber);
			serializer.attribute(null, "address", address);
			serializer.attribute(null, "appid", appid);
			serializer.attribute(null, "token", token);
			serializer.endTag(null, "user");
			serializer.endTag(null, "request");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			// Serializer errors are only printed, so the string returned may be partial or empty.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * @throws ServerResponseException when the response code is not 00 (15: already registered)
	 */
	public void getResponse(String xmlStr) throws ServerResponseException {
		XmlPullParser parser = Xml.newPullParser();
		String response = null;
		try {
			parser.setInput(new StringReader(xmlStr));
			int event = parser.getEventType();
			// The same scan as BaseXml.convertResponse, but the code is not returned.
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("response")) {
					response = parser.nextText();
					if (!response.equals("00")) {
						// Thrown inside the try, so the catch below wraps it again with the same
						// code.
						throw new ServerResponseException("response error... the error code is "
								+ response, response);
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// The code is null if parsing failed before a response tag. A reply with no response
			// tag passes without an exception.
			throw new ServerResponseException(e, response);
		}
	}
}
