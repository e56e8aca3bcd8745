package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, bound to 127.0.0.1, for the YouTube Data API v3 (playlistItems with paging by
 * pageToken and maxResults, videos by id) and for the geo-IP lookup (/json), serving stubs/data.txt.
 * Starting it points the app's settings youtube.api.url and geoip.url at it.
 */
public class StubServer {
    /** Country code by caller address. */
    public static final Map<String, String> GEO = new HashMap<>();
    public static int playlistItemsRequests;
    private static final Map<String, List<String>> PLAYLISTS = new HashMap<>();
    private static final Map<String, String[]> VIDEOS = new HashMap<>();
    private static HttpServer server;
    private static int port;

    /** Starts the server, on the port it had before if it was stopped, and reloads the data. */
    public static void start() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data.txt"))) {
            String[] f = line.split(" ");
            if (f[0].equals("geo")) {
                GEO.put(f[1], f[2]);
            } else if (f[0].equals("list")) {
                PLAYLISTS.put(f[1], Arrays.asList(f).subList(2, f.length));
            } else if (!f[0].equals("#")) {
                VIDEOS.put(f[0], line.split(" ", 4));
            }
        }
        playlistItemsRequests = 0;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            port = server.getAddress().getPort();
            System.setProperty("youtube.api.url", "http://127.0.0.1:" + port + "/youtube/v3/");
            System.setProperty("geoip.url", "http://127.0.0.1:" + port + "/json");
            server.createContext("/", StubServer::handle);
            server.start();
        }
    }

    public static boolean running() {
        return server != null;
    }

    public static void stop() {
        server.stop(0);
        server = null;
    }

    /**
     * The key and part parameters are ignored, so every video item carries snippet, contentDetails
     * and statistics. The real API returns only the parts asked for and refuses requests that have
     * no key.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JSONObject body = new JSONObject();
        JSONArray items = new JSONArray();
        int status = 200;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/json":
                    String country = GEO.get(exchange.getRemoteAddress().getAddress().getHostAddress());
                    body.put("status", country == null ? "fail" : "success").put("countryCode", country);
                    break;
                case "/youtube/v3/playlistItems":
                    playlistItemsRequests++;
                    List<String> ids = PLAYLISTS.get(query.get("playlistId"));
                    if (ids == null) {
                        status = 404;
                        body.put("error", new JSONObject().put("code", 404).put("message", "playlistNotFound"));
                        break;
                    }
                    String token = query.get("pageToken");
                    // Tokens here are "page" plus the offset of the first item, read back by
                    // dropping four characters, where the real API hands out opaque tokens.
                    int from = token == null ? 0 : Integer.parseInt(token.substring(4));
                    // maxResults has no cap here, unlike the real API, which returns at most 50
                    // items per page.
                    int to = Math.min(ids.size(), from + Integer.parseInt(query.get("maxResults")));
                    for (String id : ids.subList(from, to)) {
                        items.put(new JSONObject().put("contentDetails", new JSONObject().put("videoId", id)));
                    }
                    body.put("items", items).put("nextPageToken", to < ids.size() ? "page" + to : null);
                    break;
                case "/youtube/v3/videos":
                    for (String id : query.get("id").split(",")) {
                        String[] v = VIDEOS.get(id);
                        if (v != null) {
                            String[] titleAndChannel = v[3].split("\\|");
                            items.put(new JSONObject().put("id", id)
                                    .put("snippet", new JSONObject().put("title", titleAndChannel[0])
                                            .put("channelTitle", titleAndChannel[1])
                                            .put("thumbnails", new JSONObject().put("high", new JSONObject()
                                                    .put("url", "http://127.0.0.1:" + port + "/vi/" + id + ".jpg"))))
                                    .put("contentDetails", new JSONObject().put("duration", "PT" + v[1] + "S"))
                                    .put("statistics", new JSONObject().put("viewCount", v[2])));
                        }
                    }
                    body.put("items", items);
                    break;
                default:
                    status = 404;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
