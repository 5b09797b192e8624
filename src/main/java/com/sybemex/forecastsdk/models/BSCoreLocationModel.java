/*
 * Holds a place's id, point, names, address parts and time zone. It tells registered
 * BSCoreLocationModelListener objects when the point, a name or the time zone changes through its
 * setter. The address setters and readJson change fields without telling anyone. geocodeTimezone
 * fills in the time zone asynchronously from the weather API, and toJson and readJson save and
 * restore the same set of keys, which subclasses extend.
 */
package com.sybemex.forecastsdk.models;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/** A place: its id, point, names and time zone. */
public class BSCoreLocationModel {

    /**
     * Each new instance starts with a random id; setUuid or readJson replace it when the place
     * already has one.
     */
    private String uuid = UUID.randomUUID().toString();
    private double latitude;
    private double longitude;
    private String nickName = "";
    private String actualName = "";
    private String streetAddress = "";
    private String city;
    private String state;
    private String country;
    /**
     * Defaults to the device's zone until geocodeTimezone, setTimezone or readJson sets one.
     */
    private TimeZone timezone = TimeZone.getDefault();
    /**
     * Transient, so Gson's reflection skips the listeners; the list itself is final and is only
     * added to or removed from.
     */
    private final transient List<BSCoreLocationModelListener> coreListeners = new ArrayList<>();

    public BSCoreLocationModel(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public LatLng getCoordinate() { return new LatLng(latitude, longitude); }

    public void setCoordinate(LatLng coordinate) {
        latitude = coordinate.latitude;
        longitude = coordinate.longitude;
        // Listeners are walked over a copy, so one that adds or removes itself while being told
        // does not upset the loop.
        for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
            listener.locationChanged();
        }
    }

    /** Any point but 0,0, which stands for "not set". */
    public boolean hasValidCoordinates() { return latitude != 0 || longitude != 0; }

    public String getNickName() { return nickName; }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        nameChanged();
    }

    public String getActualName() { return actualName; }

    public void setActualName(String actualName) {
        this.actualName = actualName;
        nameChanged();
    }

    public String getStreetAddress() { return streetAddress; }
    public void setStreetAddress(String streetAddress) { this.streetAddress = streetAddress; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public TimeZone getTimezone() { return timezone; }

    public void setTimezone(TimeZone timezone) {
        this.timezone = timezone;
        for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
            listener.didUpdateTimezone();
        }
    }

    /** Looks up the time zone at the location's point (the weather API's UTC offset) and keeps it. */
    public void geocodeTimezone() {
        // The lookup uses the point at call time; on success setTimezone notifies listeners, and
        // on error nothing changes and nobody is told.
        VelocityWeatherAPI.geocode().getUTCOffset(getCoordinate(), new Date()).executeAsync(new UIThreadAPICallback<UTCOffset>() {
            @Override
            public void onResponse(@NonNull UTCOffset offset) {
                setTimezone(offset.timeZone);
            }

            @Override
            public void onError(@NonNull Error error) {
            }
        });
    }

    public void addCoreListener(BSCoreLocationModelListener listener) {
        // Adding the same listener twice keeps one entry, so it is told once per change.
        if (!coreListeners.contains(listener)) {
            coreListeners.add(listener);
        }
    }

    public void removeCoreListener(BSCoreLocationModelListener listener) {
        coreListeners.remove(listener);
    }

    private void nameChanged() {
        for (BSCoreLocationModelListener listener : new ArrayList<>(coreListeners)) {
            listener.locationNameChanged();
        }
    }

    /** The fields that are saved, under the keys readJson reads back. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", uuid);
        json.addProperty("latitude", latitude);
        json.addProperty("longitude", longitude);
        json.addProperty("nickName", nickName);
        json.addProperty("actualName", actualName);
        json.addProperty("streetAddress", streetAddress);
        json.addProperty("city", city);
        json.addProperty("state", state);
        json.addProperty("country", country);
        // Only the zone id is stored; readJson rebuilds the zone with TimeZone.getTimeZone, which
        // gives GMT for an id it does not know.
        json.addProperty("timezone", timezone.getID());
        return json;
    }

    public void readJson(JsonObject json) {
        // uuid, latitude and longitude must be present or these reads throw; every other key may
        // be missing or null. Fields set here bypass the setters, so no listener is told.
        uuid = json.get("uuid").getAsString();
        latitude = json.get("latitude").getAsDouble();
        longitude = json.get("longitude").getAsDouble();
        // A missing nickName reads back as null, not the empty string a new instance starts with.
        nickName = string(json, "nickName");
        actualName = string(json, "actualName");
        streetAddress = string(json, "streetAddress");
        city = string(json, "city");
        state = string(json, "state");
        country = string(json, "country");
        // Without a stored zone, the current one is kept.
        if (json.has("timezone") && !json.get("timezone").isJsonNull()) {
            timezone = TimeZone.getTimeZone(json.get("timezone").getAsString());
        }
    }

    /**
     * Null when the key is absent or holds JSON null, otherwise the value as a string.
     */
    static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }
}
