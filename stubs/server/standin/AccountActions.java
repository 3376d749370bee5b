package standin;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The news server's accounts, loaded from data/accounts.xml: login (com_login, code 13 for a wrong
 * account or password) and registration (com_registerUserInfo, code 15 for a taken account; a new
 * account lives in memory and can log in at once).
 */
class AccountActions {
    private static final String[] FIELDS = { "userlogin", "password", "name", "sex", "phone_number",
            "address", "birthday", "email" };

    static void register(NewsServer server) throws Exception {
        NodeList list = NewsServer.load("accounts.xml").getElementsByTagName("account");
        for (int i = 0; i < list.getLength(); i++) {
            server.accounts.put(((Element) list.item(i)).getAttribute("userlogin"), attributes((Element) list.item(i)));
        }
        server.register("com_login", request -> {
            if (!server.loggedIn(request)) {
                return NewsServer.reply("13", "");
            }
            Map<String, String> account = server.accounts.get(request.attr("user", "userlogin"));
            StringBuilder user = new StringBuilder("<user");
            for (String field : FIELDS) {
                user.append(' ').append(field).append("=\"").append(NewsServer.esc(account.get(field))).append('"');
            }
            return NewsServer.reply("00", "<status>1</status>" + user + "/>");
        });
        server.register("com_registerUserInfo", request -> {
            Map<String, String> account = attributes((Element) request.xml().getElementsByTagName("user").item(0));
            if (server.accounts.putIfAbsent(account.get("userlogin"), account) != null) {
                return NewsServer.reply("15", "");
            }
            return NewsServer.reply("00", "");
        });
    }

    private static Map<String, String> attributes(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        Map<String, String> map = new HashMap<String, String>();
        for (int j = 0; j < attributes.getLength(); j++) {
            map.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
        }
        return map;
    }
}
