// Stand-in for the publisher's push analytics, part of the news server stand-in: a push message's
// analytics_url points here. GET /push/opened?id=MESSAGE_ID records that the message's notification
// was opened; every GET answers the ids recorded in the server's run, {"opened": [ids]}.
package com.calvabex.newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class PushOpens implements HttpHandler {

    private final List<String> opened = new ArrayList<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=")) {
                    opened.add(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8.name()));
                }
            }
        }
        byte[] body;
        try {
            body = new JSONObject().put("opened", new JSONArray(opened)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
