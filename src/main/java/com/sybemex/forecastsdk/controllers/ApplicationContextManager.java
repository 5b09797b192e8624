package com.sybemex.forecastsdk.controllers;

import android.content.Context;

/** Holds the application Context for the SDK's parts that have none of their own. */
public class ApplicationContextManager {

    private static final ApplicationContextManager INSTANCE = new ApplicationContextManager();

    private Context appContext;

    public static ApplicationContextManager getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
