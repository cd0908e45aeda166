/*
 * Stand-in for the shop's WordPress site and its JSON API, which can't be had here. Used by the tests and
 * by Launch only. It computes each answer from the sample content in a site folder (stubs/site):
 * posts.json for get_category_index, get_posts and get_post, and files under uploads/. It ignores the host
 * name: the app reaches it through the JVM's http.proxyHost / http.proxyPort (see startAsProxy).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {
    private static final String API = "/app/api/";
    private static final String UPLOADS = "/app/wp-content/uploads/";

    private final Path site;
    private final HttpServer server;

    private SiteServer(Path site) throws IOException {
        this.site = site;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free port and points the JVM's HTTP proxy at it. */
    public static SiteServer startAsProxy(Path site) throws IOException {
        SiteServer siteServer = new SiteServer(site);
        siteServer.useAsProxy();
        return siteServer;
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith(UPLOADS)) {
                Path uploads = site.resolve("uploads");
                Path file = uploads.resolve(path.substring(UPLOADS.length())).normalize();
                if (file.startsWith(uploads) && Files.isRegularFile(file)) {
                    send(exchange, 200, URLConnection.guessContentTypeFromName(file.toString()), Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals(API + "get_category_index/")) {
                sendJson(exchange, 200, categoryIndex());
            } else if (path.equals(API + "get_posts/")) {
                JSONArray posts = new JSONArray();
                JSONArray all = posts();
                for (int i = 0; i < all.length(); i++) {
                    posts.put(fields(all.getJSONObject(i), query));
                }
                sendJson(exchange, 200, ok().put("count", posts.length()).put("posts", posts));
            } else if (path.equals(API + "get_post/")) {
                JSONObject post = post(query.get("id"));
                if (post == null) {
                    sendJson(exchange, 404, new JSONObject().put("status", "error").put("error", "Not found."));
                } else {
                    sendJson(exchange, 200, ok().put("post", fields(post, query)));
                }
            } else {
                sendJson(exchange, 404, new JSONObject().put("status", "error").put("error", "Unknown method."));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONArray posts() throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(site.resolve("posts.json")), StandardCharsets.UTF_8));
    }

    private JSONObject post(String id) throws IOException, JSONException {
        JSONArray posts = posts();
        for (int i = 0; i < posts.length(); i++) {
            if (String.valueOf(posts.getJSONObject(i).getInt("id")).equals(id)) {
                return posts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The categories that the posts name, in the order they first appear, each with its post count. */
    private JSONObject categoryIndex() throws IOException, JSONException {
        Map<Integer, JSONObject> categories = new LinkedHashMap<>();
        JSONArray posts = posts();
        for (int i = 0; i < posts.length(); i++) {
            JSONArray inPost = posts.getJSONObject(i).getJSONArray("categories");
            for (int j = 0; j < inPost.length(); j++) {
                JSONObject category = inPost.getJSONObject(j);
                JSONObject entry = categories.get(category.getInt("id"));
                if (entry == null) {
                    entry = new JSONObject().put("id", category.getInt("id")).put("title", category.getString("title"))
                            .put("post_count", 0);
                    categories.put(category.getInt("id"), entry);
                }
                entry.put("post_count", entry.getInt("post_count") + 1);
            }
        }
        return ok().put("count", categories.size()).put("categories", new JSONArray(categories.values()));
    }

    /** The post with only the fields that include= lists, less those that exclude= lists. */
    private static JSONObject fields(JSONObject post, Map<String, String> query) throws JSONException {
        List<String> include = query.containsKey("include") ? Arrays.asList(query.get("include").split(",")) : null;
        List<String> exclude = Arrays.asList(query.getOrDefault("exclude", "").split(","));
        JSONObject result = new JSONObject();
        for (Iterator<String> keys = post.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if ((include == null || include.contains(key)) && !exclude.contains(key)) {
                result.put(key, post.get(key));
            }
        }
        return result;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
