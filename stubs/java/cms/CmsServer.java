/*
 * Replacement for the CMS server the app talks to (TaedaFragment.SERVER), which can't be had here.
 * It serves the objects and files it is handed: GET /cms/api/v1/{news,event,book,magazine}/ pages
 * sorted by order_by, as {"meta": {"next": path or null, ...}, "objects": [...]}; the files under
 * /media/ with a Content-Length; POST /cms/api/sendmessage/ keeps a message with user, device and
 * message and answers {"errorcode": 0}, or 1 when one of them is missing or empty.
 * String values that start with /media/ are served as absolute URLs on this server, and an object's
 * "file_size" is the length of the file its "file" names.
 */
package cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CmsServer {

    public static final String API = "/cms/api/v1/";
    public static final String[] RESOURCES = {"news", "event", "book", "magazine"};

    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, List<JSONObject>> objects = new HashMap<String, List<JSONObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final int pageSize;
    private HttpServer http;
    private String base;

    public CmsServer(int pageSize) {
        this.pageSize = pageSize;
        for (String resource : RESOURCES) {
            objects.put(resource, new ArrayList<JSONObject>());
        }
    }

    /** Reads {resource}.json (an array of objects) and the files in media/ from a folder. */
    public static CmsServer load(File dir, int pageSize) throws Exception {
        CmsServer server = new CmsServer(pageSize);
        for (String resource : RESOURCES) {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(new File(dir, resource + ".json").toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                server.add(resource, array.getJSONObject(i));
            }
        }
        for (File file : new File(dir, "media").listFiles()) {
            server.addFile("/media/" + file.getName(), Files.readAllBytes(file.toPath()));
        }
        return server;
    }

    public void add(String resource, JSONObject object) {
        objects.get(resource).add(object);
    }

    public void addFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Starts on a free port of this machine and gives the address to point the app at. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String resource = path.startsWith(API) ? path.substring(API.length()).replace("/", "") : "";
        if (path.equals("/cms/api/sendmessage/") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean complete = true;
            for (String field : new String[] {"user", "device", "message"}) {
                complete &= form.containsKey(field) && form.get(field).trim().length() > 0;
            }
            if (complete) {
                messages.add(form);
            }
            send(exchange, 200, new JSONObject().put("errorcode", complete ? 0 : 1).toString().getBytes(StandardCharsets.UTF_8));
        } else if (files.containsKey(path)) {
            send(exchange, 200, files.get(path));
        } else if (objects.containsKey(resource)) {
            send(exchange, 200, page(resource, parse(exchange.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private JSONObject page(String resource, Map<String, String> query) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>(objects.get(resource));
        String order = query.containsKey("order_by") ? query.get("order_by") : "";
        final boolean descending = order.startsWith("-");
        final String field = descending ? order.substring(1) : order;
        Collections.sort(list, (a, b) -> (descending ? -1 : 1) * a.optString(field).compareTo(b.optString(field)));

        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : pageSize;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int end = Math.min(offset + limit, list.size());
        JSONArray array = new JSONArray();
        for (int i = offset; i < end; i++) {
            array.put(absolute(new JSONObject(list.get(i).toString())));
        }
        String next = end < list.size()
                ? API + resource + "/?format=json&order_by=" + order + "&limit=" + limit + "&offset=" + end
                : null;
        JSONObject meta = new JSONObject().put("limit", limit).put("offset", offset)
                .put("total_count", list.size()).put("next", next == null ? JSONObject.NULL : next);
        return new JSONObject().put("meta", meta).put("objects", array);
    }

    private JSONObject absolute(JSONObject object) throws Exception {
        byte[] file = files.get(object.optString("file"));
        if (file != null) {
            object.put("file_size", file.length);
        }
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = object.optString(key);
            if (value.startsWith("/media/")) {
                object.put(key, base + value);
            }
        }
        return object;
    }

    private static Map<String, String> parse(String text) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null && text.length() > 0) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
