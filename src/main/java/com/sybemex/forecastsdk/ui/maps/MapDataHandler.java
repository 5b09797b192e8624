package com.sybemex.forecastsdk.ui.maps;

/** Hands a point picked on a map over to the add-location screen; empty until a map picker sets it. */
public final class MapDataHandler {

    private static MapDataHandler instance;
    private boolean updated;
    private String name, state, country, address;
    private double latitude, longitude;

    public static synchronized MapDataHandler getInstance() {
        if (instance == null) {
            instance = new MapDataHandler();
        }
        return instance;
    }

    public boolean didUpdate() { return updated; }
    public String getName() { return name; }
    public String getState() { return state; }
    public String getCountry() { return country; }
    public String getAddress() { return address; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    public void reset() {
        updated = false;
        name = state = country = address = null;
        latitude = longitude = 0;
    }
}
