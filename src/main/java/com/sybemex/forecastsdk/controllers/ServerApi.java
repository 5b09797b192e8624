/*
 * Keeps one process-wide set of alerts credentials and subscription state, and turns each SDK
 * operation into a signed HTTP request to the alerts service or the key service. Most subscriber
 * operations build a URL from the base URL, the shared access key and the subscription id, and
 * getFullSig adds a timestamp and an HMAC-SHA1 signature. runRequest then sends a JSON body on a
 * Volley queue, and the parsed reply goes through evaluateKeys, which may replace keys or
 * re-register and then rerun the same operation. Keys must be provisioned and a subscriber
 * registered before the other calls, since most fail at once without a subscription id and signing
 * needs the secret set by setSharedAccessKeySecret. save and load keep the state in shared
 * preferences as JSON, through ServerApiData, its serializer and its deserializer. Results reach
 * callers only through completion handlers, on the thread Volley delivers responses on, which is
 * the main thread by default.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.sybemex.forecastsdk.interfaces.AccessKeysCompletionHandler;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAlertsLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.utils.Assert;
import com.sybemex.forecastsdk.utils.Logger;
import com.sybemex.forecastsdk.utils.Util;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server API class that handles saving and loading of data as well as running requests against the
 * alerts subscription service.
 */
public class ServerApi
{
    /**
     * Log tag for the registration and deletion messages; the other paths log under kLogTag or
     * literal tags.
     */
    private static final String TAG = "Server";

    /**
     * Static so the nested ServerApiData can log under it while loading.
     */
    private static final String kLogTag = "BSCombo! ServerApi";
    /**
     * Callback that runRequest gives the raw response body, a synthetic error body for the two key
     * error codes, or null for any other failure; each listener in this class treats null as a
     * failed request.
     */
    private interface RequestTaskListener
    {
        void requestCompleted(String result);
    }
    /**
     * Only chooses the HTTP verb; runRequest maps each value to the matching Volley Request.Method
     * constant.
     */
    private enum RequestMethodType { POST, PUT, DELETE, GET }

    /**
     * Base for every subscriber request; the shared access key comes right after it, because
     * getFullSig signs the path /v2/<key>/<path> and that must match the URL actually requested.
     */
    private String secureAlertsUrl = "https://alerts-v2.velocityweather.com/v2/";
    /**
     * Base for key provisioning and for location search; the search URL is also built on it, with
     * the shared access key after it.
     */
    private String apiUrl = "https://api.velocityweather.com/v1/";
    /**
     * Derived once from apiUrl when the object is made, so setHosts must rebuild it; the {appkey}
     * placeholder is filled with String.replace by both provisioning methods.
     */
    private String authUrl = apiUrl + "{appkey}/sharedkey";
    /**
     * Lazily created single instance; save and load pass this static reference, not this, into
     * ServerApiData.
     */
    private static ServerApi instance;
    /**
     * Compared with the error_code field of a reply; a match sends evaluateKeys down the full
     * re-registration path through accessKeyMismatch.
     */
    private static final long MISMATCH_ACCESS_KEY_ERROR_CODE = 403101;
    /**
     * Compared with the error_code field of a reply; a match makes evaluateKeys fetch and swap in
     * a new key pair through accessKeyPurged.
     */
    private static final long kINVALID_ACCESS_KEY_ERROR_CODE = 800103;
    /**
     * HMAC-SHA1 keyed with sharedAccessKeySecret, and null until setSharedAccessKeySecret first
     * succeeds; the two-argument getFullSig and getLocationsSig call doFinal on it, so with no
     * secret they throw and their callers report that exception as a failure.
     */
    private Mac mac = null;

    /**
     * Made once per class load, so it changes on each process start; removing the four hyphens
     * leaves 32 hex characters. It is never persisted, and it is sent as the context of each key
     * provisioning request.
     */
    private static final String uuid = UUID.randomUUID().toString().replaceAll("-","");

    private String appId() { return uuid; }

    /**
     * These fields match ServerApiData one for one, and only what ServerApiData copies is saved. A
     * new persisted field needs the copying constructor, the JSON constructor, loadData and the
     * serializer, or it is lost between launches.
     */
    private String deviceToken;
    private String subscriptionId;
    private String appKey;
    private String sharedSecret;
    private String sharedAccessKey;
    private String sharedAccessKeySecret;
    private String velocityPublicKey;
    private String velocityPrivateKey;
    /**
     * Set true by activate and false by deactivate, both of which save. registerAndActivate trusts
     * it and returns early when it is true, without asking the server.
     */
    private Boolean alertsActive = false;
    private String languageCode;

    // Queue that runs all requests to the server.
    private final RequestQueue requestQueue;

    /**
     * The constructor reads ApplicationContextManager's app context, so that context must be
     * available before the first call here.
     */
    public static ServerApi getInstance()
    {
        if(instance == null)
        {
            instance = new ServerApi();
        }
        return instance;
    }

    private ServerApi()
    {
        // Built on the application context, so the queue is not tied to any activity. It is the
        // queue Volley.newRequestQueue builds on SDK 9 and later, made here because the Volley
        // class also names the legacy Apache HTTP client, which the platform no longer carries.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(ApplicationContextManager.getInstance().getAppContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // A Volley queue runs nothing until started; this starts its cache and network dispatcher
        // threads, which then serve every request that runRequest adds.
        requestQueue.start();
    }

    /** The alerts service's base URL (ending in /v2/) and the key and search service's (ending in /v1/). */
    public void setHosts(String alertsUrl, String keysUrl) {
        secureAlertsUrl = alertsUrl;
        apiUrl = keysUrl;
        // authUrl is not recomputed on its own, so without this line provisioning would keep using
        // the previous key host.
        authUrl = apiUrl + "{appkey}/sharedkey";
    }

    public void setSubscriptionId(String subscriptionId) {this.subscriptionId = subscriptionId;}
    public void setAppKey(String appKey){this.appKey = appKey;}
    /**
     * Changes only the in-memory flag; nothing is saved or sent to the server.
     */
    public void setAlertsActive(Boolean active) { this.alertsActive = active; }

    /**
     * Sets the device token in the Server Api and sends it to the server.
     *
     * @param deviceToken   The token to set.
     */
    public void setDeviceToken(String deviceToken)
    {
        // The field changes before the upload, so it holds the new token even if the server
        // rejects it; save persists it only from the success branch below.
        this.deviceToken = deviceToken;
        final SharedPreferences sharedPreferences =
                ApplicationContextManager
                        .getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        // updateNewDeviceToken fails at once when there is no subscription id. Before registration
        // the firebase_token flag therefore stays unset, and a later generateDeviceToken call
        // fetches and uploads the token again.
        updateNewDeviceToken(this.deviceToken, new CompletionHandler() {
            @Override
            public void onSuccess() {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Records that the server has accepted a token; generateDeviceToken reads this
                // flag to decide whether an upload is still needed.
                editor.putBoolean("firebase_token", true);
                editor.apply();

                ServerApi.this.save();
            }

            // Failures are dropped here, so the caller of setDeviceToken gets no signal either
            // way.
            @Override
            public void onFailure(Throwable t) { }
        });
    }

    public void setSharedSecret(String key) { this.sharedSecret = key; }
    public void setSharedAccessKey(String key) { this.sharedAccessKey = key; }

    /**
     * SDKConfiguration gets the pair only once both halves are non-null, so the two single setters
     * may be called in either order.
     */
    public void setVelocityPublicKey(String key)
    {
        this.velocityPublicKey = key;
        if(velocityPublicKey != null && velocityPrivateKey != null) {
            SDKConfiguration.setSharedAccessKeyAndSecret(velocityPublicKey, velocityPrivateKey);
        }
    }

    public void setVelocityPrivateKey(String key)
    {
        this.velocityPrivateKey = key;
        if(velocityPublicKey != null && velocityPrivateKey != null) {
            SDKConfiguration.setSharedAccessKeyAndSecret(velocityPublicKey, velocityPrivateKey);
        }
    }

    /**
     * Unlike the two single setters, this passes the pair on even when one or both are null.
     */
    public void setVelocityKeys(String pub, String pri) {
        this.velocityPublicKey = pub;
        this.velocityPrivateKey = pri;

        SDKConfiguration.setSharedAccessKeyAndSecret(velocityPublicKey, velocityPrivateKey);
    }

    /**
     * The secret is stored first; the Mac is rebuilt from it right after, and all later signatures
     * use that Mac.
     */
    public void setSharedAccessKeySecret(final String key)
    {
        this.sharedAccessKeySecret = key;
        Logger.iLog("BSCombo!", "ServerApi setSharedAccessKeySecret called", getContext());

        // If initMac throws, for example on a null key, the exception is only printed and mac
        // keeps its previous value, so signing goes on with the earlier secret.
        try {
            this.mac = initMac(key);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Generates the device token from Firebase.  Will only complete if the token already exists and
     * has been uploaded.
     *
     * @param complete  Completion handler, saves only on success.
     */
    public void generateDeviceToken(final CompletionHandler complete)
    {
        // A fetch and upload is needed when no token is held or the firebase_token flag is
        // missing, and a token loaded from storage still counts as held.
        boolean deviceTokenHasntBeenSet = deviceToken == null;

        final SharedPreferences sharedPreferences =
                ApplicationContextManager
                        .getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        // Written only by the success branches of setDeviceToken and of the upload below, and
        // false when never written.
        boolean hasUploadedFirebaseToken = sharedPreferences.getBoolean("firebase_token", false);

        /*
        Edge case:  User might have a firebase token, but never uploaded it and needs to on initialization.
        */

        if(deviceTokenHasntBeenSet || !hasUploadedFirebaseToken) {
            // getFMToken writes deviceToken before calling onSuccess, so the updateNewDeviceToken
            // call below uploads the freshly fetched value, and the save call below persists it
            // before the upload runs.
            getFMToken(new CompletionHandler()
            {
                @Override
                public void onSuccess() {
                    // The flag is set only once updateNewDeviceToken reports that the server
                    // accepted the token.
                    ServerApi.this.save();
                    ServerApi.this.updateNewDeviceToken(deviceToken, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("firebase_token", true);
                            editor.apply();

                            complete.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            complete.onFailure(t);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {
                    complete.onFailure(t);
                }
            });
        } else {
            // The token is known and was uploaded earlier, so this completes at once with no
            // request.
            complete.onSuccess();
        }
    }

    public String getSubscriptionId() { return subscriptionId; }

    public Boolean hasSharedAccessKey() { return sharedAccessKey != null; }
    public Boolean hasSharedSecret() { return sharedSecret != null; }
    public Boolean hasSharedAccessKeySecret() { return sharedAccessKeySecret != null; }
    public Boolean hasSubscriptionId() { return subscriptionId != null; }
    public Boolean hasDeviceToken() { return deviceToken != null; }
    /**
     * Both halves are needed, the same condition the single velocity setters use before passing
     * the keys on.
     */
    public Boolean usingVelocity() { return velocityPublicKey != null && velocityPrivateKey != null; }
    /**
     * Alerts use depends on the shared secret, which provisioning needs, not on the access key
     * that provisioning yields.
     */
    public Boolean usingAlerts() { return sharedSecret != null; }
    public Boolean isAlertsActive() { return alertsActive; }
    /**
     * Judged only by a subscription id held locally; the server is not asked.
     */
    public Boolean isRegistered() { return hasSubscriptionId(); }

    public Context getContext() { return ApplicationContextManager.getInstance().getAppContext(); }
    public String getDeviceToken() { return this.deviceToken; }
    public String getAppKey() { return this.appKey; }
    public String getLanguageCode()
    {
        return this.languageCode;
    }

    /**
     * Saves ServerApi to shared preferences.
     */
    public void save()
    {
        // Every stored value lives in the single string entry server_api of this preferences file,
        // which load reads back.
        final SharedPreferences sharedPreferences =
                ApplicationContextManager
                        .getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ServerApiData.class, new ServerApiDataSerializer());
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();

        // Snapshots the singleton instance, not this; they are the same object whenever this was
        // reached through getInstance.
        String result = gson.toJson(new ServerApiData(instance));
        editor.putString("server_api", result);
        // commit writes synchronously and reports whether the write worked, and that result is
        // only logged, never returned.
        boolean valid = editor.commit();
        Logger.iLog("ServerApi", "Save (ServerApi): " + (valid ? "worked" : "failed"), getContext());
    }

    /**
     * Loads the Server Api from shared preferences.
     */
    public void load()
    {
        final SharedPreferences sharedPreferences =
                ApplicationContextManager
                        .getInstance().getAppContext().getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE);
        // A missing entry gives an empty string; Gson returns null for empty input, which leads to
        // the first-run branch below rather than an exception.
        String ServerApiJson = sharedPreferences.getString("server_api", "");

        Logger.iLog("BSCombo!", "Starting ServerApi load", getContext());

        ServerApiData data = null;

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            Logger.iLog("BSCombo!", "gsonBuilder = new GsonBuilder();", getContext());
            gsonBuilder.registerTypeAdapter(ServerApiData.class, new ServerApiDataDeserializer(this));
            Logger.iLog("BSCombo!", "gsonBuilder.registerTypeAdapter(ServerApiData.class, new ServerApiDataDeserializer(this));", getContext());
            Gson gson = gsonBuilder.create();
            Logger.iLog("BSCombo!", "Gson gson = gsonBuilder.create();", getContext());

            // The registered deserializer gets the whole stored object and builds a ServerApiData
            // from it through its JSON constructor.
            data = gson.fromJson(ServerApiJson, new TypeToken<ServerApiData>() { }.getType());
            Logger.iLog("BSCombo!", "data = gson.fromJson(ServerApiJson, new TypeToken<ServerApiData>() { }.getType());", getContext());
        } catch (JsonSyntaxException jSE) {
            Logger.iLog(kLogTag, "ServerApi failed to load. JsonSyntaxException: " + jSE.getMessage(), getContext());
            jSE.printStackTrace();
            return;
        } catch (JsonParseException jPE) {
            Logger.iLog(kLogTag, "ServerApi failed to load. JsonParseException: " + jPE.getMessage(), getContext());
            jPE.printStackTrace();
            return;
        }

        if (data != null) {
            Logger.iLog(kLogTag, "ServerApi data fetched, attempting data load", getContext());
            // loadData writes into the singleton instance, overwriting most fields even with
            // nulls, as described at loadData.
            data.loadData(instance);
        } else {
            Logger.iLog(kLogTag, "NotificationManager failed to load. First run?", getContext());
        }
    }

    /**
     * A failed task, or Firebase not being set up, reaches onFailure. If getResult throws, the
     * error is logged and onSuccess still runs with the previous token.
     */
    private void getFMToken(final CompletionHandler complete) {
        FirebaseMessaging messaging;
        try {
            messaging = FirebaseMessaging.getInstance();
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }
        // The listener runs later, when the Firebase task finishes, so deviceToken is written
        // after getFMToken itself has returned.
        messaging.getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                complete.onFailure(task.getException() != null ? task.getException() : new Exception("Fetching the push token failed."));
            } else {
                try {
                    deviceToken = task.getResult();
                } catch (Exception e) {
                    Logger.eLog(kLogTag, "getFMToken produced an exception: " + e.getLocalizedMessage(), getContext());
                }
                complete.onSuccess();
            }
        });
    }

    /**
     *  Registers the given location with the server.
     *
     * @param location  Location to register.
     * @param complete  Completion with the server response.
     */
    public void initLocation(final BSAlertsLocationModel location, final PostCompletionHandler complete)
    {
        // Without a subscription id the URL cannot be built, so the handler fails before any
        // request; most subscriber calls below begin with this same check.
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to initialize current location with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            // The same path is used in the URL and in the signature; for subscription id s1 the
            // URL ends in <key>/subscriber/s1/locations?ts=…&sig=…, and the signed text holds
            // /v2/<key>/subscriber/s1/locations.
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId
                    + "/locations?"
                    + getFullSig("subscriber/" + subscriptionId + "/locations", ""); //<sig>
        } catch (Exception e) {
            complete.onFailure(new Exception("Failure to initialize current location with server.", e));
            return;
        }

        HashMap<String, Object> jsonParams = new HashMap<>();

        ArrayList<HashMap<String, Object>> locationsJson = new ArrayList<>();
        HashMap<String, Object> locationJson = locationHashMap(location);
        locationsJson.add(locationJson);

        // The body is {"locations":[place]}, a one-element array holding the map built by
        // locationHashMap, including "active":"true".
        jsonParams.put("locations", locationsJson);

        RequestTaskListener regListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if(result == null) {
                    complete.onFailure(new Error("NotificationManager: Initialize location returned NULL result."));
                    return;
                }

                JSONObject json;
                try { json = new JSONObject(result); }
                catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Error("NotificationManager: Initialize location conversion to json threw exception: " + e.getLocalizedMessage()));
                    return;
                }

                // When evaluateKeys replaced the keys or re-registered, actionWasRequired reruns
                // initLocation from the start, so the URL and signature are rebuilt with the new
                // key and subscription id.
                evaluateKeys(json, "init location", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        initLocation(location, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.POST, urlString, jsonParams, regListener);
    }

    /**
     * Performs registration while having the server API handle all the complexities of generating
     * what it needs to generate.
     *
     * @param complete  <code>CompletionHandler</code> completion.
     */
    public void register(final CompletionHandler complete)
    {
        // Passes the token held now, which is null until getFMToken, setDeviceToken or load sets
        // it; the registration body then carries a null delivery_token.
        register(getDeviceToken(), complete);
    }

    /**
     * Performs registration while having the server API handle all the complexities of generating
     * what it needs to generate.
     *
     * @param token     Device token.
     * @param complete  <code>CompletionHandler</code> completion.
     */
    void register(final String token, final CompletionHandler complete)
    {
        Logger.iLog(TAG, "-- Registration", getContext());

        // With no access key, keys are provisioned first and register then calls itself;
        // provisionAccessKeys has set sharedAccessKey by then, so the second pass skips this
        // branch and posts the registration.
        if(sharedAccessKey == null) {
            Logger.iLog(TAG, "-- Provision Keys", getContext());

            provisionAccessKeys(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "Provision Keys: Success", getContext());

                    register(token, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            Logger.iLog(TAG, "Registration: Success", getContext());

                            complete.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            Logger.iLog(TAG, "Registration: Failed: " + error.getMessage(), getContext());
                            complete.onFailure(new Exception("Register resulted in an error: " + error.getMessage(), error));
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog(TAG, "Provision Keys: Failed: " + error.getMessage(), getContext());
                    complete.onFailure(new Exception("Provision Keys resulted in an error: " + error.getMessage(), error));
                }
            });

            return;
        }

        String urlString;
        try {
            // Registration posts to subscriber/ with the trailing slash, and the signature covers
            // subscriber/ too, so both stay in step.
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/?"
                    + getFullSig("subscriber/", ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        // Read from the device at each registration rather than from the languageCode field.
        String languageCode = Util.getLanguageCodeFromDevice();

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("delivery_token", token);
        jsonParams.put("delivery_type", "GCM");
        jsonParams.put("application_appkey", this.appKey);
        // The platform's ANDROID_ID, read through the application's content resolver, is sent as
        // device_id.
        jsonParams.put("device_id", Settings.Secure.getString(ApplicationContextManager
                .getInstance().getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        // Registration always posts an empty location list; reRegisterForAlerts sends the
        // registered favourites again after activating.
        jsonParams.put("locations", new ArrayList<HashMap<String, Object>>());
        // language_code is left out entirely when the device gives none, rather than being sent as
        // null.
        if (languageCode != null) {
            jsonParams.put("language_code", languageCode);
        }

        RequestTaskListener regListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    complete.onFailure(new Exception("Attempt to register resulted in null result from server."));
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Attempt to register, converting result from server resulted in exception: " + e.getMessage()));
                    return;
                }

                evaluateKeys(json, "register", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        JSONObject subscription = null;
                        try {
                            // getJSONObject throws when subscriber is missing or is not an object,
                            // so a bad reply ends in the catch below.
                            subscription = json.getJSONObject("subscriber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            complete.onFailure(new Exception("Attempt to register resulted in exception with subscription hash.", e));
                            return;
                        }

                        if (subscription == null) {
                            complete.onFailure(new Exception("Attempt to register resulted in null subscription hash."));
                            return;
                        }

                        try {
                            // subscriptionId is replaced here, before the rest of the reply is
                            // read, so it stays set even if the location list below cannot be
                            // read.
                            subscriptionId = (String) subscription.get("subscriber_id");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            complete.onFailure(new Exception("Attempt to register resulted in null subscriber id."));
                            return;
                        }

                        JSONArray locations;
                        try {
                            locations = subscription.getJSONArray("locations");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            complete.onFailure(new Exception("Attempt to register resulted in null locations."));
                            return;
                        }

                        if (locations != null) {
                            // Each returned location is matched to a favourite by its label, and a
                            // match takes the server's location_id as its uuid. Entries that are
                            // not objects are skipped, a missing label looks up a null name, and a
                            // name with no favourite is ignored.
                            for (int i = 0; i < locations.length(); i++) {
                                JSONObject locationJson;
                                try {
                                    locationJson = locations.getJSONObject(i);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    continue;
                                }

                                String locationNickName = null;
                                try {
                                    locationNickName = (String) locationJson.get("label");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                BSAlertsLocationModel loc = BSFavLocManager.getInstance().getLocationForName(locationNickName);

                                if (loc != null) {
                                    try {
                                        loc.setUuid((String) locationJson.get("location_id"));
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Both saves are needed: the favourites for any new location ids, and this
                        // object for the new subscription id.
                        BSFavLocManager.getInstance().save();
                        ServerApi.getInstance().save();

                        complete.onSuccess();
                    }

                    @Override
                    public void actionWasRequired() {
                        // Reruns registration with the same token after evaluateKeys has dealt
                        // with the keys.
                        register(token, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.POST, urlString, jsonParams, regListener);
    }

    void provisionAccessKeys(final CompletionHandler complete)
    {
        String urlString;
        try {
            // A null appKey makes replace throw, which this catch turns into a failure. For
            // example, appKey k gives <apiUrl>k/sharedkey.
            urlString = authUrl.replace("{appkey}", appKey);
        } catch (Exception e) {
            complete.onFailure(new Exception("Attempting to provision keys - application key has an issue: " + e.getMessage()));
            return;
        }

        // Proves ownership with the shared secret, with appId, the random per-process value, sent
        // as context.
        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("open_shared_key_secret", sharedSecret);
        postParams.put("context", appId());

        RequestTaskListener provisionListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    complete.onFailure(new Exception("Provisioning Keys resulted in null result from server."));
                    return;
                }

                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Provisioning Keys server result, conversion to json generated exception: " + e.getMessage()));
                    return;
                }

                String key;
                try {
                    // The reply must carry key and secret as JSON strings; a missing field makes
                    // get throw, and the request is reported as failed.
                    key = (String) json.get("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Provisioning Keys server result, fetching key generated exception: " + e.getMessage()));
                    return;
                }

                String secret;
                try {
                    secret = (String) json.get("secret");
                } catch (JSONException e) {
                    complete.onFailure(new Exception("Provisioning Keys server result, fetching secret generated exception: " + e.getMessage()));
                    return;
                }

                // The key is set before the secret, and setSharedAccessKeySecret rebuilds mac, so
                // after both calls signing uses the new pair.
                try {
                    ServerApi.getInstance().setSharedAccessKey(key);
                    ServerApi.getInstance().setSharedAccessKeySecret(secret);
                } catch (Exception e) {
                    complete.onFailure(new Exception("Provisioning Keys server result, setting shared access keys generated exception: " + e.getMessage()));
                    return;
                }

                // Persisted before completion, so a later launch starts with the new pair instead
                // of provisioning again.
                ServerApi.getInstance().save();
                complete.onSuccess();
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.POST, urlString, postParams, provisionListener);
    }

    void reRegisterForAlerts(final String token, final CompletionHandler complete)
    {
        // Clearing the key first means that if provisioning fails, the key stays null and the next
        // register call provisions again. The subscription id is kept until register replaces it.
        sharedAccessKey = null;

        // The chain is strictly sequential: provision keys, register, activate, then send the
        // registered favourites again, and the first failure at any stage ends it.
        provisionAccessKeys(new CompletionHandler() {
            @Override
            public void onSuccess() {
                register(token, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        activate(new PostCompletionHandler() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // After re-activation every favourite registered for alerts is
                                // sent again, since register posts an empty location list.
                                List<BSLocationModel> locationModels = new ArrayList<>();
                                for (BSLocationModel location : BSFavLocManager.getInstance().getLocations()) {
                                    if (location.isRegisteredOnServer()) {
                                        locationModels.add(location);
                                    }
                                }

                                if (locationModels.size() > 0) {
                                    // Their ids change, so the visible place is kept by the place.
                                    final BSLocationModel visible = BSFavLocManager.getInstance().getVisibleLocation();
                                    ServerApi.getInstance().reinstallAllLocations(locationModels, new CompletionHandler() {
                                        @Override
                                        public void onSuccess() {
                                            BSFavLocManager.getInstance().setLocationVisible(visible);
                                            complete.onSuccess();
                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            complete.onFailure(error);
                                        }
                                    });
                                } else {
                                    complete.onSuccess();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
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

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    void reinstallAllLocations(final List<BSLocationModel> locations, final CompletionHandler complete)
    {
        // Sends locations one at a time: it copies the list, takes the head, and recurses on the
        // rest once that location's initOnServer succeeds, so the caller's list is never changed.
        // For [A, B, C], A is sent, then B, then C; a failure at B is reported and C is never
        // sent.
        final ArrayList<BSLocationModel> preArr = new ArrayList<>(locations);
        if (preArr.size() == 0) {
            complete.onSuccess();
            return;
        }

        // Every element must be a BSAlertsLocationModel, or this cast throws ClassCastException.
        BSAlertsLocationModel eachLocation = (BSAlertsLocationModel)preArr.get(0);

        preArr.remove(0);

        eachLocation.initOnServer(new CompletionHandler() {
            @Override
            public void onSuccess() {
                ServerApi.getInstance().reinstallAllLocations(preArr, complete);
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    private void provisionAccessKeysWithoutSetting(final AccessKeysCompletionHandler complete)
    {
        // Same request as provisionAccessKeys, but the pair goes to the handler without being
        // stored, so the current key and mac stay in place for updateAccessKeys to prove
        // ownership. Unlike provisionAccessKeys, no try surrounds this replace, so a null appKey
        // throws NullPointerException to the caller.
        String urlString = authUrl.replace("{appkey}", appKey);

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("open_shared_key_secret", sharedSecret);
        postParams.put("context", appId());

        RequestTaskListener provisionListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if(result == null) {
                    Logger.iLog("BSCombo! ServerApi", "Provisioning keys failed due to null result", getContext());
                    complete.onFailure(new Exception("Provisioning keys failed due to null result"));
                    return;
                }

                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                String key = null;
                String secret = null;

                if(json != null) {
                    try {
                        key = (String) json.get("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        secret = (String) json.get("secret");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Either value is null here when its field was missing from the reply. A null
                    // secret then fails in updateAccessKeys, because initMac throws and that error
                    // goes to onFailure.
                    complete.onSuccess(key, secret);
                }
                else
                {
                    Logger.iLog("BSCombo! ServerApi", "Provisioning Keys failed due to null json in result", getContext());
                    complete.onFailure(new Exception("Provisioning Keys failed due to null json in result"));
                }


            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.POST, urlString, postParams, provisionListener);
    }

    void generateAndUpdateNewAccessKeys(final CompletionHandler complete)
    {
        // Two steps: fetch a fresh pair, then have the server swap it in through updateAccessKeys,
        // which stores the pair only after the server replies.
        provisionAccessKeysWithoutSetting(new AccessKeysCompletionHandler() {
            @Override
            public void onSuccess(String accessKey, String secret) {
                updateAccessKeys(accessKey, secret, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        complete.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable error) {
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

    private boolean accessKeyPurged(JSONObject json)
    {
        // error_code defaults to -1 when it is absent or not a number, so an ordinary reply
        // returns false. With code 800103, this returns true only while regeneration is allowed.
        // When BaronForecast.disableAccessKeyRegenerate is set, it calls purgedKeyHandler if one
        // exists and returns false, so evaluateKeys passes the error reply on as ordinary data.
        if (json != null) {
            long errorCode = -1;
            try {
                errorCode = json.getLong("error_code");
            } catch (JSONException e) {}

            if ((errorCode == kINVALID_ACCESS_KEY_ERROR_CODE) && BaronForecast.disableAccessKeyRegenerate == false) {
                return true;
            } else if ((errorCode == kINVALID_ACCESS_KEY_ERROR_CODE) && BaronForecast.disableAccessKeyRegenerate == true) {
                if (BaronForecast.purgedKeyHandler != null) {
                    BaronForecast.purgedKeyHandler.purgeAccessKey();
                }
            }
        }

        return false;
    }

    private boolean accessKeyMismatch(JSONObject json)
    {
        // Same pattern as accessKeyPurged for code 403101: true only while regeneration is
        // allowed, otherwise the purged-key handler runs and the reply is treated as ordinary
        // data.
        if (json != null) {
            long errorCode = -1;
            try {
                errorCode = json.getLong("error_code");
            } catch (JSONException e) {}

            if ((errorCode == MISMATCH_ACCESS_KEY_ERROR_CODE) && BaronForecast.disableAccessKeyRegenerate == false) {
                return true;
            } else if ((errorCode == MISMATCH_ACCESS_KEY_ERROR_CODE) && BaronForecast.disableAccessKeyRegenerate == true) {
                if (BaronForecast.purgedKeyHandler != null) {
                    BaronForecast.purgedKeyHandler.purgeAccessKey();
                }
            }
        }

        return false;
    }

    private void evaluateKeys(final JSONObject json, final String errorHeader, final EvaluateKeyCompletionHandler complete)
    {
        // The purged-key check runs before the mismatch check, so a reply is handled by only one
        // path. A purged key gets a new pair through generateAndUpdateNewAccessKeys, and
        // actionWasRequired then tells the caller to rerun its request.
        if (accessKeyPurged(json)) {
            generateAndUpdateNewAccessKeys(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    complete.actionWasRequired();
                }

                @Override
                public void onFailure(Throwable error) {
                    complete.onFailure(new Exception("Attempting to " + errorHeader + ". generating new keys resulted in exception: " + error.getMessage()));
                }
            });
            return;
        }

        if (accessKeyMismatch(json)) {
            // A mismatch runs the full reRegisterForAlerts chain with the token held now; when it
            // succeeds, the caller reruns its own request under the new key and subscription.
            reRegisterForAlerts(deviceToken, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    complete.actionWasRequired();
                }

                @Override
                public void onFailure(Throwable error) {
                    complete.onFailure(new Exception("Attempting to " + errorHeader + ", reregistering alerts resulted in exception: " + error.getMessage()));
                }
            });
            return;
        }

        // Also reached with a null json, because neither check finds an error code in it, so the
        // handler must accept null.
        complete.noActionRequired(json);
    }

    public void updateAccessKeys(final String _sharedAccessKey, final String _sharedAccessKeySecret, final CompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to update access keys with server but to empty subscription id."));
            return;
        }

        // The URL is signed with the new key and a Mac made from the new secret, while the body
        // carries the old key signed with the current mac, so the current pair must still be set
        // when this runs. A new secret that initMac rejects fails here, before any request.
        Mac macLocal = null;
        try { macLocal = initMac(_sharedAccessKeySecret); } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        String urlString;
        try {
            // Uses the four-argument getFullSig, which takes the key and Mac as arguments instead
            // of reading the fields.
            urlString = secureAlertsUrl + _sharedAccessKey + "/subscriber/" + subscriptionId + "?"
                    + getFullSig("subscriber/" + subscriptionId, "", _sharedAccessKey, macLocal); //<signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        // HMAC of the current access key under the current secret, base64 encoded, then switched
        // to the URL-safe alphabet: for example ab/c+d becomes ab_c-d.
        String signedOldKey = Util.base64encode(this.mac.doFinal(sharedAccessKey.getBytes()), false);
        signedOldKey = signedOldKey.replace("/", "_");
        signedOldKey = signedOldKey.replace("+", "-");

        HashMap<String, Object> postParams = new HashMap<>();
        postParams.put("old_access_key", signedOldKey);

        RequestTaskListener provisionListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                JSONObject json = null;

                try {
                    // A null result leaves json null and goes to the else branch below. This reply
                    // is not passed through evaluateKeys, so a key error in it cannot start
                    // another key swap.
                    if (result != null) {
                        json = new JSONObject(result);}
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(e);
                    return;
                }

                if (json != null) {
                    try {
                        ServerApi.getInstance().setSharedAccessKey(_sharedAccessKey);
                        ServerApi.getInstance().setSharedAccessKeySecret(_sharedAccessKeySecret);
                    } catch (Exception e) {
                        complete.onFailure(e);
                        return;
                    }

                    ServerApi.getInstance().save();
                    complete.onSuccess();
                } else {
                    Logger.iLog("BSCombo! ServerApi", "Updating access keys failed due to null json in result", getContext());
                    complete.onFailure(new Exception("Updating access keys failed due to null json in result"));
                }
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.PUT, urlString, postParams, provisionListener);
    }

    /**
     * Registers with the server and activates simultaneously.
     *
     * @param complete  Completion with JSON.
     */
    public void registerAndActivate(final PostCompletionHandler complete)
    {
        // Returns a null json with no request once alertsActive is set, so callers must accept
        // null on success.
        if (alertsActive) {
            complete.onSuccess(null);
            return;
        }

        // No keys yet: provision, register, then activate. activate gets the caller's handler
        // directly, so its reply is passed through unchanged.
        if(sharedAccessKey == null) {
            provisionAccessKeys(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    register(deviceToken, new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            activate(complete);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            complete.onFailure(new Exception("Register resulted in an error: " + error.getMessage(), error));
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    complete.onFailure(new Exception("Provision Keys resulted in an error: " + error.getMessage(), error));
                }
            });

            return;
        }

        // Keys exist but no subscriber yet: register first, since activate needs the subscription
        // id that register stores.
        if(getSubscriptionId() == null) {
            register(deviceToken, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    ServerApi.this.activate(new PostCompletionHandler() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            complete.onSuccess(json);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            complete.onFailure(error);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    complete.onFailure(new Exception("Register resulted in an error: " + error.getMessage(), error));
                }
            });
        } else {
            // Already registered: only the status is changed.
            activate(new PostCompletionHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    complete.onSuccess(json);
                }

                @Override
                public void onFailure(Throwable error) {
                    complete.onFailure(error);
                }
            });
        }
    }

    /**
     * Activates the push subscription with the server.
     *
     * @param complete  Completion with the server response.
     */
    public void activate(final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to activate with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            // activate, deactivate, updateNewLanguageCode and updateNewDeviceToken all send a PUT
            // to the same subscriber URL and differ only in their body.
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "?"
                    + getFullSig("subscriber/" + subscriptionId, ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        HashMap<String, Object> jsonParams = new HashMap<>();
        // activate and deactivate differ only in this status value.
        jsonParams.put("status","active");

        RequestTaskListener regListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if(result == null) {
                    complete.onFailure(new Exception("Attempting to activate subscriber, server return was null."));
                    return;
                }

                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Attempting to activate subscriber, fetching subscriber caused an exception: " + e.getMessage()));
                    return;
                }

                evaluateKeys(json, "activating subscriber", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        Object subscription = null;
                        try {
                            subscription = json.get("subscriber");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            complete.onFailure(new Exception("Attempting to activate subscriber, fetching subscriber caused an exception: " + e.getMessage()));
                            return;
                        }

                        if (subscription != null) {
                            // The flag is set and saved before the caller is told, so later
                            // registerAndActivate calls return at once.
                            alertsActive = true;
                            save();
                            complete.onSuccess(json);
                        }
                        else {
                            complete.onFailure(new Exception("Attempting to activate subscriber resulted in a null json or subscriber wasn't found"));
                        }
                    }

                    @Override
                    public void actionWasRequired() {
                        // Reruns activation, which rebuilds the URL with whatever key or
                        // subscription evaluateKeys left in place.
                        activate(complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.PUT, urlString, jsonParams, regListener);
    }

    /**
     * Deactivates the subscription with the server
     *
     * @param complete  Completion when Server acknowledges.
     */
    public void deactivate(final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to deactivate with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "?"
                    + getFullSig("subscriber/" + subscriptionId, ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("status","inactive");

        RequestTaskListener deactivateListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    complete.onFailure(new Exception("Deactivating a subscriber resulted in a null server result."));
                    return;
                }

                // A reply that is not JSON is not treated as a failure here: json stays null,
                // evaluateKeys finds no error code and calls noActionRequired(null), so the flag
                // is still cleared and the handler gets null.
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                evaluateKeys(json, "deactivate a subscriber", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        // Cleared and saved locally once the server has answered;
                        // registerAndActivate then runs the activation request again.
                        alertsActive = false;

                        save();

                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        deactivate(complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.PUT, urlString, jsonParams, deactivateListener);
    }

    void updateNewLanguageCode(final String languageCode, final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to update language code with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "?"
                    + getFullSig("subscriber/" + subscriptionId, ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        HashMap<String, Object> jsonParams = new HashMap<>();
        // A null code is sent as an empty string; the languageCode field is not changed by this
        // call.
        jsonParams.put("language_code", languageCode != null ? languageCode : "");

        RequestTaskListener updateListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if(result == null) {
                    complete.onFailure(new Exception("Attempting to update language code resulted in a null return."));
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Attempting to update language code, json did not contain subscriber"));
                    return;
                }

                evaluateKeys(json, "update language code", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        updateNewLanguageCode(languageCode, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                }); }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.PUT, urlString, jsonParams, updateListener);
    }

    void updateNewDeviceToken(final String token, final CompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to update device token with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "?"
                    + getFullSig("subscriber/" + subscriptionId, ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        HashMap<String, Object> jsonParams = new HashMap<>();
        // The same two delivery fields that register sends, so the server replaces only the push
        // token.
        jsonParams.put("delivery_token", token);
        jsonParams.put("delivery_type", "GCM");

        RequestTaskListener updateListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String results) {
                if(results == null) {
                    complete.onFailure(new Exception("Attempting to update device token resulted in a null return."));
                    return;
                }

                JSONObject json = null;
                try {
                    json = new JSONObject(results);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Attempting to update device token, json did not contain subscriber"));
                    return;
                }

                evaluateKeys(json, "update device token", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        // The reply body is dropped; the handler only learns that the update went
                        // through.
                        complete.onSuccess();
                    }

                    @Override
                    public void actionWasRequired() {
                        updateNewDeviceToken(token, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.PUT, urlString, jsonParams, updateListener);
    }

    /**
     * Gets the subscriptions for a location
     *
     * @param location  Location to fetch subscriptions for.
     * @param complete  <code>PostCompletionHandler</code> completion handler.
     */
    public void getSubscriptions(final BSAlertsLocationModel location, final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to get subscriptions with server but to empty subscription id."));
            return;
        }

        // Built once and used in both the URL and the signature so they cannot drift apart. For
        // subscription id s1 and location uuid u9, it is subscriber/s1/locations/subscriptions/u9.
        final String requestString = "subscriber/" + subscriptionId + "/locations/subscriptions/" + location.getUuid();
        String urlString;
        try {
            // Sent as a GET with null params, so getBody yields an empty body.
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/" + requestString + "?"
                    + getFullSig(requestString, ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        RequestTaskListener getListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    complete.onFailure(new Exception("Fetching subscriptions for the active location resulted in a null server result."));
                    return;
                }

                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Fetching subscriptions for the active location resulted in json exception.", e));
                    return;
                }

                evaluateKeys(resultJson, "get subscriptions", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        getSubscriptions(location, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.GET, urlString, null, getListener);
    }

    /**
     * Gets the subscription types
     *
     * @param complete  <code>PostCompletionHandler</code> completion handler.
     */
    public void getSubscriptionTypes(final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to get subscriptions with server but to empty subscription id."));
            return;
        }

        // Lists the alert types for this subscriber; it takes no location, unlike
        // getSubscriptions.
        final String requestString = "subscriber/" + subscriptionId + "/alert_types";
        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/" + requestString + "?"
                    + getFullSig(requestString, ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        RequestTaskListener getListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if (result == null) {
                    complete.onFailure(new Exception("Fetching subscriptions for the active location resulted in a null server result."));
                    return;
                }

                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Fetching subscriptions for the active location resulted in json exception.", e));
                    return;
                }

                evaluateKeys(resultJson, "get subscriptions", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        getSubscriptionTypes(complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.GET, urlString, null, getListener);
    }

    /**
     * Updates the subscriptions with the server
     *
     * @param location  Location to update for.
     * @param complete  Completion handler when server request completes.
     */
    public void updateSubscriptions(final BSAlertsLocationModel location, final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to update subscriptions with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "/locations/subscriptions?"
                    + getFullSig("subscriber/" + subscriptionId + "/locations/subscriptions", ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        Logger.iLog("BSCombo! ServerApi", "Attempting to update subscriptions using url - " + urlString, getContext());

        // The body holds one profile for this location:
        // {"subscription_profiles":[{"location_id":uuid,"subscriptions":list}]}.
        ArrayList<HashMap<String, Object>> subscriptionsArray = new ArrayList<>();
        HashMap<String, Object> subscriptionMap = new HashMap<>();
        subscriptionMap.put("location_id", location.getUuid());
        subscriptionMap.put("subscriptions", location.getSubscriptionListForServer());
        subscriptionsArray.add(subscriptionMap);

        Logger.iLog("BSCombo! ServerApi", "Attempting to update subscriptions for " + subscriptionsArray.size() + " entries.", getContext());

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("subscription_profiles", subscriptionsArray);

        RequestTaskListener updateListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String results) {
                if(results == null) {
                    Logger.iLog("BSCombo! ServerApi", "Subscription update failed due to null result", getContext());
                    complete.onFailure(new Exception("Subscription update failed due to null result from server"));
                    return;
                }

                JSONObject json = null;

                try {
                    json = new JSONObject(results);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Subscription update failed due to json exception", e));
                    return;
                }

                evaluateKeys(json, "update subscriptions", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        updateSubscriptions(location, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.PUT, urlString, jsonParams, updateListener);
    }

    /**
     * Deletes a location from the server.
     *
     * @param location  Location to delete for.
     * @param complete  <code>PostCompletionHandler</code> completes with null on success.
     */
    public void deleteLocation(BSAlertsLocationModel location, final PostCompletionHandler complete)
    {
        // The model form only unwraps the uuid, and on success it passes null instead of the
        // server reply.
        deleteLocation(location.getUuid(), new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                complete.onSuccess(null);
            }

            @Override
            public void onFailure(Throwable error) {
                complete.onFailure(error);
            }
        });
    }

    /**
     * Deletes a location from the server.
     *
     * @param uuid      UUID of the location to delete.
     * @param complete  <code>PostCompletionHandler</code> complete with result json.
     */
    public void deleteLocation(final String uuid, final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to delete location with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            // The uuid goes into the path unencoded, and the same text is signed, so both must
            // match byte for byte.
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId
                    + "/locations/" + uuid + "?"
                    + getFullSig("subscriber/" + subscriptionId + "/locations/" + uuid, ""); //<signature>
        } catch (Exception e) {
            complete.onFailure(e);
            Logger.iLog(TAG, "ServerApi failure: " + e, getContext());
            return;
        }

        RequestTaskListener deleteListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String results) {
                if(results == null) {
                    complete.onFailure(new Exception("Attempting to delete a location resulted in a null server return."));
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(results);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Attempting to delete a location resulted in a json exception.", e));
                    return;
                }

                evaluateKeys(json, "delete location", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        deleteLocation(uuid, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.DELETE, urlString, null, deleteListener);
    }

    /**
     * Search for a location on the server.
     *
     * @param input     String containing search query.
     * @param complete  <code>PostCompletionHandler</code> completion handler.
     */
    public void searchLocations(String input, final PostCompletionHandler complete)
    {
        try {
            URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String urlString;
        try {
            // Search uses the key service base and getLocationsSig, which signs <key>:<ts> rather
            // than a path. The encoded input is placed in the query string.
            String encodedString = URLEncoder.encode(input, "UTF-8");
            urlString = apiUrl + sharedAccessKey
                    + "/reports/geocode/city.json?name=" + encodedString
                    + "&" + getLocationsSig();

            // Input that is only digits after encoding goes to the address lookup, anything else
            // to the city lookup. For example, 73072 becomes address.json?location=73072, while
            // New York encodes to New+York and goes to city.json?name=New+York.
            if (encodedString.matches("[0-9]+")) {
                urlString = apiUrl + sharedAccessKey
                        + "/reports/geocode/address.json?location=" + encodedString
                        + "&" + getLocationsSig();
            }
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        RequestTaskListener searchListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                Logger.eLog("RESP: ", result, getContext());
                if (result == null) {
                    complete.onFailure(new Exception("Search locations returned a null result"));
                    return;
                }

                JSONObject resultJson = null;

                try {
                    resultJson = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Search locations server result conversion to json generated an exception: " + e.getMessage()));
                    return;
                }

                // No evaluateKeys here, so a key error reply reaches the caller as ordinary JSON
                // and no keys are replaced.
                complete.onSuccess(resultJson);
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.GET, urlString, null, searchListener);
    }

    /**
     * Updates the location on the server.
     *
     * @param location  Location to update.
     * @param complete  <code>PostCompletionHandler</code> complete with server response.
     */
    public void updateLocation(final BSAlertsLocationModel location, final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to update location with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId
                    + "/locations/" + location.getUuid() + "?"
                    + getFullSig("subscriber/" + subscriptionId + "/locations/" + location.getUuid(), ""); // <signature>
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        HashMap<String, Object> postParams = locationHashMap(location);
        // The update body is the same place map as initLocation's, without the active field.
        postParams.remove("active");

        RequestTaskListener updateListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if(result == null) {
                    complete.onFailure(new Exception("Update location resulted in null from server."));
                    return;
                }

                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Update location resulted in json exception from server.", e));
                    return;
                }

               evaluateKeys(json, "update a location", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        updateLocation(location, complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.PUT, urlString, postParams, updateListener);
    }

    /**
     * Retrieves all of the locations from the server.
     *
     * @param complete  <code>PostCompletionHandler</code> completion handler.
     */
    public void retrieveLocations(final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to retrieve locations with server but to empty subscription id."));
            Logger.iLog("BSCombo!", "server API retrieveLocations failure. subscriptionID: " + subscriptionId, getContext());
            return;
        }

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "/locations?"
                    + getFullSig("subscriber/" + subscriptionId + "/locations", "");
            Logger.iLog("BSCombo!", "server API retrieveLocations url. secureAlertsURL: " + secureAlertsUrl + " sharedAccessKey: " +
                    sharedAccessKey + " subscriptionID: " + subscriptionId, getContext());
        } catch (Exception e) {
            Logger.iLog("BSCombo!", "server API retrieveLocations url failure.", getContext());
            complete.onFailure(e);
            return;
        }

        RequestTaskListener retListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if(result == null) {
                    Logger.iLog("BSCombo!", "server API onPostExecute failure. Result null", getContext());
                    complete.onFailure(new Exception("Retrieving Locations resulted in null from server."));
                    return;
                }

                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Retrieving Locations resulted in json exception from server."));
                    return;
                }

                evaluateKeys(json, "retrieve locations", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        retrieveLocations(complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.GET, urlString, null, retListener);
    }

    /**
     * Retrieves all of the alerts from the server.
     *
     * @param complete  <code>PostCompletionHandler</code> completion handler.
     */
    public void retrieveAlerts(final PostCompletionHandler complete)
    {
        if(subscriptionId == null || subscriptionId.isEmpty()) {
            complete.onFailure(new Exception("Failure to retrieve alerts with server but to empty subscription id."));
            return;
        }

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "/notices?"
                    + getFullSig("subscriber/" + this.subscriptionId + "/notices", "");
        } catch (Exception e) {
            complete.onFailure(e);
            return;
        }

        RequestTaskListener updateListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                if(result == null) {
                    complete.onFailure(new Exception("Retrieving Alerts resulted in null from server."));
                    return;
                }

                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete.onFailure(new Exception("Retrieving Alerts resulted in json exception from server."));
                    return;
                }

                evaluateKeys(json, "retrieve alerts", new EvaluateKeyCompletionHandler() {
                    @Override
                    public void noActionRequired(JSONObject json) {
                        complete.onSuccess(json);
                    }

                    @Override
                    public void actionWasRequired() {
                        retrieveAlerts(complete);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        complete.onFailure(error);
                    }
                });
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.GET, urlString, null, updateListener);
    }

    /**
     * Tests with the server that everything is OK.  If it's not, generate keys.
     *
     * @param postParams    Any params needed for the "ping".
     */
    public void ping(final HashMap<String, Object> postParams)
    {
        // Silent in every case: a missing subscription, a signing error or a null reply just
        // returns, with no callback.
        if(subscriptionId == null || subscriptionId.isEmpty())
            return;

        String urlString;
        try {
            urlString = secureAlertsUrl + sharedAccessKey
                    + "/subscriber/" + subscriptionId + "/ping?"
                    + getFullSig("subscriber/" + this.subscriptionId + "/ping", "");
        } catch (Exception e) {
            return;
        }

        RequestTaskListener regListener = new RequestTaskListener() {
            @Override
            public void requestCompleted(String result) {
                // A null result covers every transport failure that Volley reported without one of
                // the two key error codes.
                if(result == null)
                    return;

                JSONObject json = null;

                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only the purged-key case is handled here. A mismatch reply or an unparsed body
                // does nothing, and after new keys are in place the same params are pinged again.
                if (accessKeyPurged(json)) {
                    generateAndUpdateNewAccessKeys(new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            // Ping again with new credentials.
                            ServerApi.this.ping(postParams);
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            // Failures are ignored; the ping is not retried.
                        }
                    });
                }
            }
        };

        // Run the actual request with Volley.
        runRequest(RequestMethodType.POST, urlString, postParams, regListener);
    }

    /**
     * Snapshot of the persisted fields. It is built from a live ServerApi for saving or from
     * stored JSON for loading, and loadData copies it back.
     */
    public static class ServerApiData implements Serializable
    {
        private String deviceToken;
        private String subscriptionId;
        private String appKey;
        private String sharedSecret;
        private String sharedAccessKey;
        private String sharedAccessKeySecret;
        private String velocityPublicKey;
        private String velocityPrivateKey;
        private boolean alertsActive;
        private String languageCode;

        public ServerApiData(ServerApi manager)
        {
            Assert.assertTrue("ServerApiData initialized with a null manager.", manager != null);

            // Copies the fields directly, as held in memory when save runs.
            this.deviceToken = manager.deviceToken;
            this.subscriptionId = manager.subscriptionId;

            this.appKey = manager.appKey;
            this.sharedSecret = manager.sharedSecret;
            this.sharedAccessKey = manager.sharedAccessKey;
            this.sharedAccessKeySecret = manager.sharedAccessKeySecret;

            this.velocityPublicKey = manager.velocityPublicKey;
            this.velocityPrivateKey = manager.velocityPrivateKey;

            this.alertsActive = manager.alertsActive;
            this.languageCode = manager.languageCode;
        }

        public void loadData(ServerApi manager)
        {
            Assert.assertTrue("ServerApiData loading manager with a null manager.", manager != null);

            // The stored token is used only when the live object has none, so a token fetched
            // earlier in this process wins over the saved one.
            if (manager.deviceToken == null) {
                manager.deviceToken = this.deviceToken;
            }

            // Every other field is written unconditionally, so a null stored value clears the live
            // one.
            manager.alertsActive = this.alertsActive;
            manager.languageCode = this.languageCode;
            manager.setSubscriptionId(this.subscriptionId);
            manager.setAppKey(this.appKey);
            try {
                Logger.iLog(kLogTag, "ServerApi shared access key secret present: " + (sharedAccessKeySecret != null), ApplicationContextManager.getInstance().getAppContext());
                manager.setSharedSecret(this.sharedSecret);
                manager.setSharedAccessKey(this.sharedAccessKey);
                // The key is set before the secret so the Mac rebuilt by setSharedAccessKeySecret
                // lines up with it. A null secret leaves mac as it was, because the setter catches
                // initMac's exception itself.
                manager.setSharedAccessKeySecret(this.sharedAccessKeySecret);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Whichever of these two calls finds both halves set passes them to
                // SDKConfiguration.
                manager.setVelocityPublicKey(this.velocityPublicKey);
                manager.setVelocityPrivateKey(this.velocityPrivateKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ServerApiData(JsonObject json, JsonDeserializationContext context, ServerApi m)
        {
            Assert.assertTrue("NotificationManagerData initialized with a null json object.", json != null);
            Assert.assertTrue("NotificationManagerData initialized with a null context.", context != null);
            Assert.assertTrue("NotificationManagerData initialized with a null manager.", m != null);

            // Each field is read under its named key and, for the first six, under a single-letter
            // key when the named one is absent. The velocity keys and the language code are read
            // only under their named keys.
            final JsonElement deviceTokenJson = json.get("deviceToken");
            if(deviceTokenJson != null) {
                this.deviceToken = deviceTokenJson.getAsString();
            } else {
                final JsonElement devJson = json.get("b");
                if(devJson != null) {
                    this.deviceToken = devJson.getAsString();
                }
            }

            final JsonElement subscriptionJson = json.get("subscriptionId");
            if (subscriptionJson != null) {
                this.subscriptionId = subscriptionJson.getAsString();
            } else {
                final JsonElement subJson = json.get("c");
                if(subJson != null) {
                    this.subscriptionId = subJson.getAsString();
                }
            }

            final JsonElement appKeyJson = json.get("appKey");
            if (appKeyJson != null) {
                this.appKey = appKeyJson.getAsString();
            } else {
                final JsonElement appJson = json.get("d");
                if(appJson != null) {
                    this.appKey = appJson.getAsString();
                }
            }

            final JsonElement sharedSecretJson = json.get("sharedSecret");
            if (sharedSecretJson != null) {
                this.sharedSecret = sharedSecretJson.getAsString();
            } else {
                final JsonElement sharedSecret = json.get("e");
                if(sharedSecret != null) {
                    this.sharedSecret = sharedSecret.getAsString();
                }
            }

            final JsonElement sharedAccessKeyJson = json.get("sharedAccessKey");
            if (sharedAccessKeyJson != null) {
                this.sharedAccessKey = sharedAccessKeyJson.getAsString();
            } else {
                final JsonElement sharedAccess = json.get("f");
                if(sharedAccess != null) {
                    this.sharedAccessKey = sharedAccess.getAsString();
                }
            }

            final JsonElement sharedAccessKeySecretJson = json.get("sharedAccessKeySecret");
            if (sharedAccessKeySecretJson != null) {
                this.sharedAccessKeySecret = sharedAccessKeySecretJson.getAsString();
            }else {
                final JsonElement sharedAccKeySecret = json.get("g");
                if(sharedAccKeySecret != null) {
                    this.sharedAccessKeySecret = sharedAccKeySecret.getAsString();
                }
            }

            // No fallback key exists for these, so data stored without them leaves the velocity
            // pair null.
            final JsonElement velocityPublicKey = json.get("velocityPublicKey");
            if (velocityPublicKey != null) {
                this.velocityPublicKey = velocityPublicKey.getAsString();
            }

            final JsonElement velocityPrivateKey = json.get("velocityPrivateKey");
            if (velocityPrivateKey != null) {
                this.velocityPrivateKey = velocityPrivateKey.getAsString();
            }

            final JsonElement languageCode = json.get("languageCode");
            if (languageCode != null) {
                this.languageCode = languageCode.getAsString();
            }

            if (this.languageCode == null || this.languageCode.length() == 0) {
                this.languageCode = m.languageCode;
            }

            this.languageCode = Util.getLanguageCodeFromDevice();
            Logger.iLog("BSCombo! ServerApi", "Deserial language is: " + this.languageCode, ApplicationContextManager.getInstance().getAppContext());

            // The serializer writes alertsActive under loggedIn, so this read matches what save
            // produces, with i as the fallback.
            final JsonElement loggedInJson = json.get("loggedIn");
            if (loggedInJson != null) {
                alertsActive = loggedInJson.getAsBoolean();
            }else {
                final JsonElement loggedIn = json.get("i");
                if(loggedIn != null) {
                    alertsActive = loggedIn.getAsBoolean();
                }
            }
        }
    }

    public static class ServerApiDataSerializer implements JsonSerializer<ServerApiData>
    {
        @Override
        public JsonElement serialize(ServerApiData src, Type typeOfSrc, JsonSerializationContext context)
        {
            Assert.assertNotNull("ServerApiDataSerializer asked to serialize null data.", src);
            Assert.assertNotNull("ServerApiDataSerializer asked to serialize data with a null context.", context);

            // Writes only the named keys, which the JSON constructor reads first; a renamed
            // property must change in both places.
            JsonObject serverApi = new JsonObject();
            serverApi.addProperty("deviceToken", src.deviceToken);
            serverApi.addProperty("subscriptionId", src.subscriptionId);
            serverApi.addProperty("appKey", src.appKey);
            serverApi.addProperty("sharedSecret", src.sharedSecret);
            serverApi.addProperty("sharedAccessKey", src.sharedAccessKey);
            serverApi.addProperty("sharedAccessKeySecret", src.sharedAccessKeySecret);
            serverApi.addProperty("languageCode", src.languageCode);
            // alertsActive is stored under the name loggedIn.
            serverApi.addProperty("loggedIn", src.alertsActive);
            serverApi.addProperty("velocityPublicKey", src.velocityPublicKey);
            serverApi.addProperty("velocityPrivateKey", src.velocityPrivateKey);

            return serverApi;
        }
    }

    /**
     * An inner class, so it needs an enclosing ServerApi, which it uses for its context when
     * logging.
     */
    class ServerApiDataDeserializer implements JsonDeserializer<ServerApiData>
    {
        private final ServerApi manager;

        public ServerApiDataDeserializer(ServerApi m)
        {
            Logger.iLog("BSCombo!", "ServerApiDataDeserializer (ServerApi manager) = " + m, ServerApi.this.getContext() );

            Assert.assertNotNull("ServerApiDataDeserializer initialized with a null manager.", m);

            this.manager = m;

            Logger.iLog("BSCombo!", "this.manager = manager;", ServerApi.this.getContext() );
        }

        @Override
        public ServerApiData deserialize(
                JsonElement json, Type typeOfT, JsonDeserializationContext context
        ) throws JsonParseException
        {
            // The stored value must be a JSON object; any other JSON element makes this cast throw
            // ClassCastException.
            JsonObject jsonObject = (JsonObject) json;
            return new ServerApiData(jsonObject, context, this.manager);
        }
    }

    public HashMap<String, Object> locationHashMap(BSAlertsLocationModel location)
    {
        HashMap<String, Object> place = new HashMap<>();

        // Sent as the string "true", not as a JSON boolean.
        place.put("active", "true");

        /*
         * The server expects "mobile" as the label for the current location.
         */
        if(location.getNickName().equals("Current Location")) {
            place.put("label", "mobile");
        } else {
            place.put("label", location.getNickName());
        }

        // Tells the server that location_value holds GeoJSON.
        place.put("location_type", "geojson");

        // A GeoJSON Point with longitude first, as GeoJSON requires: longitude -97.5 and latitude
        // 35.4 give {"type": "Point","coordinates": [-97.5,35.4]}, stored as a string rather than
        // a nested object.
        String valueString = "{" +"\"type\": \"Point\"," + "\"coordinates\": [" + location.getCoordinate().longitude+ "," + location.getCoordinate().latitude + "]"+ "}";
        place.put("location_value", valueString);

        return place;
    }

    /**
     * Runs a request with Volley.
     *
     * @param kind      Type of request to run.
     * @param url       URL String to use.
     * @param params    HashMap with params for the request body.
     * @param listener  RequestTaskListener completion.
     */
    private void runRequest(final RequestMethodType kind,
                            String url,
                            final HashMap<String, Object> params,
                            final RequestTaskListener listener)
    {
        // POST is the fallback when no case matches, and each enum value has its own case.
        int method = Request.Method.POST;
        switch (kind) {
            case POST:
                method = Request.Method.POST;
                break;

            case PUT:
                method = Request.Method.PUT;
                break;

            case DELETE:
                method = Request.Method.DELETE;
                break;

            case GET:
                method = Request.Method.GET;
                break;

            default:
                break;
        }

        StringRequest postRequest = new StringRequest(method, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Each success body goes to the listener exactly as received; a null listener
                // drops the response.
                if (listener != null)
                {
                    listener.requestCompleted(response);
                }
            }
        },
        new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if (listener == null)
                {
                    return;
                }
                // Status 0 stands for errors with no HTTP response, such as timeouts or failed
                // connections, so they always reach the listener as null.
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;

                // Volley reports non-2xx statuses, timeouts and failed connections as errors. A
                // status equal to one of the two key error constants becomes a synthetic body
                // {"error_code":<code>}, so evaluateKeys handles it as it would a server body. Any
                // other error reaches the listener as a null result, which it reports as a failure.
                if (code == kINVALID_ACCESS_KEY_ERROR_CODE || code == MISMATCH_ACCESS_KEY_ERROR_CODE)
                {
                    String json = "{\"error_code\":" + code + "}";
                    listener.requestCompleted(json);
                }
                else
                {
                    listener.requestCompleted(null);
                }
            }
        }
        )
        {

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // A request with null params sends an empty body.
                byte[] body = new byte[0];
                try
                {
                    if(params != null) {
                        // The map is wrapped in an org.json JSONObject, so nested maps and lists
                        // become JSON objects and arrays before JsonConversion turns the result
                        // into text.
                        String jsonString = JsonConversion.jsonObjectToString(new JSONObject(params));
                        // An IOException here is only logged, and the request goes out with
                        // whatever body was set, which is the empty array if encoding failed.
                        body = jsonString.getBytes("UTF8");
                    }
                }
                catch (IOException uee)
                {
                    VolleyLog.e("IOException @ " + getClass().getSimpleName());
                }

                return body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                // Every request is labelled JSON, including GET and DELETE requests that carry no
                // body.
                headers.put("Content-type", "application/json");

                return headers;
            }
        };

        // All requests share this tag, so a cancelAll call on the queue with this tag would cancel
        // every request this class has queued.
        postRequest.setTag("BSForecast_ServerAPI_Request");

        requestQueue.add(postRequest);
    }

    private String getLocationsSig() throws IllegalStateException {
        // get the timestamp for signing and requests
        long epoch = (new Date().getTime()) / 1000;

        // Whole seconds: a clock of 1234567 ms gives epoch 1234. With key K, the text signed is
        // K:1234, and the result is ts=1234&sig=<base64 of the HMAC>.
        String input = String.format(Locale.US, "%1$s:%2$s", sharedAccessKey, epoch);
        String sigString = Util.base64encode(mac.doFinal(input.getBytes()), true);
        return String.format(Locale.US,"ts=%1$d&sig=%2$s", epoch, sigString);
    }

    private String getFullSig(String append, String parameters, String key, Mac macLocal) throws IllegalStateException {
        // get the timestamp for signing and requests
        long epoch = (new Date().getTime()) / 1000;

        String input;
        // %4$s is not used in this form, and String.format ignores the extra argument, so an empty
        // parameter string adds nothing to the signed text.
        String baseString = "%1$s\n/v2/%2$s/%3$s\nts=%5$d";

        // With parameters, they go before the timestamp: append subscriber/s1, parameters a=1 and
        // epoch 1234 give GET\n/v2/<key>/subscriber/s1\na=1&ts=1234, and empty parameters give
        // GET\n/v2/<key>/subscriber/s1\nts=1234.
        if (!parameters.isEmpty()) {
            baseString = "%1$s\n/v2/%2$s/%3$s\n%4$s&ts=%5$d";
        }

        // The method slot is always GET, whatever verb runRequest later uses, and the server
        // checks the signature against this same text.
        input = String.format(Locale.US, baseString, "GET", key, append, parameters, epoch);

        byte[] x = macLocal.doFinal(input.getBytes());

        String sigString = Util.base64encode(x, true);
        return String.format(Locale.US,"ts=%1$d&sig=%2$s", epoch, sigString);
    }

    private String getFullSig(String append, String parameters) throws IllegalStateException {
        // get the timestamp for signing and requests
        long epoch = (new Date().getTime()) / 1000;

        String input;
        String baseString = "%1$s\n/v2/%2$s/%3$s\nts=%5$d";

        if (!parameters.isEmpty()) {
            baseString = "%1$s\n/v2/%2$s/%3$s\n%4$s&ts=%5$d";
        }

        input = String.format(Locale.US, baseString, "GET", sharedAccessKey, append, parameters, epoch);
        String sigString = Util.base64encode(mac.doFinal(input.getBytes()), true);

        return String.format(Locale.US,"ts=%1$d&sig=%2$s", epoch, sigString);
    }

    private Mac initMac(String key) throws Exception
    {
        // getBytes uses the platform's default charset, and a null key throws NullPointerException
        // here, which each caller catches.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");

        mac.init(keySpec);
        return mac;
    }

    public interface EvaluateKeyCompletionHandler
    {
        /**
         * Tells the caller that keys were replaced or the subscriber was registered again, so it
         * should rerun its whole request; the other two methods deliver either the reply to use or
         * the error that ended the attempt.
         */
        void actionWasRequired();

        void noActionRequired(JSONObject json);

        void onFailure(Throwable error);
    }
}
