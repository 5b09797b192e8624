package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSDeviceLocationModel;

/** Told of the device location's changes; override what is needed. */
public abstract class BSDeviceManagerListener {
    protected void currentLocationGeocoded(BSDeviceLocationModel location, double changeDistance) {
    }

    protected void currentLocationEnabled(BSDeviceLocationModel location) {
    }

    protected void currentLocationDisabled(BSDeviceLocationModel location) {
    }
}
