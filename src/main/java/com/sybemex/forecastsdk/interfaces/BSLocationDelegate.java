package com.sybemex.forecastsdk.interfaces;

/** The host of a forecast page, told when the page's radar map button is pressed. */
public interface BSLocationDelegate {
    void radarViewMapButtonPressed();
}
