/*
 * Holds the user's saved locations as one ordered in-memory list, mirrored to private preferences
 * as a JSON array together with the id of the visible location. Each change to the list follows
 * the same steps: edit the list under its lock, save the whole list, then tell a copy of the
 * listeners. Calls that reach the alerts service (delete, update, merge) go through ServerApi and
 * change local state only in its callbacks. The device location comes from BSDeviceManager: it
 * joins the weather refresh and takes the server's "mobile" entry during a merge.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The user's saved locations: their order, their storage, their sync with the alerts service, and events about them. */
public class BSFavLocManager {

    private static final String PREFS = "BaronFavoriteLocations";
    /**
     * Created lazily under the class lock; the first getInstance also tries a read.
     */
    private static BSFavLocManager instance;

    /**
     * Guarded by its own monitor; readers get copies from getLocations, so no one iterates the
     * live list.
     */
    private final List<BSLocationModel> locations = new ArrayList<>();
    private final List<BSFavLocManagerListener> listeners = new ArrayList<>();
    /**
     * Stored beside the list; it may name a location that has since been removed, and
     * getVisibleLocation then returns null.
     */
    private String visibleUuid;
    /**
     * Set only by a read that succeeded and never cleared, so at most one successful read replaces
     * the list.
     */
    private boolean loaded;

    public static synchronized BSFavLocManager getInstance() {
        if (instance == null) {
            instance = new BSFavLocManager();
            // Read at once, so that nothing saves the manager over its stored locations before
            // the startup loads them (a re-registration at the app's start saves it).
            try {
                instance.read();
            } catch (Exception e) {
                // No context yet: load reads them.
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void load(CompletionHandler complete) {
        try {
            // When getInstance already read the list, nothing is read again and the caller
            // succeeds at once.
            if (!loaded) {
                read();
            }
        } catch (Exception e) {
            // A failed read, from a missing context or bad stored data, reaches the caller; loaded
            // stays false, so a later load tries again.
            complete.onFailure(e);
            return;
        }
        complete.onSuccess();
    }

    /** Reads the stored locations; only once, as a later read would drop changes not saved yet. */
    private void read() {
        SharedPreferences prefs = prefs();
        // Parsed into a separate list first, so a parse error leaves the live list untouched.
        List<BSLocationModel> stored = new ArrayList<>();
        for (JsonElement each : JsonParser.parseString(prefs.getString("locations", "[]")).getAsJsonArray()) {
            stored.add(new BSFavoriteLocationModel(each.getAsJsonObject()));
        }
        // Swapped in under the lock in one step, so no reader sees a half-filled list.
        synchronized (locations) {
            locations.clear();
            locations.addAll(stored);
        }
        visibleUuid = prefs.getString("visible", null);
        loaded = true;
    }

    public void save() {
        JsonArray array = new JsonArray();
        // Each location writes itself through toJson, and read rebuilds every entry as a
        // BSFavoriteLocationModel.
        for (BSLocationModel location : getLocations()) {
            array.add(location.toJson());
        }
        // The whole list and the visible id are rewritten together on every change; apply writes
        // in the background.
        prefs().edit().putString("locations", array.toString()).putString("visible", visibleUuid).apply();
    }

    /** A copy of the saved locations, in their order, that the caller may change. */
    public List<BSLocationModel> getLocations() {
        synchronized (locations) {
            return new ArrayList<>(locations);
        }
    }

    /**
     * A linear search over a copy: the first match wins, and no match gives null.
     */
    public BSLocationModel getLocationForId(String uuid) {
        for (BSLocationModel location : getLocations()) {
            if (location.getUuid().equals(uuid)) {
                return location;
            }
        }
        return null;
    }

    public BSLocationModel getLocationForName(String name) {
        for (BSLocationModel location : getLocations()) {
            // Locations without a nickname are skipped; with duplicate nicknames the first in list
            // order wins.
            if (location.getNickName() != null && location.getNickName().equals(name)) {
                return location;
            }
        }
        return null;
    }

    public void addLocation(BSLocationModel location) {
        synchronized (locations) {
            // contains uses the model's equals, so a location equal to one already saved is
            // neither added again nor announced.
            if (locations.contains(location)) {
                return;
            }
            locations.add(location);
        }
        // Saving and notifying happen outside the lock, so a listener may call back into this
        // manager.
        save();
        for (BSFavLocManagerListener listener : listeners()) {
            listener.locationAdded(location);
        }
    }

    /** Deletes the location on the alerts service when it is registered there, and from the saved ones when removeFromSaved. */
    public void deleteLocation(final BSLocationModel location, final boolean removeFromSaved, final CompletionHandler complete) {
        // A location never registered with the service is handled locally, with no network call,
        // and the caller succeeds at once.
        if (!location.isRegisteredOnServer()) {
            removed(location, removeFromSaved);
            complete.onSuccess();
            return;
        }
        ServerApi.getInstance().deleteLocation(location, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                removed(location, removeFromSaved);
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure nothing changes locally, so the location stays both saved and
                // registered.
                complete.onFailure(error);
            }
        });
    }

    private void removed(BSLocationModel location, boolean removeFromSaved) {
        // With removeFromSaved false, only the service's copy is deleted; the list, its storage
        // and the listeners are left alone.
        if (!removeFromSaved) {
            return;
        }
        synchronized (locations) {
            locations.remove(location);
        }
        save();
        for (BSFavLocManagerListener listener : listeners()) {
            listener.locationDeleted(location.getUuid());
        }
    }

    /** Sends the location's name and point to the alerts service, and saves it when that worked. */
    public void updateLocationOnServer(BSLocationModel location, final CompletionHandler complete) {
        location.updateOnServer(new CompletionHandler() {
            @Override
            public void onSuccess() {
                // The list is saved only after the service accepted the change; on failure the
                // caller's edits stay in memory until some later save.
                save();
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    /** Fetches the weather of every saved location and of the usable device location (kept data is reused). */
    public void fetchWeatherForLocations(final CompletionHandler complete) {
        // The usable device location, if any, is added after the saved ones.
        final List<BSWeatherLocationModel> all = new ArrayList<BSWeatherLocationModel>(getLocations());
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (device != null) {
            all.add(device);
        }
        if (all.isEmpty()) {
            complete.onSuccess();
            return;
        }
        // Single-element arrays let the callbacks change the countdown and keep the first error;
        // pending also serves as their lock.
        final int[] pending = {all.size()};
        final Throwable[] firstError = {null};
        for (BSWeatherLocationModel location : all) {
            location.refreshWeatherData(Arrays.asList(BSWeatherLocationModel.BSWeatherType.values()), false, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    // Success goes through the same path with a null error, so both outcomes share
                    // one countdown.
                    onFailure(null);
                }

                @Override
                public void onFailure(Throwable error) {
                    synchronized (pending) {
                        // Only the first error is kept; later ones are dropped.
                        if (error != null && firstError[0] == null) {
                            firstError[0] = error;
                        }
                        // Example: with three locations, pending starts at 3; the first two
                        // answers bring it to 2 and 1 and return, and the third brings it to 0 and
                        // completes the caller once, with failure if any answer failed.
                        if (--pending[0] > 0) {
                            return;
                        }
                    }
                    // Read outside the lock, after the last answer, when no other callback can
                    // still change it.
                    if (firstError[0] == null) {
                        complete.onSuccess();
                    } else {
                        complete.onFailure(firstError[0]);
                    }
                }
            });
        }
    }

    /**
     * True when a saved location is registered with the alerts service, whose list alone tells
     * whether it still holds them all; a location saved without alerts is not registered.
     */
    public boolean hasLocationCountMismatch() {
        // Stops at the first registered location; an empty list gives false.
        for (BSLocationModel location : getLocations()) {
            if (location.isRegisteredOnServer()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the alerts service's locations: a saved location takes the id of the server's one with
     * its id or name, the server's others are added ("mobile" is the device's), and the registered
     * ones that the server lacks are registered there again.
     */
    public void mergeLocationsFromServer(Context context, final CompletionHandler complete) {
        ServerApi.getInstance().retrieveLocations(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray serverLocations = json.optJSONArray("locations");
                if (serverLocations == null) {
                    // Fails without changing anything locally.
                    complete.onFailure(new Exception("Merging locations: the server sent no locations: " + json));
                    return;
                }
                // Ids change below, so the visible place is kept by the place, not by its id.
                final BSLocationModel visible = getVisibleLocation();
                // Collects every id the server holds, the device's included, so the pass below can
                // find registered locations that the server lacks.
                Set<String> onServer = new HashSet<>();
                for (int i = 0; i < serverLocations.length(); i++) {
                    JSONObject each = serverLocations.optJSONObject(i);
                    String id = each.optString("location_id");
                    String label = each.optString("label");
                    onServer.add(id);
                    // The "mobile" entry goes to the device location, which takes that id only
                    // when it has none yet, and is never added to the saved list.
                    if (label.equals("mobile")) {
                        BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);
                        if (!device.isRegisteredOnServer()) {
                            device.setServerUuid(id);
                            device.save();
                        }
                        continue;
                    }
                    // A saved location that already carries this id needs nothing.
                    if (getLocationForId(id) != null) {
                        continue;
                    }
                    BSLocationModel named = getLocationForName(label);
                    // A nickname match takes the server's id only when that saved location is not
                    // yet registered; it is saved with the rest at the end.
                    if (named != null && !named.isRegisteredOnServer()) {
                        named.setServerUuid(id);
                        continue;
                    }
                    try {
                        // location_value is itself a JSON string; the two entries of its
                        // coordinates array go to the constructor in reverse order.
                        JSONArray point = new JSONObject(each.getString("location_value")).getJSONArray("coordinates");
                        BSFavoriteLocationModel added = new BSFavoriteLocationModel(point.getDouble(1), point.getDouble(0));
                        added.setNickName(label);
                        added.setActualName(label);
                        added.setServerUuid(id);
                        // addLocation saves the list and tells the listeners, once for each
                        // location the server adds.
                        addLocation(added);
                    } catch (Exception e) {
                        // A malformed entry stops the merge and fails the caller; locations added
                        // before it are already saved, and ids already set stay in memory.
                        complete.onFailure(e);
                        return;
                    }
                }
                List<BSLocationModel> missing = new ArrayList<>();
                for (BSLocationModel location : getLocations()) {
                    // Registered locations whose id the server lacks take a fresh random id and
                    // are handed to reinstallAllLocations to be registered again.
                    if (location.isRegisteredOnServer() && !onServer.contains(location.getUuid())) {
                        location.setUuidToRandomDefault();
                        missing.add(location);
                    }
                }
                ServerApi.getInstance().reinstallAllLocations(missing, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        // The remembered place's id may have changed above, so the visible id is
                        // set again from it before saving, on success and on failure alike.
                        if (visible != null) {
                            visibleUuid = visible.getUuid();
                        }
                        save();
                        for (BSFavLocManagerListener listener : listeners()) {
                            // Listeners hear locationsLoaded, with the visible location, only when
                            // the reinstall succeeded.
                            listener.locationsLoaded(getVisibleLocation());
                        }
                        complete.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (visible != null) {
                            visibleUuid = visible.getUuid();
                        }
                        save();
                        // On failure the merged list is still saved, but no listener is told.
                        complete.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    /** Moves a saved location from one position of the order to another. */
    public void moveLocation(int from, int to) {
        synchronized (locations) {
            // Remove and then insert shifts the others: moving from 0 to 2 turns [A, B, C, D] into
            // [B, C, A, D].
            locations.add(to, locations.remove(from));
        }
        save();
        for (BSFavLocManagerListener listener : listeners()) {
            listener.locationsRearranged();
        }
    }

    /**
     * Package-private; BSActiveLocationManager calls it so this manager's listeners also hear of
     * the selection.
     */
    void selectedLocationChanged(BSLocationModel location) {
        for (BSFavLocManagerListener listener : listeners()) {
            listener.selectedLocationChanged(location);
        }
    }

    public BSLocationModel getVisibleLocation() {
        // Null when no id is stored or no saved location has it.
        return visibleUuid == null ? null : getLocationForId(visibleUuid);
    }

    public void setLocationVisible(BSLocationModel location) {
        // A null location clears the visible id; either way the change is saved at once.
        visibleUuid = location == null ? null : location.getUuid();
        save();
    }

    /** Tells the listeners that the user tapped the location's alert banner. */
    public void alertTapped(BSLocationModel location) {
        for (BSFavLocManagerListener listener : listeners()) {
            listener.alertTappedForLocation(location);
        }
    }

    public void addLocationChangeListener(BSFavLocManagerListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeLocationChangeListener(BSFavLocManagerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Copied under the lock so listeners are told without holding it.
     */
    private List<BSFavLocManagerListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
