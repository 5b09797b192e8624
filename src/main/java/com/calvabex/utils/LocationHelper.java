/*
 * Builds a Google API client for the location services API and starts connecting it, logging any
 * exception rather than throwing it.
 */
package com.calvabex.utils;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/** Connects the Google location client that the app's location features use. */
public class LocationHelper {

    /**
     * Static, so each call replaces the one client held for all instances.
     */
    private static GoogleApiClient googleApiClient;

    public void buildGoogleApiClient(Context context) {
        try {
            googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
            googleApiClient.connect();
        } catch (Exception e) {
            Utils.log("LocationHelper: " + e);
        }
    }
}
