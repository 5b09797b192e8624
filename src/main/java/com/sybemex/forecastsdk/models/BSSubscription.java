package com.sybemex.forecastsdk.models;

/** One alert type of the service's catalogue, and whether a location subscribes to it. */
public class BSSubscription {

    public final String code;
    public final String name;
    public final String category;
    public boolean subscribed;

    public BSSubscription(String code, String name, String category, boolean subscribed) {
        this.code = code;
        this.name = name;
        this.category = category;
        this.subscribed = subscribed;
    }
}
