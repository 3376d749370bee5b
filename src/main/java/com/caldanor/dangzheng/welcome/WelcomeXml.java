/*
 * Builds and reads the XML bodies exchanged with the server for the welcome screen.
 * generateCommonRequestXml writes the user request that WelcomeActivity sends for the menu. The
 * convert methods walk a reply with a pull parser, first rejecting any response element whose text
 * is not "00", then collecting image, menu or column elements. Every failure, from a bad code to
 * malformed XML, surfaces as ServerResponseException.
 */
package com.caldanor.dangzheng.welcome;

import android.util.Xml;

import com.caldanor.dangzheng.base.BaseXml;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.home.Column;
import com.caldanor.dangzheng.home.MenuItem;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class WelcomeXml extends BaseXml {

    /**
     * Each image element yields one WelcomeImage built from its id and imageUrl attributes; an
     * absent attribute comes back as null. For example, <response>00</response> followed by <image
     * id="1" imageUrl="a.png"/> yields one image. A non-"00" code is rethrown as is, and any other
     * error is wrapped with a null code.
     */
    public List<WelcomeImage> convertResponseToWelcomeImages(String result)throws ServerResponseException {
        List<WelcomeImage> images = new ArrayList<WelcomeImage>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for events that are not tags, but it is only read under
                // START_TAG.
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("response")) {
                            String response = parser.nextText();
                            if (!response.equals("00"))
                                throw new ServerResponseException("response error... the error code is " + response, response);
                        } else if (name.equalsIgnoreCase("image")) {
                            WelcomeImage wi = new WelcomeImage();
                            wi.setId(parser.getAttributeValue(null, "id"));
                            wi.setUrl(parser.getAttributeValue(null, "imageUrl"));
                            images.add(wi);
                         }
                        break;
                }
                eventType = parser.next();
            }
        } catch (ServerResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new ServerResponseException(e, null);
        }
        return images;
    }

    /**
     * Elements are matched by name in document order, not by nesting. Each column starts a new
     * MenuItem with a fresh column list, and every later child joins the most recent column,
     * taking its id as parent id. For column A, child x, child y, column B, child z, A holds x and
     * y and B holds z.
     */
    public List<MenuItem> convertResponseToMenuItems(String result)throws ServerResponseException {
        List<MenuItem> items = new ArrayList<MenuItem>();
        MenuItem item = null;
        ArrayList<Column> columns = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("response")) {
                            String response = parser.nextText();
                            if (!response.equals("00"))
                                throw new ServerResponseException("response error... the error code is " + response, response);
                        } else if (name.equalsIgnoreCase("column")) {
                            item = new MenuItem();
                            item.setId(parser.getAttributeValue(null, "id"));
                            item.setTitle(parser.getAttributeValue(null, "title"));
                            item.setType(parser.getAttributeValue(null, "type"));
                            // The image URL is read from the attribute named imgaeUrl.
                            item.setImageUrl(parser.getAttributeValue(null, "imgaeUrl"));
                            columns = new ArrayList<Column>();
                            item.setColumns(columns);
                            items.add(item);
                        }else if(name.equalsIgnoreCase("child")){
                            Column c = new Column();
                            c.setParentId(item.getId());
                            c.setId(parser.getAttributeValue(null, "id"));
                            c.setTitle(parser.getAttributeValue(null, "title"));
                            c.setType(parser.getAttributeValue(null, "type"));
                            c.setUrl(parser.getAttributeValue(null, "url"));
                            c.setEarthMark(parser.getAttributeValue(null, "earth_mark"));
                            columns.add(c);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (ServerResponseException e) {
            throw e;
        } catch (Exception e) {
            throw new ServerResponseException(e, null);
        }
        return items;
    }

    @Override
    public String generateCommonRequestXml() {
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
    @Override
    public String convertResponse(String xmlStr) throws ServerResponseException {
        XmlPullParser parser = Xml.newPullParser();
        String response = null;
        try {
            parser.setInput(new StringReader(xmlStr));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("response")) {
                            response = parser.nextText();
                            if (!response.equals("00"))
                                throw new ServerResponseException("response error... the error code is " + response, response);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new ServerResponseException(e, response);
        }
        return response;
    }
}
