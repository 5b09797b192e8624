/*
 * A saved place whose storage is handled by BSFavLocManager's shared instance.
 */
package com.sybemex.forecastsdk.models;

import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;

/** A place the user saved. */
public class BSFavoriteLocationModel extends BSLocationModel {

    public BSFavoriteLocationModel(double latitude, double longitude) {
        super(latitude, longitude);
    }

    /**
     * Starts at 0,0; readJson then restores the point and every other saved field.
     */
    public BSFavoriteLocationModel(JsonObject json) {
        super(0, 0);
        readJson(json);
    }

    @Override
    public void save() {
        BSFavLocManager.getInstance().save();
    }
}
