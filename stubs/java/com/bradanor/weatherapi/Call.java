// Part of the weather API stand-in (see WeatherApiServer): one request, its query, its answer,
// and the filters the endpoints share (box, radius, nearest, polygon, time).
package com.bradanor.weatherapi;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Call {

    final HttpExchange exchange;
    /** The path without /v1/ and the key segment, e.g. "reports/buoy/all". */
    final String path;
    final Map<String, String> query = new HashMap<>();
    int status = 200;
    Object body;

    Call(HttpExchange exchange, String path) {
        this.exchange = exchange;
        this.path = path;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    String param(String name) {
        return query.get(name);
    }

    /** A number from the query; throws (400) when it is missing or not a number. */
    double number(String name) {
        return Double.parseDouble(query.get(name));
    }

    String body() throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Answers items as a report: a page of them (page=N&from=T), with meta giving pages and count. */
    boolean list(String name, List<JSONObject> items) throws Exception {
        int pages = Math.max(1, (items.size() + WeatherApiServer.PAGE_SIZE - 1) / WeatherApiServer.PAGE_SIZE);
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * WeatherApiServer.PAGE_SIZE; i < Math.min(items.size(), page * WeatherApiServer.PAGE_SIZE); i++) {
            data.put(items.get(i));
        }
        String from = query.getOrDefault("from", Long.toString(System.currentTimeMillis() / 1000));
        JSONObject meta = new JSONObject().put("pages", pages).put("from", pages > 1 ? from : "").put("count", items.size());
        body = new JSONObject().put(name, new JSONObject().put("meta", meta).put("data", data));
        return true;
    }

    /** Answers one item as the report's data object, or 404 when there is none. */
    boolean one(String name, JSONObject item) throws Exception {
        if (item == null) {
            status = 404;
            body = new JSONObject().put("error", "not found");
        } else {
            body = new JSONObject().put(name, new JSONObject().put("data", item));
        }
        return true;
    }

    /** Items inside the query's box n_lat, s_lat, w_lon, e_lon (across the date line when w > e). */
    List<JSONObject> inBox(List<JSONObject> items) throws Exception {
        double n = number("n_lat"), s = number("s_lat"), w = number("w_lon"), e = number("e_lon");
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : items) {
            double lat = lat(item), lon = lon(item);
            boolean inLon = w <= e ? lon >= w && lon <= e : lon >= w || lon <= e;
            if (lat <= n && lat >= s && inLon) result.add(item);
        }
        return result;
    }

    /** Items within radius km (query "radius", or the given name) of the query's lat/lon, nearest first. */
    List<JSONObject> inRadius(List<JSONObject> items, String radiusName) throws Exception {
        double radius = number(radiusName);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : byDistance(items)) {
            if (distance(item) <= radius) result.add(item);
        }
        return result;
    }

    /** The items ordered by distance from the query's lat/lon. */
    List<JSONObject> byDistance(List<JSONObject> items) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingDouble(this::distance));
        return sorted;
    }

    JSONObject nearest(List<JSONObject> items) throws Exception {
        List<JSONObject> sorted = byDistance(items);
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /** Great-circle distance in km from the query's lat/lon to the item. */
    double distance(JSONObject item) {
        double lat1 = Math.toRadians(number("lat")), lat2 = Math.toRadians(lat(item));
        double dLat = lat2 - lat1, dLon = Math.toRadians(lon(item) - number("lon"));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Items whose "issuetime" lies between the query's time_start and time_end (either may be absent). */
    List<JSONObject> inTimeRange(List<JSONObject> items) throws Exception {
        Long start = query.containsKey("time_start") ? parseTime(query.get("time_start")) : null;
        Long end = query.containsKey("time_end") ? parseTime(query.get("time_end")) : null;
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : items) {
            long time = parseTime(item.getString("issuetime"));
            if ((start == null || time >= start) && (end == null || time <= end)) result.add(item);
        }
        return result;
    }

    /** Items no older than the query's max_age minutes (all when it is absent). */
    List<JSONObject> notOlder(List<JSONObject> items, String timeKey) throws Exception {
        if (!query.containsKey("max_age")) return items;
        long oldest = System.currentTimeMillis() - (long) (number("max_age") * 60000);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : items) {
            if (parseTime(item.getString(timeKey)) >= oldest) result.add(item);
        }
        return result;
    }

    static double lat(JSONObject item) {
        return coordinates(item).optDouble(1);
    }

    static double lon(JSONObject item) {
        return coordinates(item).optDouble(0);
    }

    /** An item's [lon, lat]: its own "coordinates", or its station's. */
    private static JSONArray coordinates(JSONObject item) {
        JSONArray point = item.optJSONArray("coordinates");
        if (point == null || point.optJSONArray(0) != null) point = item.optJSONObject("station").optJSONArray("coordinates");
        return point;
    }

    /** Whether the ring [[lon, lat], ...] holds the point (ray casting). */
    static boolean contains(JSONArray ring, double lat, double lon) {
        boolean inside = false;
        for (int i = 0, j = ring.length() - 1; i < ring.length(); j = i++) {
            double xi = ring.optJSONArray(i).optDouble(0), yi = ring.optJSONArray(i).optDouble(1);
            double xj = ring.optJSONArray(j).optDouble(0), yj = ring.optJSONArray(j).optDouble(1);
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside;
        }
        return inside;
    }

    /** Items whose key holds value, ignoring case (e.g. network "metar"). */
    static List<JSONObject> of(List<JSONObject> items, String key, String value) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject item : items) {
            if (value.equalsIgnoreCase(item.optString(key))) result.add(item);
        }
        return result;
    }

    static JSONObject withId(List<JSONObject> items, String id) throws Exception {
        for (JSONObject item : items) {
            String own = item.has("station") ? item.getJSONObject("station").optString("id") : item.optString("id");
            if (own.equalsIgnoreCase(id)) return item;
        }
        return null;
    }

    static long parseTime(String text) throws Exception {
        String pattern = text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text).getTime();
    }

    static String formatTime(long millis) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }
}
