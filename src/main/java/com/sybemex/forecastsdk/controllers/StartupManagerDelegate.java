package com.sybemex.forecastsdk.controllers;

/**
 * Told as each step of StartupManager's startup and alert registration finishes. The single steps
 * are optional to a delegate; no internet and the finished startup are not.
 */
public interface StartupManagerDelegate {
    default void initComplete() { }

    default void loadComplete() { }

    default void checkInternetComplete() { }

    default void weatherFetchComplete() { }

    void noInternetFound();

    default void fmComplete() { }

    default void registerComplete() { }

    default void enableAlertsComplete() { }

    default void fetchSubscriptionsComplete() { }

    default void mergeLocationsComplete() { }

    void startupComplete();
}
