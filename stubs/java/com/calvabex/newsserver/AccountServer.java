// Stand-in for the news publisher's login and token-refresh service, the HTTPS side of the news
// server. Users, their passwords, refresh tokens and products (product_code, expire_date in epoch
// milliseconds) come from users.json in the data folder. POST /login takes the app's form
// (username, password, ...): a known user with the right password gets
// {"result":"1","response":[their products]}, anyone else 401. POST /token takes
// {"refresh_token":...}: a known token gets {"result":1,"access_token":<new>,"refresh_token":...,
// "response":[products]}, an unknown one 401. It is served over HTTPS with the certificate in
// stubs/newsserver/localhost.p12, made for 127.0.0.1 and localhost.
package com.calvabex.newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer implements HttpHandler {

    static final File KEYSTORE = new File("stubs/newsserver/localhost.p12");
    private static final char[] KEYSTORE_PASSWORD = "newsserver".toCharArray();

    private final File dataDir;

    AccountServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** An HTTPS server on 127.0.0.1 at the port, answering /login and /token from the data folder. */
    static HttpsServer create(File dataDir, int port) throws IOException {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) {
                keyStore.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", new AccountServer(dataDir));
            return server;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            JSONObject user = null;
            JSONObject answer = null;
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, null);
                return;
            } else if (path.equals("/login")) {
                Map<String, String> form = parseForm(body);
                user = find("username", form.get("username"));
                if (user != null && user.getString("password").equals(form.get("password"))) {
                    answer = new JSONObject().put("result", "1");
                }
            } else if (path.equals("/token")) {
                user = find("refresh_token", new JSONObject(body).optString("refresh_token"));
                if (user != null) {
                    answer = new JSONObject().put("result", 1)
                            .put("access_token", UUID.randomUUID().toString())
                            .put("refresh_token", user.getString("refresh_token"));
                }
            } else {
                send(exchange, 404, null);
                return;
            }
            if (answer == null) {
                send(exchange, 401, null);
            } else {
                send(exchange, 200, answer.put("response", user.getJSONArray("products")).toString());
            }
        } catch (Exception e) {
            send(exchange, 500, null);
        }
    }

    /** The user of users.json whose key holds the value, or null. */
    private JSONObject find(String key, String value) throws Exception {
        JSONArray users = new JSONArray(new String(Files.readAllBytes(new File(dataDir, "users.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < users.length() && value != null; i++) {
            if (value.equals(users.getJSONObject(i).getString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
