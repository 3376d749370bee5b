package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;


import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the news server's forum (社情民意) actions: the public list of passed posts, the
 * user's own posts in every review state, posting, uploading a post's pictures, replying and
 * deleting. Posts start from data/forum.xml and live in memory.
 */
class ForumActions {
    static class Post {
        String id, userlogin, author, title, content, datetime, status, rejectopinion;
        List<String[]> images = new ArrayList<String[]>(); // small, larger url
        List<String[]> replies = new ArrayList<String[]>(); // id, content, author, datetime
    }

    private final NewsServer server;
    private final List<Post> posts = new ArrayList<Post>();
    private int lastId = 0;
    private int lastReplyId = 0;

    private ForumActions(NewsServer server) {
        this.server = server;
    }

    static void register(NewsServer server) throws Exception {
        ForumActions forum = new ForumActions(server);
        forum.load();
        server.register("sqmy_findAllSqmyList", forum::findAll);
        server.register("sqmy_findMySqmyList", forum::findMine);
        server.register("sqmy_upSqmy", forum::send);
        server.register("sqmy_upFile", forum::upFile);
        server.register("sqmy_reSqmy", forum::reply);
        server.register("sqmy_delSqmy", forum::delete);
    }

    private void load() throws Exception {
        NodeList list = NewsServer.load("forum.xml").getElementsByTagName("forum");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            Post p = new Post();
            p.id = String.valueOf(++lastId);
            p.userlogin = e.getAttribute("userlogin");
            p.author = e.getAttribute("author");
            p.title = e.getAttribute("title");
            p.content = e.getAttribute("content");
            p.datetime = e.getAttribute("datetime");
            p.status = e.getAttribute("status");
            p.rejectopinion = e.getAttribute("rejectopinion");
            NodeList images = e.getElementsByTagName("Image");
            for (int j = 0; j < images.getLength(); j++) {
                p.images.add(server.putPicture("sqmy" + p.id + "_" + j,
                        ((Element) images.item(j)).getAttribute("color"), 60, 60));
            }
            NodeList replies = e.getElementsByTagName("Reply");
            for (int j = 0; j < replies.getLength(); j++) {
                Element r = (Element) replies.item(j);
                p.replies.add(new String[] { String.valueOf(++lastReplyId), r.getAttribute("content"),
                        r.getAttribute("author"), r.getAttribute("datetime") });
            }
            posts.add(p);
        }
    }

    /** Passed posts of everyone, newest first. */
    private synchronized String findAll(NewsServer.Request request) throws Exception {
        List<Post> found = new ArrayList<Post>();
        for (Post p : posts) {
            if (p.status.equals("1")) {
                found.add(0, p);
            }
        }
        return page(request, found);
    }

    /** The user's own posts in every review state, newest first. */
    private synchronized String findMine(NewsServer.Request request) throws Exception {
        if (!server.loggedIn(request)) {
            return NewsServer.reply("13", "");
        }
        List<Post> found = new ArrayList<Post>();
        for (Post p : posts) {
            if (p.userlogin.equals(request.attr("user", "userlogin"))) {
                found.add(0, p);
            }
        }
        return page(request, found);
    }

    private static String page(NewsServer.Request request, List<Post> found) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Post p : NewsServer.page(found, request.attr("param", "pageSize"), request.attr("param", "pageNumber"))) {
            body.append("<forum id=\"").append(p.id).append("\" author=\"").append(NewsServer.esc(p.author))
                    .append("\" content=\"").append(NewsServer.esc(p.content))
                    .append("\" datetime=\"").append(p.datetime).append("\" title=\"").append(NewsServer.esc(p.title))
                    .append("\" status=\"").append(p.status).append("\" rejectopinion=\"")
                    .append(NewsServer.esc(p.rejectopinion)).append("\">");
            for (String[] i : p.images) {
                body.append("<Image small_image_url=\"").append(NewsServer.esc(i[0]))
                        .append("\" larger_image_url=\"").append(NewsServer.esc(i[1])).append("\"/>");
            }
            for (String[] r : p.replies) {
                body.append("<Reply id=\"").append(r[0]).append("\" content=\"").append(NewsServer.esc(r[1]))
                        .append("\" author=\"").append(NewsServer.esc(r[2])).append("\" datetime=\"").append(r[3])
                        .append("\"/>");
            }
            body.append("</forum>");
        }
        return NewsServer.reply("00", body.toString());
    }

    /** A new post of the user, pending review. */
    private synchronized String send(NewsServer.Request request) throws Exception {
        if (!server.loggedIn(request)) {
            return NewsServer.reply("13", "");
        }
        Post p = new Post();
        p.id = String.valueOf(++lastId);
        p.userlogin = request.attr("user", "userlogin");
        p.author = server.accounts.get(p.userlogin).get("name");
        p.title = request.attr("param", "title");
        p.content = request.attr("param", "content");
        p.datetime = now();
        p.status = "0";
        p.rejectopinion = "";
        posts.add(p);
        return NewsServer.reply("00", "<forum id=\"" + p.id + "\"/>");
    }

    /** A picture of a post, sent as multipart/form-data with the fields id and file. */
    private synchronized String upFile(NewsServer.Request request) throws Exception {
        Map<String, byte[]> parts = request.parts();
        Post p = find(new String(parts.get("id"), "UTF-8"));
        if (p == null || parts.get("file") == null) {
            return NewsServer.reply("12", "");
        }
        String fileName = new String(parts.get("file.filename"), "UTF-8");
        String name = "sqmy" + p.id + "_" + p.images.size() + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
        server.putFile(name, parts.get("file"));
        p.images.add(new String[] { server.fileUrl(name), server.fileUrl(name) });
        return NewsServer.reply("00", "");
    }

    private synchronized String reply(NewsServer.Request request) throws Exception {
        Post p = find(request.attr("param", "postid"));
        if (!server.loggedIn(request)) {
            return NewsServer.reply("13", "");
        } else if (p == null) {
            return NewsServer.reply("12", "");
        }
        p.replies.add(new String[] { String.valueOf(++lastReplyId), request.attr("param", "content"),
                server.accounts.get(request.attr("user", "userlogin")).get("name"), now() });
        return NewsServer.reply("00", "");
    }

    /** Removes a post of the user's own. */
    private synchronized String delete(NewsServer.Request request) throws Exception {
        Post p = find(request.attr("param", "postid"));
        if (!server.loggedIn(request)) {
            return NewsServer.reply("13", "");
        } else if (p == null || !p.userlogin.equals(request.attr("user", "userlogin"))) {
            return NewsServer.reply("12", "");
        }
        posts.remove(p);
        return NewsServer.reply("00", "");
    }

    private Post find(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
