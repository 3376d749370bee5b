/*
 * Builds the request XML that carries the signed-in user's credentials, and checks the response
 * code of a server reply. generateCommonRequestXml reads the current user from UserManager and
 * writes it as attributes of request/user. convertResponse walks a reply with a pull parser and
 * fails on any code other than "00". Subclasses get both methods.
 */
package com.caldanor.dangzheng.base;

import android.util.Xml;

import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Request XML shared by the plain list requests, and the check of a reply's response code.
 */
public abstract class BaseXml {

    /**
     * request/user with appid, userlogin and password of the current user.
     */
    public String generateCommonRequestXml() {
        User u = UserManager.getInstance().getUser();
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            // Passing true writes standalone="yes" into the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "request");
            serializer.startTag(null, "user");
            serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
            serializer.attribute(null, "userlogin", u.getAccount());
            serializer.attribute(null, "password", u.getPassword());
            serializer.endTag(null, "user");
            serializer.endTag(null, "request");
            serializer.endDocument();
        } catch (IOException e) {
            // A write failure is only printed, so the returned string may be partial or empty.
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Returns the response code, which must be "00".
     */
    public String convertResponse(String xmlStr) throws ServerResponseException {
        XmlPullParser parser = Xml.newPullParser();
        String response = null;
        try {
            parser.setInput(new StringReader(xmlStr));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Every response tag is checked, not only the first. nextText leaves the parser on
                // that tag's end tag, so the next() below continues after it.
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("response")) {
                    response = parser.nextText();
                    // The exception thrown here is caught by the catch below and wrapped again, as
                    // the cause of a new exception with the same code.
                    if (!response.equals("00"))
                        throw new ServerResponseException("response error... the error code is " + response, response);
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Parse failures also land here; the code is null when no response tag had been read
            // yet.
            throw new ServerResponseException(e, response);
        }
        // A reply with no response tag returns null without throwing.
        return response;
    }
}
