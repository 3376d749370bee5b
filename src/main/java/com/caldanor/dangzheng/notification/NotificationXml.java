package com.caldanor.dangzheng.notification;

import android.util.Xml;

import com.caldanor.dangzheng.user.User;
import com.caldanor.dangzheng.user.UserManager;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * The device details sent to com_deviceAdd.
 */
public class NotificationXml {

    /**
     * request/user (userlogin, password, appid) followed by the elements package_name,
     * version_code, version_name, resolution, jd (longitude) and wd (latitude).
     */
    public String generateDeviceInforRequestXml(String packageName, String versionCode, String versionName,
            String resolution, String jd, String wd) {
        User u = UserManager.getInstance().getUser();
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "request");
            serializer.startTag(null, "user");
            serializer.attribute(null, "userlogin", u.getAccount());
            serializer.attribute(null, "password", u.getPassword());
            serializer.attribute(null, "appid", UserManager.getInstance().getUserAreaCode());
            serializer.endTag(null, "user");
            String[][] fields = { { "package_name", packageName }, { "version_code", versionCode },
                    { "version_name", versionName }, { "resolution", resolution }, { "jd", jd }, { "wd", wd } };
            for (String[] field : fields) {
                serializer.startTag(null, field[0]);
                serializer.text(field[1]);
                serializer.endTag(null, field[0]);
            }
            serializer.endTag(null, "request");
            serializer.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
