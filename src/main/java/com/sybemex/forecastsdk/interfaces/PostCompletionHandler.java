package com.sybemex.forecastsdk.interfaces;

import org.json.JSONObject;

/** Told once when a server call has finished, with the server's JSON answer. */
public interface PostCompletionHandler {
    void onSuccess(JSONObject json);

    void onFailure(Throwable error);
}
