// Stand-in for the weather-data HTTP API that the velocityweather SDK calls, which can't be had.
// It answers, from a data folder of JSON files (DataSet), the SDK's GETs under /v1/ by querying the
// data for real: box, radius (km), station id, point, time range, nearest and max age filters, with
// the reports' envelope {"<name>": {"meta": {"pages", "from", "count"}, "data": [...] | {...}}}
// split into pages of pageSize items. A path may start with an access key segment
// (/v1/KEY/reports/...): then sig and ts must be those Credential makes from the key and the
// secret the server was started with, within ten minutes of now, or the answer is 401. Legends
// are served unsigned at /legends/CODE/CONFIG/legend.json. Each family of endpoints is an
// Endpoint class registered with one line in the constructor. Start:
//   java -cp target/classes:<android-all jar> com.bradanor.weatherapi.WeatherApiServer \
//     <data folder> <port> [<access key> <secret>]
package com.bradanor.weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WeatherApiServer {

    /** Items per page of a report. */
    public static final int PAGE_SIZE = 4;

    private final HttpServer server;
    private final List<Endpoint> endpoints = new ArrayList<>();
    private final String accessKey;
    private final String secret;

    public WeatherApiServer(File dataDir, int port, String accessKey, String secret) throws IOException {
        this.accessKey = accessKey;
        this.secret = secret;
        DataSet data = new DataSet(dataDir);
        endpoints.add(new ObservationReports(data));
        endpoints.add(new AlertReports(data));
        endpoints.add(new GeocodeReports(data));
        endpoints.add(new MarineReports(data));
        endpoints.add(new ForecastReports(data));
        endpoints.add(new ProductData(data));
        endpoints.add(new SharedKeys(accessKey, secret));
        endpoints.add(new AviationReports(data));
        endpoints.add(new TropicalReports(data));
        endpoints.add(new RadarReports(data));
        endpoints.add(new MoonEvents(data));
        endpoints.add(new MapStyleTiles(data));
        endpoints.add(new WmsFrames(data));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new WeatherApiServer(new File(args[0]), Integer.parseInt(args[1]),
                args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/v1/")) path = path.substring(4);
            else if (path.startsWith("/")) path = path.substring(1);
            Call call = new Call(exchange, path);
            String first = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
            if (!Endpoint.ROOTS.contains(first) && !(path.endsWith("/sharedkey"))) {
                if (!first.equals(accessKey) || !signed(call.param("sig"), call.param("ts"))) {
                    send(exchange, 401, "{\"error\":\"bad key or signature\"}");
                    return;
                }
                call = new Call(exchange, path.substring(first.length() + 1));
            }
            for (Endpoint endpoint : endpoints) {
                if (endpoint.answer(call)) {
                    send(exchange, call.status, call.body);
                    return;
                }
            }
            send(exchange, 404, "{\"error\":\"no such endpoint\"}");
        } catch (Exception e) {
            send(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    /** True when sig is Base64url(HMAC-SHA1(secret, "key:ts")) and ts is within ten minutes. */
    boolean signed(String sig, String ts) throws Exception {
        if (secret == null || sig == null || ts == null) return false;
        if (Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(ts)) > 600) return false;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] raw = mac.doFinal((accessKey + ":" + ts).getBytes(StandardCharsets.UTF_8));
        String expected = Base64.getEncoder().encodeToString(raw).replace('/', '_').replace('+', '-');
        return expected.equals(sig);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
