package com.sybemex.forecastsdk.controllers;

/** Told of changes to the SDK's settings; override what is needed. */
public abstract class BaronForecastListener {
    public void unitsUpdated() {
    }
}
