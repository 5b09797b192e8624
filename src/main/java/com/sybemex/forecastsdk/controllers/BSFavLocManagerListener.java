/*
 * Receives saved-location events from BSFavLocManager; each method is an empty hook, so a subclass
 * overrides only the ones it needs.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.models.BSLocationModel;

/** Told of changes to the saved locations; override what is needed. */
public abstract class BSFavLocManagerListener {
    protected void currentLocationAdded() {
    }

    protected void locationAdded(BSLocationModel location) {
    }

    protected void locationDeleted(String uuid) {
    }

    protected void locationsRearranged() {
    }

    protected void locationEnabled(BSLocationModel location) {
    }

    protected void locationDisabled(BSLocationModel location) {
    }

    protected void alertTappedForLocation(BSLocationModel location) {
    }

    protected void selectedLocationChanged(BSLocationModel location) {
    }

    /**
     * Given the visible location after a merge with the alerts service; it may be null.
     */
    protected void locationsLoaded(BSLocationModel location) {
    }
}
