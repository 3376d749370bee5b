package standin;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The news server's news area, from data/news.xml: menus and columns (gj_findLmList), the home
 * carousel (gj_findImgList: every item of type 2), a column's news paged by the request's
 * pagesize and number (gj_findGjList; an unknown column gets code 14), search by keyword in title
 * or description (gj_queryGj), welcome images (gj_findQidyList), the latest version
 * (com_findLastVersion: download_url, description and upgrade when newer than the request's
 * version), and the device details (com_deviceAdd) and crash reports (com_saveClientException)
 * it records. Items' pages and pictures are files the server makes at start.
 */
public class NewsActions {
    /** The com_deviceAdd request bodies received since the last server start. */
    public static final List<String> DEVICES = new CopyOnWriteArrayList<String>();
    /** The com_saveClientException request bodies received since the last server start. */
    public static final List<String> EXCEPTIONS = new CopyOnWriteArrayList<String>();

    static void register(final NewsServer server) throws Exception {
        DEVICES.clear();
        EXCEPTIONS.clear();
        Document data = NewsServer.load("news.xml");
        final List<Element> menus = elements(data, "menu");
        final List<Element> columns = elements(data, "column");
        final List<Element> items = elements(data, "item");
        final List<Element> welcomes = elements(data, "welcome");
        final Element version = elements(data, "version").get(0);

        for (Element menu : menus) {
            server.putFile(menu.getAttribute("id") + ".png", NewsServer.png(color(menu.getAttribute("id")), 48, 48));
        }
        for (Element column : columns) {
            if (column.hasAttribute("text")) {
                server.putFile(column.getAttribute("id") + ".html", html(column.getAttribute("title"), column.getAttribute("text")));
            }
        }
        for (Element item : items) {
            server.putFile(item.getAttribute("id") + ".png", NewsServer.png(color(item.getAttribute("id")), 64, 36));
            server.putFile(item.getAttribute("id") + ".html", html(item.getAttribute("title"), item.getAttribute("description")));
        }
        for (Element welcome : welcomes) {
            server.putFile("welcome_" + welcome.getAttribute("id") + ".png", NewsServer.png(color("welcome" + welcome.getAttribute("id")), 48, 80));
        }
        final String apk = "yinan-" + version.getAttribute("name") + ".apk";
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 500; i++) {
            content.append("update package ").append(version.getAttribute("name")).append('\n');
        }
        server.putFile(apk, content.toString().getBytes(StandardCharsets.UTF_8));

        server.register("gj_findLmList", request -> {
            StringBuilder body = new StringBuilder();
            for (Element menu : menus) {
                body.append("<column id=\"").append(menu.getAttribute("id")).append("\" title=\"")
                        .append(NewsServer.esc(menu.getAttribute("title"))).append("\" imgaeUrl=\"")
                        .append(server.fileUrl(menu.getAttribute("id") + ".png")).append("\">");
                for (Element column : elements(menu, "column")) {
                    body.append("<child id=\"").append(column.getAttribute("id")).append("\" title=\"")
                            .append(NewsServer.esc(column.getAttribute("title"))).append("\" type=\"")
                            .append(column.getAttribute("type")).append('"');
                    if (column.hasAttribute("text")) {
                        body.append(" url=\"").append(server.fileUrl(column.getAttribute("id") + ".html")).append('"');
                    }
                    body.append("/>");
                }
                body.append("</column>");
            }
            return NewsServer.reply("00", body.toString());
        });
        server.register("gj_findImgList", request -> {
            List<Element> top = new ArrayList<Element>();
            for (Element item : items) {
                if (type(item).equals("2")) {
                    top.add(item);
                }
            }
            return NewsServer.reply("00", releases(server, top, "releasesID"));
        });
        server.register("gj_findGjList", request -> {
            for (Element column : columns) {
                if (column.getAttribute("id").equals(request.attr("user", "columnid"))) {
                    List<Element> found = matching(elements(column, "item"), request.attr("user", "keyword"));
                    return NewsServer.reply("00", releases(server, page(found, request), "releasesID"));
                }
            }
            return NewsServer.reply("14", "");
        });
        server.register("gj_queryGj", request -> NewsServer.reply("00",
                releases(server, page(matching(items, request.attr("user", "keyword")), request), "realeasesID")));
        server.register("gj_findQidyList", request -> {
            StringBuilder body = new StringBuilder();
            for (Element welcome : welcomes) {
                body.append("<image id=\"").append(welcome.getAttribute("id")).append("\" imageUrl=\"")
                        .append(server.fileUrl("welcome_" + welcome.getAttribute("id") + ".png")).append("\"/>");
            }
            return NewsServer.reply("00", body.toString());
        });
        server.register("com_findLastVersion", request -> {
            if (!newer(version.getAttribute("name"), request.text("version"))) {
                return NewsServer.reply("00", "");
            }
            return NewsServer.reply("00", "<download_url>" + server.fileUrl(apk) + "</download_url><description>"
                    + NewsServer.esc(version.getAttribute("description")) + "</description><upgrade>"
                    + version.getAttribute("upgrade") + "</upgrade>");
        });
        server.register("com_deviceAdd", request -> {
            DEVICES.add(new String(request.body, StandardCharsets.UTF_8));
            return NewsServer.reply("00", "");
        });
        server.register("com_saveClientException", request -> {
            EXCEPTIONS.add(new String(request.body, StandardCharsets.UTF_8));
            return NewsServer.reply("00", "");
        });
    }

    private static List<Element> elements(Object parent, String tag) {
        NodeList nodes = parent instanceof Document ? ((Document) parent).getElementsByTagName(tag)
                : ((Element) parent).getElementsByTagName(tag);
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static String type(Element item) {
        return item.hasAttribute("type") ? item.getAttribute("type") : "1";
    }

    /** The items whose title or description contains the keyword. */
    private static List<Element> matching(List<Element> items, String keyword) {
        List<Element> found = new ArrayList<Element>();
        for (Element item : items) {
            if (item.getAttribute("title").contains(keyword) || item.getAttribute("description").contains(keyword)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The request's page (user pagesize, 1-based number) of the list. */
    private static List<Element> page(List<Element> list, NewsServer.Request request) throws Exception {
        return NewsServer.page(list, request.attr("user", "pagesize"), request.attr("user", "number"));
    }

    /** A colour picked from the name. */
    private static Color color(String name) {
        return new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
    }

    private static String releases(NewsServer server, List<Element> items, String idAttribute) {
        StringBuilder body = new StringBuilder();
        for (Element item : items) {
            String id = item.getAttribute("id");
            body.append("<releases ").append(idAttribute).append("=\"").append(id)
                    .append("\" title=\"").append(NewsServer.esc(item.getAttribute("title")))
                    .append("\" description=\"").append(NewsServer.esc(item.getAttribute("description")))
                    .append("\" type=\"").append(type(item))
                    .append("\" tagid=\"").append(item.getAttribute("tagid"))
                    .append("\" imageUrl=\"").append(server.fileUrl(id + ".png"))
                    .append("\" url=\"").append(server.fileUrl(id + ".html")).append("\"/>");
        }
        return body.toString();
    }

    /** True when version a is later than b, comparing dotted numbers part by part. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static byte[] html(String title, String text) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

}
