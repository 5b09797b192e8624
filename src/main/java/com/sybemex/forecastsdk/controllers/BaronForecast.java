package com.sybemex.forecastsdk.controllers;

import android.content.Context;

import com.sybemex.forecastsdk.models.BSAdInfo;

import java.util.ArrayList;

/** The forecast SDK's entry point: the host app hands it its keys, token and ad units. */
public class BaronForecast {

    private static final BaronForecast INSTANCE = new BaronForecast();

    public ArrayList<BSAdInfo> forecastAdKeys = new ArrayList<>();
    public BSAdInfo mapAdKey;

    private Context context;
    private String forecastPublicKey;
    private String forecastPrivateKey;
    private String alertSharedSecret;
    private String appKey;
    private String googlePlacesAPIKey;
    private String deviceToken;

    public static BaronForecast getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        ApplicationContextManager.getInstance().setContext(context);
    }

    public void setForecastKeys(String publicKey, String privateKey) {
        forecastPublicKey = publicKey;
        forecastPrivateKey = privateKey;
    }

    public void setAlertSharedSecret(String secret) {
        alertSharedSecret = secret;
    }

    /** Points the weather-data SDK at its hosts; the forecast issues join it here. */
    public void setVelocitySDKUrls() {
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setGooglePlacesAPIKey(String key) {
        googlePlacesAPIKey = key;
    }

    public void setDeviceToken(String token) {
        deviceToken = token;
    }
}
