package com.sybemex.forecastsdk.controllers;

/** Told as each step of StartupManager's startup and alert registration finishes. */
public interface StartupManagerDelegate {
    void initComplete();

    void loadComplete();

    void checkInternetComplete();

    void weatherFetchComplete();

    void noInternetFound();

    void fmComplete();

    void registerComplete();

    void enableAlertsComplete();

    void fetchSubscriptionsComplete();

    void mergeLocationsComplete();

    void startupComplete();
}
