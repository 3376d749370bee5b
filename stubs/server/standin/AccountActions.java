package standin;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The news server's accounts, loaded from data/accounts.xml.
 */
class AccountActions {
    static void register(NewsServer server) throws Exception {
        NodeList list = NewsServer.load("accounts.xml").getElementsByTagName("account");
        for (int i = 0; i < list.getLength(); i++) {
            NamedNodeMap attributes = ((Element) list.item(i)).getAttributes();
            Map<String, String> account = new HashMap<String, String>();
            for (int j = 0; j < attributes.getLength(); j++) {
                account.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
            }
            server.accounts.put(account.get("userlogin"), account);
        }
    }
}
