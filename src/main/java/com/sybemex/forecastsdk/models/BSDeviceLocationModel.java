/*
 * Keeps the device's own position as a location. set takes a platform Location through
 * setCoordinate, so the weather model and listeners follow the new point, and geocodeData names it
 * from the platform Geocoder. Saving goes through BSDeviceManager rather than this object, and the
 * serializer and the JSON constructor round-trip the parent's keys plus userEnabled.
 */
package com.sybemex.forecastsdk.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.utils.Logger;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

/** The device's own location, from the location service; its nickname is "Current Location". */
public class BSDeviceLocationModel extends BSLocationModel {

    /**
     * False unless it is set or read as true from JSON.
     */
    private boolean userEnabled;

    public BSDeviceLocationModel(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public BSDeviceLocationModel(JsonObject json, JsonDeserializationContext context) {
        // Starts at 0,0; readJson, as overridden by BSAlertsLocationModel, then restores the
        // point, names, zone, registration and subscriptions.
        super(0, 0);
        readJson(json);
        userEnabled = json.has("userEnabled") && json.get("userEnabled").getAsBoolean();
    }

    public boolean getUserEnabled() { return userEnabled; }
    public void setUserEnabled(boolean userEnabled) { this.userEnabled = userEnabled; }

    public void set(Location location) {
        setCoordinate(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /** Names the place from the platform geocoder, off the main thread. */
    public void geocodeData(final Context context) {
        if (context == null || !Geocoder.isPresent()) {
            return;
        }
        // The point is copied now, so a later move does not change which point this run geocodes.
        final double latitude = getLatitude(), longitude = getLongitude();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getFromLocation blocks, hence the worker thread; no address or an exception
                    // leaves the names as they were.
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        final Address address = addresses.get(0);
                        // The setters and save run on the main looper, keeping the field writes
                        // and the name listeners' calls on that thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setCity(address.getLocality());
                                setState(address.getAdminArea());
                                setCountry(address.getCountryCode());
                                setStreetAddress(address.getThoroughfare());
                                String locality = address.getLocality(), adminArea = address.getAdminArea();
                                // Locality and admin area become "City, Region"; with one missing
                                // the other is used alone, and with both missing the name is null.
                                setActualName(locality == null ? adminArea : adminArea == null ? locality : locality + ", " + adminArea);
                                save();
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.eLog("BSDeviceLocationModel", "Geocoding the device location failed: " + e, context);
                }
            }
        }).start();
    }

    /** Names the place again and fetches all of its weather anew. */
    public void forceRefreshData(Context context) {
        // geocodeData returns at once, so the forced weather refresh starts before the new names
        // arrive.
        geocodeData(context);
        refreshWeatherData(true);
    }

    @Override
    public void save() {
        BSDeviceManager.getInstance().save();
    }

    /** Writes the keys that the JSON constructor reads back. */
    public static class BSDeviceModelSerializer implements JsonSerializer<BSDeviceLocationModel> {
        @Override
        public JsonElement serialize(BSDeviceLocationModel src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject json = src.toJson();
            json.addProperty("userEnabled", src.userEnabled);
            return json;
        }
    }
}
