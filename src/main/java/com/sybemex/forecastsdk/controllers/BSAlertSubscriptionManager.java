/*
 * Keeps the catalogue of alert types, keyed by code in arrival order. It is loaded from a JSON
 * array in private preferences, or fetched from the alerts service and then stored there. Each
 * catalogue entry is held unsubscribed, and getSubscriptionMap hands out new subscribed copies
 * that callers can change without touching the catalogue. load and loadSubscriptionsFromServer
 * both replace the whole catalogue through read.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSSubscription;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The alert types a location can subscribe to, from the alerts service's catalogue, kept across runs. */
public class BSAlertSubscriptionManager {

    private static BSAlertSubscriptionManager instance;

    /**
     * Order follows the service's list; a repeated code keeps its first position but takes the
     * later entry's name and category.
     */
    private final Map<String, BSSubscription> alertTypes = new LinkedHashMap<>();

    public static synchronized BSAlertSubscriptionManager getInstance() {
        if (instance == null) {
            instance = new BSAlertSubscriptionManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("BaronAlertTypes", Context.MODE_PRIVATE);
    }

    public void load() {
        try {
            // With nothing stored, the default empty array gives an empty catalogue.
            read(new JSONArray(prefs().getString("alert_types", "[]")));
        } catch (Exception e) {
            // Unreadable stored data leaves an empty catalogue, not a half-read one, since read
            // may have stopped midway.
            alertTypes.clear();
        }
    }

    public int countSubscriptions() {
        return alertTypes.size();
    }

    /** Every known alert type, subscribed, for a location that takes alerts. */
    public HashMap<String, BSSubscription> getSubscriptionMap() {
        // Example: a catalogue of two types gives a map of two new entries, each with subscribed
        // true; an empty catalogue gives an empty map.
        HashMap<String, BSSubscription> map = new HashMap<>();
        for (BSSubscription type : alertTypes.values()) {
            map.put(type.code, new BSSubscription(type.code, type.name, type.category, true));
        }
        return map;
    }

    public void loadSubscriptionsFromServer(final CompletionHandler complete) {
        ServerApi.getInstance().getSubscriptionTypes(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONArray types = json.optJSONArray("alert_types");
                // A reply without the array fails the caller and leaves both the catalogue and its
                // stored copy unchanged.
                if (types == null) {
                    complete.onFailure(new Exception("Fetching alert types: none in " + json));
                    return;
                }
                read(types);
                // Stored exactly as received, so the next load rebuilds the same catalogue.
                prefs().edit().putString("alert_types", types.toString()).apply();
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    private void read(JSONArray types) {
        alertTypes.clear();
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.optJSONObject(i);
            // optString gives an empty string for a missing field, so entries without a code share
            // the empty key and the last one wins.
            String code = type.optString("code");
            alertTypes.put(code, new BSSubscription(code, type.optString("name"), type.optString("category"), false));
        }
    }
}
