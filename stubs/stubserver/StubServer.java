// Stand-in for the photo upload server and the places (countries/cities) look-up service, which can't be had here.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static JsonNode places;
    private static int port;

    public static synchronized void start(int p) throws IOException {
        if (server != null) return;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/places.json")) {
            places = MAPPER.readTree(in).get("countries");
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
        } catch (BindException e) {
            return; // already served, e.g. by a copy of this class from another class loader
        }
        port = p;
        s.createContext("/places/countries", StubServer::countries);
        s.createContext("/places/cities", StubServer::cities);
        s.createContext("/images/uploadfile/", StubServer::upload);
        s.createContext("/images/", StubServer::image);
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    public static void main(String[] args) throws Exception {
        String url = System.getProperty("server.url");
        int p = url == null ? -1 : URI.create(url).getPort();
        start(p < 0 ? 18089 : p);
        Thread.currentThread().join();
    }

    private static void countries(HttpExchange ex) throws IOException {
        ArrayNode items = MAPPER.createArrayNode();
        for (JsonNode c : places) items.addObject().put("id", c.get("id").asInt()).put("title", c.get("title").asText());
        sendItems(ex, items);
    }

    private static void cities(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        ArrayNode items = MAPPER.createArrayNode();
        for (JsonNode c : places) {
            if (!c.get("id").asText().equals(query.get("country_id"))) continue;
            JsonNode cities = c.get("cities");
            for (int i = 0; i < cities.size(); i++) {
                JsonNode city = cities.get(i);
                String title = city.get("title").asText();
                if (!title.toLowerCase(Locale.ROOT).startsWith(q)) continue;
                ObjectNode item = items.addObject().put("id", c.get("id").asInt() * 1000 + i).put("title", title);
                if (city.has("region")) item.put("region", city.get("region").asText());
            }
        }
        sendItems(ex, items);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void sendItems(HttpExchange ex, ArrayNode items) throws IOException {
        ObjectNode root = MAPPER.createObjectNode();
        root.putObject("response").set("items", items);
        send(ex, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(root));
    }

    private static void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (b < 0) {
            send(ex, 400, "text/plain", "no multipart boundary".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = "--" + type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so indexes in the text are byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf("\r\n" + boundary, start + boundary.length());
            if (next < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(text.substring(start, headersEnd).getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8);
                if (headers.contains("name=\"upload_file\"")) {
                    int f = headers.indexOf("filename=\"");
                    String filename = f < 0 ? "" : headers.substring(f + 10, headers.indexOf('"', f + 10));
                    int dot = filename.lastIndexOf('.');
                    String name = UUID.randomUUID() + (dot < 0 ? "" : filename.substring(dot));
                    IMAGES.put(name, text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
                    send(ex, 200, "text/plain; charset=utf-8",
                            ("http://127.0.0.1:" + port + "/images/" + name).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            start = next + 2;
        }
        send(ex, 400, "text/plain", "no upload_file part".getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        byte[] data = IMAGES.get(name);
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        send(ex, 200, jpeg ? "image/jpeg" : "application/octet-stream", data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
