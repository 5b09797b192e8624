package com.sybemex.forecastsdk.models;

/** Told when a location's point, names or time zone change. */
public interface BSCoreLocationModelListener {
    void locationChanged();

    void locationNameChanged();

    void didUpdateTimezone();
}
