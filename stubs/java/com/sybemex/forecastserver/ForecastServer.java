// Stand-in for the forecast SDK's alerts service (/v2/) and its key and place-search service
// (/v1/), which can't be had. From a data folder (apps.json: app keys and their open secrets;
// alert_types.json: the alert-type catalogue; alerts.json: alerts with their polygons;
// places.json: a small gazetteer) it issues access key and secret pairs, checks the request
// signatures, keeps subscribers (token, device, language, status), their locations and each
// location's subscriptions (every catalogue type until the SDK sets them) for the server's run,
// computes notices by testing the alert polygons against the subscribers' location points, and
// answers place searches by name and by ZIP.
// Errors come back as 2xx bodies with an "error_code", as the SDK expects: 800103 for an unknown
// or purged access key, 403101 when the key is not the one the subscriber is bound to.
// Start: java -cp target/classes:<android-all jar> com.sybemex.forecastserver.ForecastServer <data folder> <port>
package com.sybemex.forecastserver;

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
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ForecastServer {

    static final int PURGED = 800103, MISMATCH = 403101, BAD_SIGNATURE = 401001, NOT_FOUND = 404001, BAD_REQUEST = 400001;

    private final File dataDir;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Issued access keys: key -> {secret, app, purged}. */
    private final Map<String, JSONObject> keys = new HashMap<>();
    private final Map<String, Subscriber> subscribers = new LinkedHashMap<>();

    public static class Subscriber {
        public String id, key, app, token, deliveryType, device, language, status = "inactive";
        public final Map<String, Location> locations = new LinkedHashMap<>();
    }

    public static class Location {
        public String id, label, type, value;
        public boolean active = true;
        public double lon, lat;
        public final Set<String> subscriptions = new LinkedHashSet<>();
    }

    public ForecastServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new ForecastServer(new File(args[0]), Integer.parseInt(args[1])).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Map<String, Subscriber> subscribers() {
        return new LinkedHashMap<>(subscribers);
    }

    /** Withdraws an issued access key, as the service does when it purges keys. */
    public synchronized void purgeKey(String key) throws Exception {
        keys.get(key).put("purged", true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                        query(exchange.getRequestURI().getRawQuery()), body.isEmpty() ? new JSONObject() : new JSONObject(body));
            }
        } catch (Exception e) {
            answer = error(BAD_REQUEST, String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String method, String path, Map<String, String> query, JSONObject body) throws Exception {
        String[] parts = path.substring(1).split("/", 3);
        if (parts.length == 3 && parts[0].equals("v1") && parts[2].equals("sharedkey") && method.equals("POST")) {
            return issueKeys(parts[1], body);
        }
        if (parts.length < 3) {
            return error(NOT_FOUND, "no such call");
        }
        String key = parts[1], rest = parts[2];
        JSONObject issued = keys.get(key);
        if (issued == null || issued.optBoolean("purged")) {
            return error(PURGED, "access key unknown or purged");
        }
        String ts = query.getOrDefault("ts", "");
        String signed = parts[0].equals("v1") ? key + ":" + ts : "GET\n/v2/" + key + "/" + rest + "\nts=" + ts;
        if (!sign(issued.getString("secret"), signed).equals(query.get("sig"))) {
            return error(BAD_SIGNATURE, "signature does not match");
        }
        if (parts[0].equals("v1") && method.equals("GET")) {
            return searchPlaces(rest, query);
        }
        if (!parts[0].equals("v2")) {
            return error(NOT_FOUND, "no such call");
        }
        if (rest.equals("subscriber/") && method.equals("POST")) {
            return register(key, body);
        }
        String[] sub = rest.split("/");
        Subscriber subscriber = sub.length > 1 && sub[0].equals("subscriber") ? subscribers.get(sub[1]) : null;
        if (subscriber == null) {
            return error(MISMATCH, "no subscriber for this access key");
        }
        if (!subscriber.key.equals(key)) {
            if (sub.length == 2 && method.equals("PUT") && body.has("old_access_key")
                    && body.getString("old_access_key").equals(sign(keys.get(subscriber.key).getString("secret"), subscriber.key))) {
                subscriber.key = key;
                return new JSONObject().put("subscriber", view(subscriber));
            }
            return error(MISMATCH, "access key does not match the subscriber");
        }
        String call = method + " " + rest.substring(("subscriber/" + subscriber.id).length());
        if (call.equals("PUT ")) {
            return updateSubscriber(subscriber, body);
        } else if (call.equals("POST /locations")) {
            JSONArray added = new JSONArray();
            JSONArray given = body.getJSONArray("locations");
            for (int i = 0; i < given.length(); i++) {
                added.put(view(newLocation(subscriber, given.getJSONObject(i))));
            }
            return new JSONObject().put("locations", added);
        } else if (call.equals("GET /locations")) {
            JSONArray all = new JSONArray();
            for (Location location : subscriber.locations.values()) {
                all.put(view(location));
            }
            return new JSONObject().put("locations", all);
        } else if (call.equals("PUT /locations/subscriptions")) {
            JSONArray profiles = body.getJSONArray("subscription_profiles");
            for (int i = 0; i < profiles.length(); i++) {
                Location location = subscriber.locations.get(profiles.getJSONObject(i).getString("location_id"));
                if (location == null) {
                    return error(NOT_FOUND, "no such location");
                }
                location.subscriptions.clear();
                JSONArray codes = profiles.getJSONObject(i).getJSONArray("subscriptions");
                for (int j = 0; j < codes.length(); j++) {
                    location.subscriptions.add(codes.getString(j));
                }
            }
            return profiles(subscriber.locations.values().toArray(new Location[0]));
        } else if (call.startsWith("GET /locations/subscriptions/")) {
            Location location = subscriber.locations.get(sub[sub.length - 1]);
            return location == null ? error(NOT_FOUND, "no such location") : profiles(location);
        } else if (call.startsWith("PUT /locations/") || call.startsWith("DELETE /locations/")) {
            Location location = subscriber.locations.get(sub[sub.length - 1]);
            if (location == null) {
                return error(NOT_FOUND, "no such location");
            }
            if (method.equals("DELETE")) {
                subscriber.locations.remove(location.id);
                return new JSONObject().put("deleted", location.id);
            }
            place(location, body);
            return new JSONObject().put("locations", new JSONArray().put(view(location)));
        } else if (call.equals("GET /alert_types")) {
            return new JSONObject().put("alert_types", data("alert_types.json"));
        } else if (call.equals("GET /notices")) {
            return new JSONObject().put("notices", notices(subscriber));
        } else if (call.equals("POST /ping")) {
            return new JSONObject().put("status", subscriber.status);
        }
        return error(NOT_FOUND, "no such call");
    }

    private JSONObject issueKeys(String app, JSONObject body) throws Exception {
        JSONArray apps = data("apps.json");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject entry = apps.getJSONObject(i);
            if (entry.getString("app_key").equals(app) && entry.getString("open_secret").equals(body.optString("open_shared_key_secret"))) {
                String key = newId(20), secret = newId(32);
                keys.put(key, new JSONObject().put("secret", secret).put("app", app).put("context", body.optString("context")));
                return new JSONObject().put("key", key).put("secret", secret);
            }
        }
        return error(BAD_REQUEST, "unknown application key or open secret");
    }

    /** A new subscriber bound to the calling key, with the locations the body lists. */
    private JSONObject register(String key, JSONObject body) throws Exception {
        String app = keys.get(key).getString("app");
        if (!app.equals(body.optString("application_appkey"))) {
            return error(BAD_REQUEST, "access key was issued to another application");
        }
        Subscriber subscriber = new Subscriber();
        subscriber.id = newId(16);
        subscriber.app = app;
        subscriber.device = body.optString("device_id", null);
        subscribers.put(subscriber.id, subscriber);
        subscriber.key = key;
        updateSubscriber(subscriber, body);
        JSONArray given = body.optJSONArray("locations");
        for (int i = 0; given != null && i < given.length(); i++) {
            newLocation(subscriber, given.getJSONObject(i));
        }
        return new JSONObject().put("subscriber", view(subscriber));
    }

    /** A new location of the subscriber, subscribed to every alert type of the catalogue until its subscriptions are set. */
    private Location newLocation(Subscriber subscriber, JSONObject given) throws Exception {
        Location location = new Location();
        location.id = newId(16);
        place(location, given);
        JSONArray types = data("alert_types.json");
        for (int i = 0; i < types.length(); i++) {
            location.subscriptions.add(types.getJSONObject(i).getString("code"));
        }
        subscriber.locations.put(location.id, location);
        return location;
    }

    private JSONObject updateSubscriber(Subscriber subscriber, JSONObject body) throws Exception {
        if (body.has("status")) {
            String status = body.getString("status");
            if (!status.equals("active") && !status.equals("inactive")) {
                return error(BAD_REQUEST, "status is active or inactive");
            }
            subscriber.status = status;
        }
        if (body.has("language_code")) {
            subscriber.language = body.getString("language_code");
        }
        if (body.has("delivery_token")) {
            subscriber.token = body.optString("delivery_token", null);
            subscriber.deliveryType = body.optString("delivery_type", null);
        }
        return new JSONObject().put("subscriber", view(subscriber));
    }

    /** Takes a location's label and its GeoJSON point (sent as a string or an object). */
    private static void place(Location location, JSONObject given) throws Exception {
        location.label = given.optString("label", location.label);
        location.type = given.optString("location_type", location.type);
        if (given.has("active")) {
            location.active = Boolean.parseBoolean(given.get("active").toString());
        }
        if (given.has("location_value")) {
            Object value = given.get("location_value");
            JSONObject point = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
            JSONArray coordinates = point.getJSONArray("coordinates");
            location.lon = coordinates.getDouble(0);
            location.lat = coordinates.getDouble(1);
            location.value = point.toString();
        }
    }

    /** The alerts whose polygon holds one of the subscriber's active locations, in a type the location subscribes to. */
    private JSONArray notices(Subscriber subscriber) throws Exception {
        JSONArray notices = new JSONArray();
        if (!subscriber.status.equals("active")) {
            return notices;
        }
        JSONArray alerts = data("alerts.json");
        for (Location location : subscriber.locations.values()) {
            for (int i = 0; location.active && i < alerts.length(); i++) {
                JSONObject alert = alerts.getJSONObject(i);
                if (location.subscriptions.contains(alert.getString("alert_type"))
                        && contains(alert.getJSONArray("polygon"), location.lon, location.lat)) {
                    notices.put(new JSONObject().put("id", alert.getString("id") + "-" + location.id)
                            .put("location_id", location.id).put("label", location.label)
                            .put("alert_type", alert.getString("alert_type")).put("title", alert.getString("title"))
                            .put("text", alert.getString("text")).put("issued", alert.getString("issued"))
                            .put("expires", alert.getString("expires")));
                }
            }
        }
        return notices;
    }

    /** Ray casting: whether the point lies inside the polygon of [lon,lat] pairs. */
    static boolean contains(JSONArray polygon, double lon, double lat) throws Exception {
        boolean inside = false;
        for (int i = 0, j = polygon.length() - 1; i < polygon.length(); j = i++) {
            double xi = polygon.getJSONArray(i).getDouble(0), yi = polygon.getJSONArray(i).getDouble(1);
            double xj = polygon.getJSONArray(j).getDouble(0), yj = polygon.getJSONArray(j).getDouble(1);
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** reports/geocode/city.json?name= (the name's start, ignoring case) and reports/geocode/address.json?location= (a ZIP). */
    private JSONObject searchPlaces(String rest, Map<String, String> query) throws Exception {
        boolean byName = rest.equals("reports/geocode/city.json");
        if (!byName && !rest.equals("reports/geocode/address.json")) {
            return error(NOT_FOUND, "no such call");
        }
        String wanted = (byName ? query.getOrDefault("name", "") : query.getOrDefault("location", "")).trim().toLowerCase(Locale.US);
        JSONArray found = new JSONArray();
        JSONArray places = data("places.json");
        for (int i = 0; !wanted.isEmpty() && i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String city = place.getString("city");
            if (byName ? city.toLowerCase(Locale.US).startsWith(wanted) : place.getString("zip").equals(wanted)) {
                String state = place.getString("state");
                found.put(new JSONObject()
                        .put("coordinates", new JSONArray().put(place.getDouble("lon")).put(place.getDouble("lat")))
                        .put("full_name", city + ", " + state + ", " + place.getString("country"))
                        .put("city", city).put("state", new JSONObject().put("name", place.getString("state_name")).put("short_name", state))
                        .put("country", place.getString("country")).put("zip", place.getString("zip")).put("rank", place.optInt("rank")));
            }
        }
        return new JSONObject().put("geocode", new JSONObject().put("meta", new JSONObject().put("pages", 1)).put("data", found));
    }

    private static JSONObject view(Subscriber subscriber) throws Exception {
        JSONArray locations = new JSONArray();
        for (Location location : subscriber.locations.values()) {
            locations.put(view(location));
        }
        return new JSONObject().put("subscriber_id", subscriber.id).put("status", subscriber.status)
                .put("delivery_token", subscriber.token == null ? JSONObject.NULL : subscriber.token)
                .put("device_id", subscriber.device == null ? JSONObject.NULL : subscriber.device)
                .put("language_code", subscriber.language == null ? JSONObject.NULL : subscriber.language)
                .put("locations", locations);
    }

    private static JSONObject view(Location location) throws Exception {
        return new JSONObject().put("location_id", location.id).put("label", location.label)
                .put("location_type", location.type).put("location_value", location.value)
                .put("active", String.valueOf(location.active));
    }

    private static JSONObject profiles(Location... locations) throws Exception {
        JSONArray profiles = new JSONArray();
        for (Location location : locations) {
            profiles.put(new JSONObject().put("location_id", location.id).put("subscriptions", new JSONArray(location.subscriptions)));
        }
        return new JSONObject().put("subscription_profiles", profiles);
    }

    private JSONArray data(String name) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error_code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** base64url(HMAC-SHA1(secret, text)), the signature both services use. */
    static String sign(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).replace('/', '_').replace('+', '-');
    }

    private String newId(int length) {
        StringBuilder id = new StringBuilder();
        while (id.length() < length) {
            id.append(Integer.toHexString(random.nextInt(16)));
        }
        return id.toString();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
