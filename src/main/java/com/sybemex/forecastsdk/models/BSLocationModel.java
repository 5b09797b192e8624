package com.sybemex.forecastsdk.models;

/** A location the SDK shows and keeps: a saved place or the device's own. Two are equal when their ids are. */
public abstract class BSLocationModel extends BSAlertsLocationModel {

    public BSLocationModel(double latitude, double longitude) {
        super(latitude, longitude);
    }

    /** Stores this location with the rest of its kind. */
    public abstract void save();

    @Override
    public boolean equals(Object other) {
        return other instanceof BSLocationModel && getUuid().equals(((BSLocationModel) other).getUuid());
    }

    @Override
    public int hashCode() {
        return getUuid().hashCode();
    }
}
