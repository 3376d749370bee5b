/*
 * Builds the request XML for listing, deleting and uploading picture sets, and parses the replies.
 * Every request goes through generateRequest, which writes the user and then a param element whose
 * attributes come from name, value pairs. List replies become Picture objects. Delete and upload
 * replies go through convertReply, which returns the code and the id of a picture element.
 */
package com.caldanor.dangzheng.media;

import android.util.Xml;

import com.caldanor.dangzheng.base.Resource;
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
 * Requests and replies of the picture sets. Every request carries the current user; every parser
 * requires the response code "00" and otherwise throws ServerResponseException with that code.
 */
public class PictureXml {

	/**
	 * request/user with the current user, then param with the given attributes as name, value
	 * pairs.
	 */
	private String generateRequest(String... params) {
		StringWriter sw = new StringWriter();
		User u = UserManager.getInstance().getUser();
		XmlSerializer serial = Xml.newSerializer();
		try {
			serial.setOutput(sw);
			serial.startDocument("UTF-8", true);
			serial.startTag(null, "request");
				serial.startTag(null, "user");
					// appid is read from Resource here, not from UserManager as in BaseXml.
					serial.attribute(null, "appid", Resource.getInstance().getUserAreaCode());
					serial.attribute(null, "userlogin", u.getAccount());
					serial.attribute(null, "password", u.getPassword());
				serial.endTag(null, "user");
				serial.startTag(null, "param");
				// params must come in pairs, for example ("id", "7") gives id="7". An odd count
				// makes params[i + 1] throw ArrayIndexOutOfBoundsException, which none of the
				// catches below handle.
				for (int i = 0; i < params.length; i += 2) {
					serial.attribute(null, params[i], params[i + 1]);
				}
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

	public String generatePictureRequest(String pageSize, String pageNumber, String type) {
		// For example ("10", "1", "0") gives param pageSize="10" pageNumber="1" type="0".
		return generateRequest("pageSize", pageSize, "pageNumber", pageNumber, "type", type);
	}

	/**
	 * Each picture element with its image elements becomes one Picture, in document order.
	 */
	public List<Picture> convertResponseToObject(String xmlStr) throws ServerResponseException {
		XmlPullParser xmlParser = Xml.newPullParser();
		Picture picture = null;
		ArrayList<Image> images = null;
		List<Picture> pictures = new ArrayList<Picture>();
		String response = null;
		try {
			xmlParser.setInput(new StringReader(xmlStr));
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for events that are not tags; it is read only in the tag cases.
				String tagName = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagName.equalsIgnoreCase("response")) {
						// nextText moves to the end tag of response, so the END_TAG case never
						// sees that tag.
						response = xmlParser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException("response error... the error code is " + response, response);
						}
					} else if (tagName.equalsIgnoreCase("picture")) {
						picture = new Picture();
						picture.setId(xmlParser.getAttributeValue(null, "id"));
						picture.setTitle(xmlParser.getAttributeValue(null, "title"));
						picture.setDescription(xmlParser.getAttributeValue(null, "description"));
						// The reply names these status and rejectopinion; they map to checkflag
						// and check.
						picture.setCheckflag(xmlParser.getAttributeValue(null, "status"));
						picture.setCheck(xmlParser.getAttributeValue(null, "rejectopinion"));
						// A fresh list for each set, so images never carry over from the previous
						// set.
						images = new ArrayList<Image>();
					} else if (tagName.equalsIgnoreCase("image")) {
						Image image = new Image();
						image.setSmallImageUrl(xmlParser.getAttributeValue(null, "small_image_url"));
						image.setLargerImageUrl(xmlParser.getAttributeValue(null, "larger_image_url"));
						// An image before any picture finds images null; the resulting exception
						// is wrapped with the code read so far.
						images.add(image);
					}
					break;
				case XmlPullParser.END_TAG:
					// A set is added only at its end tag, after its images are attached.
					if (tagName.equalsIgnoreCase("picture")) {
						picture.setImages(images);
						pictures.add(picture);
					}
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			// This also receives the non-"00" exception thrown above and wraps it again.
			throw new ServerResponseException(e, response);
		}
		// With no picture elements the list is empty; with no response tag it is returned without
		// an exception.
		return pictures;
	}

	public String deletePictureRequest(String id) {
		return generateRequest("id", id);
	}

	/**
	 * True when the reply's response code is "00".
	 */
	public Boolean deletePictureResponse(String xmlStr) throws ServerResponseException {
		// convertReply throws on any code other than "00", so this returns false only when the
		// reply has no response tag at all.
		return "00".equals(convertReply(xmlStr)[0]);
	}

	public String generateUpLoadPictureRequest(String title, String description) {
		return generateRequest("title", title, "description", description);
	}

	/**
	 * Returns the id of the picture element of the reply, null when there is none.
	 */
	public String convertPictureResponse(String xmlStr) throws ServerResponseException {
		// Null when the reply has no picture element.
		return convertReply(xmlStr)[1];
	}

	/**
	 * The response code and the id of the reply's picture element.
	 */
	private String[] convertReply(String xmlStr) throws ServerResponseException {
		XmlPullParser xmlParser = Xml.newPullParser();
		String response = null;
		String id = null;
		try {
			xmlParser.setInput(new StringReader(xmlStr));
			int eventType = xmlParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = xmlParser.getName();
					if (tagName.equalsIgnoreCase("response")) {
						response = xmlParser.nextText();
						if (!response.equals("00")) {
							throw new ServerResponseException("response error... the error code is " + response, response);
						}
					} else if (tagName.equalsIgnoreCase("picture")) {
						// Each picture element overwrites the id, so with several of them the last
						// one wins.
						id = xmlParser.getAttributeValue(null, "id");
					}
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			throw new ServerResponseException(e, response);
		}
		// Index 0 holds the code and index 1 the id; either one may be null.
		return new String[] { response, id };
	}
}
