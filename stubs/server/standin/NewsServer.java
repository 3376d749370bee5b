package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's own news server, which can't be had: an HTTP server on 127.0.0.1 that
 * answers the phoneClient/*.do URLs the app binds through ServerAddress, reading the request XML
 * the app writes and answering in the XML its parsers read. Each area of the app registers its
 * actions (NewsActions, AccountActions, ForumActions, PictureActions); data comes from the files
 * in stubs/server/data and lives in memory. Files (pictures, uploads, the update package) are
 * served under /files/.
 */
public class NewsServer {
    /** Data files of the areas. */
    public static final File DATA = new File("stubs/server/data");

    /** One phoneClient action. */
    public interface Action {
        String answer(Request request) throws Exception;
    }

    /** A request as the app sent it. */
    public static class Request {
        public final byte[] body;
        public final String contentType;
        private Document xml;

        Request(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }

        public Document xml() throws Exception {
            if (xml == null) {
                xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new java.io.ByteArrayInputStream(body));
            }
            return xml;
        }

        /** The attribute of the first element with that tag, "" when absent. */
        public String attr(String tag, String name) throws Exception {
            NodeList nodes = xml().getElementsByTagName(tag);
            return nodes.getLength() == 0 ? "" : ((Element) nodes.item(0)).getAttribute(name);
        }

        /**
         * The parts of a multipart/form-data body by field name; a file part's file name is
         * under the field name + ".filename".
         */
        public Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new HashMap<String, byte[]>();
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headerStart = start + boundary.length + 2;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                int next = indexOf(body, boundary, headerStart);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                String name = headerValue(headers, "name");
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, next - 2));
                String filename = headerValue(headers, "filename");
                if (filename != null) {
                    parts.put(name + ".filename", filename.getBytes(StandardCharsets.UTF_8));
                }
                start = next;
            }
            return parts;
        }

        private static String headerValue(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            return i < 0 ? null : headers.substring(i + key.length() + 3, headers.indexOf('"', i + key.length() + 3));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The text of the first element with that tag, "" when absent. */
        public String text(String tag) throws Exception {
            NodeList nodes = xml().getElementsByTagName(tag);
            return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
        }
    }

    private final HttpServer http;
    private final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** Accounts by login name, shared by the areas that check a user. */
    final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<String, Map<String, String>>();

    public NewsServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/app/phoneClient/", this::handleAction);
        http.createContext("/files/", this::handleFile);
        http.setExecutor(Executors.newCachedThreadPool());
        AccountActions.register(this);
        NewsActions.register(this);
        ForumActions.register(this);
        PictureActions.register(this);
    }

    public static NewsServer start(int port) throws Exception {
        NewsServer server = new NewsServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** What the app's ServerAddress must be set to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
    }

    /** The URL a stored file is served at. */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/" + name;
    }

    void register(String action, Action a) {
        actions.put(action, a);
    }

    void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** True when the request's user element names a registered account with its password. */
    boolean loggedIn(Request request) throws Exception {
        Map<String, String> account = accounts.get(request.attr("user", "userlogin"));
        return account != null && account.get("password").equals(request.attr("user", "password"));
    }

    /** A reply with the given response code and body elements. */
    static String reply(String code, String body) {
        return "<?xml version='1.0' encoding='UTF-8' ?><root><response>" + code + "</response>" + body + "</root>";
    }

    /** A PNG of one colour. */
    static byte[] png(Color color, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Stores a picture of one colour (hex RGB) in two sizes, the larger four times the smaller,
     * and returns their URLs: small, larger.
     */
    String[] putPicture(String name, String hexColor, int width, int height) throws IOException {
        Color color = new Color(Integer.parseInt(hexColor, 16));
        putFile(name + "_small.png", png(color, width, height));
        putFile(name + ".png", png(color, width * 4, height * 4));
        return new String[] { fileUrl(name + "_small.png"), fileUrl(name + ".png") };
    }

    /** Page number (counted from 1) of the list, size items a page. */
    static <T> List<T> page(List<T> list, String size, String number) {
        int n = Integer.parseInt(size);
        int from = (Integer.parseInt(number) - 1) * n;
        return list.subList(Math.min(from, list.size()), Math.min(from + n, list.size()));
    }

    /** XML-escapes an attribute value. */
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** Loads a data file of stubs/server/data. */
    static Document load(String name) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA, name));
    }

    private void handleAction(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
        Action action = actions.get(name);
        String answer;
        int status = 200;
        try {
            if (action == null) {
                status = 404;
                answer = "";
            } else {
                answer = action.answer(new Request(readAll(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("Content-Type")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = reply("11", "");
        }
        send(exchange, status, "text/xml; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] content = files.get(name);
        if (content == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", content);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }
}
