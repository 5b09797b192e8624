package com.sybemex.forecastsdk.interfaces;

/** Told once when an asynchronous SDK call has finished. */
public interface CompletionHandler {
    void onSuccess();

    void onFailure(Throwable error);
}
