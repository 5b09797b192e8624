/*
 * Tracks whether a location is registered with the alerts service and which alert types it
 * subscribes to, on top of the weather and place data it inherits. initOnServer has to succeed
 * first, since it swaps the random local uuid for the server's location_id and sets
 * registeredOnServer. updateOnServer and updateSubscriptionsOnServer then send the same object
 * through ServerApi, and handler turns the server's JSON answer into success or failure. toJson
 * and readJson extend the parent's keys with the registration flag and the subscriptions, keyed by
 * alert code.
 */
package com.sybemex.forecastsdk.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A place's registration with the alerts service: once registered its uuid is the server's
 * location_id, before that a random local id. Keeps the alert types it subscribes to.
 */
public class BSAlertsLocationModel extends BSWeatherLocationModel {

    private boolean registeredOnServer;
    /**
     * Keyed by alert code; setSubscriptionMap and readJson both replace it with a map, so it is
     * never null.
     */
    private HashMap<String, BSSubscription> subscriptionMap = new HashMap<>();

    public BSAlertsLocationModel(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public boolean isRegisteredOnServer() { return registeredOnServer; }

    /** Takes the server's id for this place. */
    public void setServerUuid(String uuid) {
        setUuid(uuid);
        registeredOnServer = true;
    }

    public void setUuidToRandomDefault() {
        setUuid(UUID.randomUUID().toString());
        registeredOnServer = false;
    }

    /**
     * Returns the live map, so a caller's changes alter this location's subscriptions directly.
     */
    public HashMap<String, BSSubscription> getSubscriptionMap() { return subscriptionMap; }

    public void setSubscriptionMap(HashMap<String, BSSubscription> subscriptionMap) {
        this.subscriptionMap = subscriptionMap == null ? new HashMap<>() : subscriptionMap;
    }

    /**
     * An unknown code gets a new entry whose name is the code itself and whose category is null; a
     * known code only has its flag set, keeping its name and category.
     */
    public void setSubscribedForCode(Boolean subscribed, String code) {
        BSSubscription subscription = subscriptionMap.get(code);
        if (subscription == null) {
            subscriptionMap.put(code, new BSSubscription(code, code, null, subscribed));
        } else {
            subscription.subscribed = subscribed;
        }
    }

    /** The codes of the alert types this place subscribes to. */
    public Object getSubscriptionListForServer() {
        // The order follows the HashMap and is not defined; unsubscribed entries are left out, so
        // a map of only unsubscribed types yields an empty list.
        ArrayList<String> codes = new ArrayList<>();
        for (BSSubscription subscription : subscriptionMap.values()) {
            if (subscription.subscribed) {
                codes.add(subscription.code);
            }
        }
        return codes;
    }

    /** Registers this place with the alerts service and takes the location_id it answers. */
    public void initOnServer(final CompletionHandler complete) {
        ServerApi.getInstance().initLocation(this, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only the first entry of the locations array is read; a missing array, an empty
                // one, or an entry with no or an empty location_id all end in onFailure, and the
                // uuid stays unchanged.
                JSONObject location = json.optJSONArray("locations") == null ? null : json.optJSONArray("locations").optJSONObject(0);
                if (location == null || location.optString("location_id").isEmpty()) {
                    complete.onFailure(new Exception("Registering a location: no location_id in " + json));
                    return;
                }
                setServerUuid(location.optString("location_id"));
                complete.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    public void updateOnServer(CompletionHandler complete) {
        ServerApi.getInstance().updateLocation(this, handler(complete));
    }

    public void updateSubscriptionsOnServer(CompletionHandler complete) {
        ServerApi.getInstance().updateSubscriptions(this, handler(complete));
    }

    /** Success unless the server answered with an error_code. */
    static PostCompletionHandler handler(final CompletionHandler complete) {
        return new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null answer counts as success, while any error_code, even 0, counts as
                // failure; for example {error_code: 42, message: "x"} gives "Server error 42: x".
                if (json != null && json.has("error_code")) {
                    complete.onFailure(new Exception("Server error " + json.optInt("error_code") + ": " + json.optString("message")));
                } else {
                    complete.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        };
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = super.toJson();
        json.addProperty("registeredOnServer", registeredOnServer);
        JsonObject subscriptions = new JsonObject();
        for (BSSubscription subscription : subscriptionMap.values()) {
            JsonObject each = new JsonObject();
            each.addProperty("name", subscription.name);
            each.addProperty("category", subscription.category);
            each.addProperty("subscribed", subscription.subscribed);
            // Name and category may be null, which Gson stores as JSON null; readJson's string
            // helper turns them back into null.
            subscriptions.add(subscription.code, each);
        }
        json.add("subscriptions", subscriptions);
        return json;
    }

    @Override
    public void readJson(JsonObject json) {
        super.readJson(json);
        // A save without the flag reads as not registered.
        registeredOnServer = json.has("registeredOnServer") && json.get("registeredOnServer").getAsBoolean();
        subscriptionMap = new HashMap<>();
        if (json.has("subscriptions")) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("subscriptions").entrySet()) {
                JsonObject each = entry.getValue().getAsJsonObject();
                // Each saved entry must carry subscribed, or reading the missing value throws.
                subscriptionMap.put(entry.getKey(), new BSSubscription(entry.getKey(), string(each, "name"),
                        string(each, "category"), each.get("subscribed").getAsBoolean()));
            }
        }
    }
}
