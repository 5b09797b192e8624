package com.sybemex.forecastsdk.controllers;

import android.location.Location;

/** Told of the device's positions and of the location service's state. */
public interface GPSManagerListener {
    void locationUpdatedWith(Location location);

    void servicesAuthorized();

    void servicesStarted();

    void servicesStopped();

    void servicesDenied();
}
