package com.sybemex.forecastsdk.controllers;

import org.json.JSONObject;

/** Request bodies as JSON text, without org.json's escaping of '/'. */
public class JsonConversion {

    public static String jsonObjectToString(JSONObject json) {
        return json.toString().replace("\\/", "/");
    }
}
