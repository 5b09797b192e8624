// Stand-in for the news publisher's server, which can't be had. It serves, from a data folder of
// JSON files, the app configuration (config.json) and each section's stories (stories.json: one
// array, each story with its "section_id"), answering GET /config and
// GET /stories?section=ID&modified=T: the section's stories with their newest modified time, or
// 304 when none changed after T; GET /story/ASSET_ID is the story's web page; GET /search?q=WORDS
// answers the stories whose title, description or text hold the words (ignoring case), none for
// blank words; POST /isay takes a reader's submission (JSON with a message) and keeps it for the
// server's run, answering how many it holds. Given an HTTPS port, it also serves AccountServer's
// login and token refresh there. Start: java -cp target/classes:<android-all jar> \
//   com.calvabex.newsserver.NewsServer <data folder> <port> [<https port>]
package com.calvabex.newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsServer {

    private final File dataDir;
    private final HttpServer server;
    private final List<JSONObject> submissions = new ArrayList<>();
    private com.sun.net.httpserver.HttpsServer secure;

    public NewsServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/push/opened", new PushOpens());
        server.createContext("/weather", new WeatherFeed(dataDir));
        server.createContext("/media/", new MediaFiles(dataDir));
    }

    public NewsServer(File dataDir, int port, int httpsPort) throws IOException {
        this(dataDir, port);
        secure = AccountServer.create(dataDir, httpsPort);
    }

    public static void main(String[] args) throws IOException {
        (args.length > 2 ? new NewsServer(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]))
                : new NewsServer(new File(args[0]), Integer.parseInt(args[1]))).start();
    }

    public void start() {
        server.start();
        if (secure != null) {
            secure.start();
        }
    }

    public void stop() {
        server.stop(0);
        if (secure != null) {
            secure.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/config")) {
                send(exchange, 200, new JSONObject(read("config.json")).toString());
            } else if (path.equals("/stories") && query.containsKey("section")) {
                JSONObject feed = stories(Integer.parseInt(query.get("section")));
                long since = Long.parseLong(query.getOrDefault("modified", "0"));
                if (feed.getLong("modified") <= since) {
                    send(exchange, 304, null);
                } else {
                    send(exchange, 200, feed.toString());
                }
            } else if (path.startsWith("/story/")) {
                JSONObject story = story(path.substring("/story/".length()));
                send(exchange, story == null ? 404 : 200, story == null ? null : "<html><body><h1>"
                        + story.getString("title") + "</h1>" + story.optString("content") + "</body></html>");
            } else if (path.equals("/search")) {
                send(exchange, 200, new JSONObject().put("stories", search(query.getOrDefault("q", ""))).toString());
            } else if (path.equals("/isay") && exchange.getRequestMethod().equals("POST")) {
                JSONObject submission = new JSONObject(readBody(exchange.getRequestBody()));
                if (submission.optString("message").trim().isEmpty()) {
                    send(exchange, 400, null);
                } else {
                    synchronized (submissions) {
                        submissions.add(submission);
                        send(exchange, 200, new JSONObject().put("received", submissions.size()).toString());
                    }
                }
            } else {
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            send(exchange, 500, null);
        }
    }

    /** The section's stories in the file's order, and the newest modified (or published) time. */
    JSONObject stories(int sectionId) throws Exception {
        JSONArray all = new JSONArray(read("stories.json"));
        JSONArray stories = new JSONArray();
        long modified = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject story = all.getJSONObject(i);
            if (story.getInt("section_id") == sectionId) {
                stories.put(story);
                String date = story.optString("modified_date", story.optString("pub_date"));
                modified = Math.max(modified, Timestamp.valueOf(date).getTime());
            }
        }
        return new JSONObject().put("modified", modified).put("stories", stories);
    }

    /** The stories holding every one of the words in their title, description or text. */
    private JSONArray search(String words) throws Exception {
        JSONArray all = new JSONArray(read("stories.json"));
        JSONArray found = new JSONArray();
        String[] wanted = words.trim().toLowerCase(Locale.ROOT).split("\\s+");
        for (int i = 0; i < all.length() && !words.trim().isEmpty(); i++) {
            JSONObject story = all.getJSONObject(i);
            String text = (story.optString("title") + " " + story.optString("description") + " "
                    + story.optString("content")).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String word : wanted) {
                match &= text.contains(word);
            }
            if (match) {
                found.put(story);
            }
        }
        return found;
    }

    private JSONObject story(String assetId) throws Exception {
        JSONArray all = new JSONArray(read("stories.json"));
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("asset_id").equals(assetId)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String readBody(InputStream in) throws IOException {
        try (InputStream body = in) {
            return new String(body.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body != null && body.startsWith("<") ? "text/html" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
