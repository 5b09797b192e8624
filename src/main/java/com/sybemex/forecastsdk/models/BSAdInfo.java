package com.sybemex.forecastsdk.models;

/** An ad slot: the ad network's unit key and the slot's size ("banner" or "square"). */
public class BSAdInfo {

    private final String adNetworkKey;
    private final String adSize;

    public BSAdInfo(String adNetworkKey, String adSize) {
        this.adNetworkKey = adNetworkKey;
        this.adSize = adSize;
    }

    public String getAdNetworkKey() {
        return adNetworkKey;
    }

    public String getAdSizeAsString() {
        return adSize;
    }
}
