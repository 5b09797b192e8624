package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives GPS callbacks as a GPSManagerListener, keeps one device location model, persists it to
 * SharedPreferences and fans changes out to the registered listeners.
 */
public class BSDeviceManager implements GPSManagerListener {
    private static final String TAG = "BaronForecast:DeviceMgr";
    /**
     * Insertion-ordered listener list; each notify method iterates over a copy of it.
     */
    private final ArrayList<BSDeviceManagerListener> locationListeners;
    /**
     * Starts as a (0,0) placeholder; a latitude and longitude of exactly zero is what
     * locationUpdatedWith treats as "never located".
     */
    private BSDeviceLocationModel deviceLocation;

    /**
     * Plain guard flags: loading and saving stop re-entry into load and save, and loaded stays
     * false until load has run, which keeps save from writing anything before then.
     */
    private Boolean loading = false;
    private Boolean saving = false;
    private Boolean loaded = false;

    private static volatile BSDeviceManager instance = null;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from both constructing
     * it.
     */
    public static BSDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BSDeviceManager.class) {
                if (instance == null) {
                    instance = new BSDeviceManager();
                }
            }
        }

        return instance;
    }

    /**
     * The placeholder is user-enabled here, whereas load's fallback placeholder is created
     * disabled.
     */
    private BSDeviceManager () {
        locationListeners = new ArrayList<>();
        if (deviceLocation == null) {
            deviceLocation = new BSDeviceLocationModel(0, 0);
            deviceLocation.setNickName("Current Location");
            deviceLocation.setUserEnabled(true);
        }

        // Registering in the constructor means GPS callbacks can arrive as soon as the singleton
        // exists, possibly before load has replaced the placeholder.
        GPSManager.getInstance().addGPSListener(this);
    }

    public void addDeviceChangeListener(BSDeviceManagerListener toAdd) {
        // Duplicates are skipped by equals, so adding the same listener twice still gives one
        // callback per event.
        if (!locationListeners.contains(toAdd)) {
            locationListeners.add(toAdd);
        }
    }

    public void removeDeviceChangeListener(BSDeviceManagerListener toRemove) {
        locationListeners.remove(toRemove);
    }

    @Override
    public void locationUpdatedWith(Location location) {
        final Context context = ApplicationContextManager.getInstance().getAppContext();
        // True when the stored location is still at (0,0) before this fix is applied; it gates
        // first-time server registration and the first server update.
        Boolean isUninitialLocation = false;
        if (deviceLocation == null) {
            deviceLocation = new BSDeviceLocationModel(0, 0);
            deviceLocation.setNickName("Current Location");
            deviceLocation.setUserEnabled(true);
            isUninitialLocation = true;
        } else if (deviceLocation.getLatitude() == 0 && deviceLocation.getLongitude() == 0) {
            isUninitialLocation = true;
        }

        // First usable fix: coordinates are copied, enabled listeners are told, and geocoding,
        // weather and the active location are refreshed once.
        if (!deviceLocation.hasValidCoordinates()) {
            deviceLocation.set(location);
            deviceLocation.setNickName("Current Location");

            if (deviceLocation.getUserEnabled()) {
                notifyDeviceEnabledListeners();
            }

            Logger.iLog("BSCombo!", "onLocationChanged device lat: " + deviceLocation.getLatitude() +
                    " lon: " + deviceLocation.getLongitude(), context);
            deviceLocation.geocodeData(context);
            deviceLocation.refreshWeatherData();

            //update the active location the first time a valid location arrives
            BSActiveLocationManager.getInstance().updateActiveLocationIfNeeded();
        }

        final double changeDistance = Util.distanceBetweenLatLon(location.getLatitude(), location.getLongitude(),
                deviceLocation.getLatitude(), deviceLocation.getLongitude());

        deviceLocation.set(location);
        // Only a jump larger than 15000, in the units Util.distanceBetweenLatLon returns, forces a
        // full data refresh; smaller moves just update the coordinates.
        if (changeDistance > 15000) {
            deviceLocation.forceRefreshData(context);
        }

        Logger.iLog("BSCombo!", "gps location update - location lat: " + deviceLocation.getLatitude() +
                " uninit location long: " + deviceLocation.getLongitude(), context);

        Logger.iLog("BSCombo!", "changeDistance: " + changeDistance, context);

        // Registration is only attempted when the previous location was (0,0), so an unregistered
        // device that already has coordinates is not registered here; on success the state is
        // saved, which does nothing before load has run.
        if (!deviceLocation.isRegisteredOnServer() && ServerApi.getInstance().isAlertsActive() && isUninitialLocation) {
            deviceLocation.initOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    BSDeviceManager.this.save();
                }

                @Override
                public void onFailure(Throwable exception) {
                    Logger.eLog("BSCombo! BSDeviceMgr", "An exception occurred while initializing the device's location.", context);
                    exception.printStackTrace();
                }
            });
        }

        // Example: a registered device that moved 499 sends nothing, one that moved 500 or more
        // sends an update; the first fix always sends one.
        if (deviceLocation.isRegisteredOnServer() && (isUninitialLocation || changeDistance >= 500)) {
            deviceLocation.updateOnServer(new CompletionHandler() {
                @Override
                public void onSuccess() { }

                @Override
                public void onFailure(Throwable exception) {
                    Logger.eLog("BSCombo! BSDeviceMgr", "An exception occurred while updating the device's location.", context);
                    exception.printStackTrace();
                }
            });
        }

        // Runs on every fix, including the first with its self-measured distance.
        notifyDeviceLocationListeners(changeDistance);
    }

    @Override
    public void servicesAuthorized() {

    }

    @Override
    public void servicesStarted() {
        // Before the first fix the device location is not usable yet; the fix tells the listeners.
        if (getValidAndUserEnabledDeviceLocation() != null) {
            notifyDeviceEnabledListeners();
        }
    }

    @Override
    public void servicesStopped() {
        // The disabled flag is only changed in memory; nothing here calls save.
        if (deviceLocation != null) {
            deviceLocation.setUserEnabled(false);
        }
        notifyDeviceDisabledListeners();
    }

    @Override
    public void servicesDenied() {
        notifyDeviceDisabledListeners();
    }

    private void notifyDeviceLocationListeners(double changeDistance) {
        if (deviceLocation == null)
            return;

        // Iterating a snapshot lets a listener add or remove listeners inside its callback without
        // disturbing this loop.
        List<BSDeviceManagerListener> listeners = new ArrayList<>(locationListeners);

        final int locationListenersCount = listeners.size();

        for (int i = 0; i<locationListenersCount; i++) {
            if (i < listeners.size())
                listeners.get(i).currentLocationGeocoded(deviceLocation, changeDistance);
        }
    }

    public void notifyDeviceEnabledListeners() {
        if (deviceLocation == null)
            return;

        List<BSDeviceManagerListener> listeners = new ArrayList<>(locationListeners);

        final int locationListenersCount = listeners.size();

        for (int i = 0; i<locationListenersCount; i++) {
            if (i < listeners.size())
                listeners.get(i).currentLocationEnabled(deviceLocation);
        }
    }

    public void notifyDeviceDisabledListeners(){
        if (deviceLocation == null)
            return;

        List<BSDeviceManagerListener> listeners = new ArrayList<>(locationListeners);

        final int locationListenersCount = listeners.size();

        for (int i = 0; i<locationListenersCount; i++) {
            if (i < listeners.size())
                listeners.get(i).currentLocationDisabled(deviceLocation);
        }
    }

    public void save() {
        // Example: save called before load finishes returns at once, so the stored record is not
        // replaced by the in-memory placeholder.
        if (saving || !loaded)
         return;

        saving = true;
        try {
            Logger.dLog("DeviceMgr SAVING", "Starting Save",
                    ApplicationContextManager.getInstance().getAppContext());

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.serializeNulls();
            Type savedDeviceLocationType = new TypeToken<BSDeviceLocationModel>() {}.getType();
            gsonBuilder.registerTypeAdapter(BSDeviceLocationModel.class,
                    new BSDeviceLocationModel.BSDeviceModelSerializer());
            Gson gson = gsonBuilder.create();


            // The model is serialized with its own serializer into a string, then wrapped and
            // serialized again, so the stored value is a JSON object whose deviceLocation field
            // holds JSON text.
            String deviceLocationString = gson.toJson(deviceLocation, savedDeviceLocationType);

            DeviceSaveDataObject saveData = new DeviceSaveDataObject();
            saveData.deviceLocation = deviceLocationString;

            Type savedDeviceType = new TypeToken<DeviceSaveDataObject>() {}.getType();
            String saveDataString = gson.toJson(saveData, savedDeviceType);

            SharedPreferences apiPrefs = ApplicationContextManager.getInstance().getAppContext().
                    getSharedPreferences("BaronDeviceLocation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = apiPrefs.edit();
            editor.putString("location", saveDataString);
            // apply commits the in-memory preferences immediately and writes to disk
            // asynchronously, so save returns without waiting for the write.
            editor.apply();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after both success and caught exceptions, so a failed save does not block later
        // ones.
        saving = false;
    }

    public void load(){
        if (loading)
            return;

        final Context context = ApplicationContextManager.getInstance().getAppContext();
        // Without a context, load returns without setting loaded, so saves stay disabled until a
        // later load succeeds.
        if (context == null) {
            return;
        }

        loading = true;

        try {
            Logger.dLog("LOADING", "Begin Loading", context);

            SharedPreferences apiPrefs = context.
                    getSharedPreferences("BaronDeviceLocation", Context.MODE_PRIVATE);

            // Mirrors save: unwraps the outer object, then parses its deviceLocation text.
            String deviceLocationJson = apiPrefs.getString("location", null);
            if (deviceLocationJson != null) {

                JsonDeserializer<BSDeviceLocationModel> deserializer = new JsonDeserializer<BSDeviceLocationModel>() {

                    @Override
                    public BSDeviceLocationModel deserialize(JsonElement json, Type typeOfT,
                                                             JsonDeserializationContext context)
                            throws JsonParseException {
                        JsonObject jsonObject = json.getAsJsonObject();
                        // The model is built from the raw JsonObject through its own constructor
                        // rather than by Gson field reflection.
                        return new BSDeviceLocationModel(jsonObject, context);
                    }
                };

                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(BSDeviceLocationModel.class, deserializer);
                Gson gson = gsonBuilder.create();

                Type deviceType = new TypeToken<DeviceSaveDataObject>() {}.getType();
                DeviceSaveDataObject saveData = gson.fromJson(deviceLocationJson, deviceType);

                Type deviceLocationType = new TypeToken<BSDeviceLocationModel>() {}.getType();
                deviceLocation = gson.fromJson(saveData.deviceLocation, deviceLocationType);
                // If the inner parse yields null, a disabled placeholder is used instead, unlike
                // the enabled one made by the constructor.
                if (deviceLocation == null) {
                    deviceLocation = new BSDeviceLocationModel(0, 0);
                    deviceLocation.setNickName("Current Location");
                    deviceLocation.setUserEnabled(false);
                }

                Logger.dLog("LOADING", "Done Loading", context);

                loaded = true;
            } else {
                // loaded must be set first, otherwise save would return without writing the
                // default record.
                loaded = true;
                //Save the initial default location
                save();
            }
        } catch (Exception e) {
            // Even a corrupt record marks loading done, leaving deviceLocation as it was before
            // the failed parse and allowing the next save to overwrite the stored record.
            loaded = true;
            Logger.dLog("LOADING EXCEPTION", "Done Loading - " + e.toString(), context);
        }

        loading = false;
    }

    public boolean hasLoaded() {
        return loaded;
    }

    public String getCurrentLocationDisplayName() {
        // Falls back to the fixed label whenever the device reports no GPS, even if a nickname
        // exists.
        if (deviceLocation == null || deviceLocation.getNickName() == null || !GPSManager.getInstance().hasGPS()) {
            return "Current Location";
        }

        return deviceLocation.getNickName();
    }

    public BSDeviceLocationModel getRegisteredDeviceLocation() {
        return getDeviceLocation(true, true, true);
    }

    public BSDeviceLocationModel getValidAndUserEnabledDeviceLocation() {
        return getDeviceLocation(true, false, true);
    }

    public BSDeviceLocationModel getValidDeviceLocation() {
        return getDeviceLocation(true, false, false);
    }

    /**
     * Each true flag adds one requirement; the model is returned only if every required check
     * passes, otherwise null. Example: valid coordinates with the user flag off give null from
     * getValidAndUserEnabledDeviceLocation but the model from getValidDeviceLocation.
     */
    public BSDeviceLocationModel getDeviceLocation(Boolean requireValidCoordinates, Boolean requireRegistered, boolean requireUserEnabled) {
        final boolean hasValidCoordinates = deviceLocation.hasValidCoordinates();
        final boolean hasRegistered = deviceLocation.isRegisteredOnServer();
        final boolean hasUserEnabled = deviceLocation.getUserEnabled();

        if (requireValidCoordinates && !hasValidCoordinates)
            return null;

        if (requireRegistered && !hasRegistered)
            return null;

        if (requireUserEnabled && !hasUserEnabled)
            return null;

        return deviceLocation;
    }

    /**
     * Replaces the cached model and persists it; the write is skipped if load has not run or a
     * save is already in progress.
     */
    public void setDeviceLocation(BSDeviceLocationModel savedLocation) {
        deviceLocation = savedLocation;
        save();
    }

    /**
     * Envelope that save writes and load reads back, holding the model as a nested JSON string.
     */
    private class DeviceSaveDataObject implements Serializable {
        public String deviceLocation;
    }
}
