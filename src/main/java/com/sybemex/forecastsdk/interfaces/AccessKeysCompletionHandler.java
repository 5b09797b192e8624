package com.sybemex.forecastsdk.interfaces;

/** Told once when the key service has issued an access key and its secret. */
public interface AccessKeysCompletionHandler {
    void onSuccess(String key, String secret);

    void onFailure(Throwable error);
}
