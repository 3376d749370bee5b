package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the weather service the app asks (which can't be had): an HTTP server on 127.0.0.1
 * that reads the app's request (jd longitude, wd latitude) and answers with the weather of the
 * nearest city in data/weather.xml.
 */
public class WeatherServer {
    private final HttpServer http;
    private final NodeList cities;

    private WeatherServer(int port) throws Exception {
        cities = NewsServer.load("weather.xml").getElementsByTagName("city");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/weather", this::handle);
    }

    public static WeatherServer start(int port) throws Exception {
        WeatherServer server = new WeatherServer(port);
        server.http.start();
        return server;
    }

    /** What the app's preference app_config:weather_url must be set to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/weather";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
            double jd = Double.parseDouble(request.getElementsByTagName("jd").item(0).getTextContent());
            double wd = Double.parseDouble(request.getElementsByTagName("wd").item(0).getTextContent());
            Element nearest = null;
            double best = Double.MAX_VALUE;
            for (int i = 0; i < cities.getLength(); i++) {
                Element city = (Element) cities.item(i);
                double dLat = Double.parseDouble(city.getAttribute("latitude")) - wd;
                double dLon = Double.parseDouble(city.getAttribute("longitude")) - jd;
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = city;
                }
            }
            answer = NewsServer.reply("00", "<weather>" + nearest.getAttribute("weather") + "</weather><temperature>"
                    + nearest.getAttribute("temperature") + "</temperature><city>" + nearest.getAttribute("name") + "</city>");
        } catch (Exception e) {
            e.printStackTrace();
            answer = NewsServer.reply("11", "");
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
