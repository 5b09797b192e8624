// Part of the weather API stand-in (see WeatherApiServer): POST /v1/APPKEY/sharedkey with
// {"open_shared_key_secret": S} trades an app key for the access key and secret the server was
// started with; it answers {"key", "secret"} when S is that secret, 401 otherwise.
package com.bradanor.weatherapi;

import org.json.JSONObject;

public class SharedKeys implements Endpoint {

    private final String accessKey;
    private final String secret;

    SharedKeys(String accessKey, String secret) {
        this.accessKey = accessKey;
        this.secret = secret;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        if (!call.path.endsWith("/sharedkey") || !call.exchange.getRequestMethod().equals("POST")) return false;
        String given = new JSONObject(call.body()).optString("open_shared_key_secret");
        if (secret == null || !given.equals(secret)) {
            call.status = 401;
            call.body = new JSONObject().put("error", "refused");
        } else {
            call.body = new JSONObject().put("key", accessKey).put("secret", secret);
        }
        return true;
    }
}
