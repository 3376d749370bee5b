package com.caldanor.dangzheng.news;

import android.util.Xml;

import com.caldanor.dangzheng.base.BaseXml;
import com.caldanor.dangzheng.exception.ServerResponseException;
import com.caldanor.dangzheng.home.HomeXml;
import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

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
	 * A page of news is read like the home carousel's list: one News per releases element.
	 */
	public List<News> convertResponseToNews(String result) throws ServerResponseException {
		return new HomeXml().convertHomeTopScrollResponse(result);
	}
}
