package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;


import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the news server's picture wall (拍客播客) actions: the public list of passed sets,
 * the user's own sets in every review state, announcing a new set, uploading its pictures and
 * deleting a set. Sets start from data/pictures.xml and live in memory.
 */
class PictureActions {
    static class Set {
        String id, userlogin, title, description, status, rejectopinion;
        List<String[]> images = new ArrayList<String[]>(); // small, larger url
    }

    private final NewsServer server;
    private final List<Set> sets = new ArrayList<Set>();
    private int lastId = 0;

    private PictureActions(NewsServer server) {
        this.server = server;
    }

    static void register(NewsServer server) throws Exception {
        PictureActions pictures = new PictureActions(server);
        pictures.load();
        server.register("piker_findAllPikerList", pictures::findAll);
        server.register("piker_findMyPikerList", pictures::findMine);
        server.register("piker_upPiker", pictures::announce);
        server.register("piker_upFile", pictures::upFile);
        server.register("piker_delPiker", pictures::delete);
    }

    private void load() throws Exception {
        NodeList list = NewsServer.load("pictures.xml").getElementsByTagName("picture");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Set s = new Set();
            s.id = String.valueOf(++lastId);
            s.userlogin = e.getAttribute("userlogin");
            s.title = e.getAttribute("title");
            s.description = e.getAttribute("description");
            s.status = e.getAttribute("status");
            s.rejectopinion = e.getAttribute("rejectopinion");
            NodeList images = e.getElementsByTagName("image");
            for (int j = 0; j < images.getLength(); j++) {
                s.images.add(server.putPicture("piker" + s.id + "_" + j,
                        ((Element) images.item(j)).getAttribute("color"), 60, 80));
            }
            sets.add(s);
        }
    }

    /** Passed sets of everyone, newest first. */
    private synchronized String findAll(NewsServer.Request request) throws Exception {
        List<Set> found = new ArrayList<Set>();
        for (Set s : sets) {
            if (s.status.equals("1")) {
                found.add(0, s);
            }
        }
        return page(request, found);
    }

    /** The user's own sets in every review state, newest first. */
    private synchronized String findMine(NewsServer.Request request) throws Exception {
        if (!server.loggedIn(request)) {
            return NewsServer.reply("13", "");
        }
        List<Set> found = new ArrayList<Set>();
        for (Set s : sets) {
            if (s.userlogin.equals(request.attr("user", "userlogin"))) {
                found.add(0, s);
            }
        }
        return page(request, found);
    }

    private static String page(NewsServer.Request request, List<Set> found) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Set s : NewsServer.page(found, request.attr("param", "pageSize"), request.attr("param", "pageNumber"))) {
            body.append("<picture id=\"").append(s.id).append("\" title=\"").append(NewsServer.esc(s.title))
                    .append("\" description=\"").append(NewsServer.esc(s.description))
                    .append("\" status=\"").append(s.status).append("\" rejectopinion=\"")
                    .append(NewsServer.esc(s.rejectopinion)).append("\">");
            for (String[] i : s.images) {
                body.append("<image small_image_url=\"").append(NewsServer.esc(i[0]))
                        .append("\" larger_image_url=\"").append(NewsServer.esc(i[1])).append("\"/>");
            }
            body.append("</picture>");
        }
        return NewsServer.reply("00", body.toString());
    }

    /** A new set of the user, pending review; its pictures follow through piker_upFile. */
    private synchronized String announce(NewsServer.Request request) throws Exception {
        if (!server.loggedIn(request)) {
            return NewsServer.reply("13", "");
        }
        Set s = new Set();
        s.id = String.valueOf(++lastId);
        s.userlogin = request.attr("user", "userlogin");
        s.title = request.attr("param", "title");
        s.description = request.attr("param", "description");
        s.status = "0";
        s.rejectopinion = "";
        sets.add(s);
        return NewsServer.reply("00", "<picture id=\"" + s.id + "\"/>");
    }

    /** A picture of a set, sent as multipart/form-data with the fields id and file. */
    private synchronized String upFile(NewsServer.Request request) throws Exception {
        Map<String, byte[]> parts = request.parts();
        Set s = find(new String(parts.get("id"), "UTF-8"));
        if (s == null || parts.get("file") == null) {
            return NewsServer.reply("12", "");
        }
        String fileName = new String(parts.get("file.filename"), "UTF-8");
        String name = "piker" + s.id + "_" + s.images.size() + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
        server.putFile(name, parts.get("file"));
        s.images.add(new String[] { server.fileUrl(name), server.fileUrl(name) });
        return NewsServer.reply("00", "");
    }

    /** Removes a set of the user's own. */
    private synchronized String delete(NewsServer.Request request) throws Exception {
        Set s = find(request.attr("param", "id"));
        if (!server.loggedIn(request)) {
            return NewsServer.reply("13", "");
        } else if (s == null || !s.userlogin.equals(request.attr("user", "userlogin"))) {
            return NewsServer.reply("12", "");
        }
        sets.remove(s);
        return NewsServer.reply("00", "");
    }

    private Set find(String id) {
        for (Set s : sets) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }
}
