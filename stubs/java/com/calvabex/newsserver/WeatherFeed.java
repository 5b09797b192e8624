// Stand-in for the publisher's weather feed on the news server: GET /weather?zip=ZIP answers the
// weather of the location with that zip code in the data folder's weather.json (its "locations"),
// 404 for another zip code; GET /weather/FILE serves a file of the data folder's weather/ folder
// (icons, the forecast video and its picture, the radar page). A value starting with "/" in the
// data is a path on this server and is answered as a URL on it.
package com.calvabex.newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class WeatherFeed implements HttpHandler {

    private final File dataDir;

    WeatherFeed(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/weather/")) {
                File file = new File(new File(dataDir, "weather"), path.substring("/weather/".length()));
                send(exchange, file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null, type(path));
                return;
            }
            String zip = zip(exchange.getRequestURI().getRawQuery());
            JSONArray locations = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "weather.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("locations");
            for (int i = 0; i < locations.length(); i++) {
                JSONObject weather = locations.getJSONObject(i);
                if (weather.optString("zip").equals(zip)) {
                    String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    send(exchange, withUrls(weather, host).toString().getBytes(StandardCharsets.UTF_8), "application/json");
                    return;
                }
            }
            send(exchange, null, null);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private static String zip(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("zip=")) {
                return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** The object with every string value that starts with "/" made a URL on host, nested ones too. */
    static Object withUrls(Object value, String host) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            JSONArray keys = object.names();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                object.put(keys.getString(i), withUrls(object.get(keys.getString(i)), host));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, withUrls(array.get(i), host));
            }
        } else if (value instanceof String && ((String) value).startsWith("/")) {
            return host + value;
        }
        return value;
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".html") ? "text/html" : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
