/*
 * Configures and opens the Baron forecast SDK. setBaronInstance initializes the BaronForecast
 * singleton, then sets its keys, shared secret, SDK URLs and app key from string resources and the
 * Google Places key from manifest metadata; MFApp calls it from a background thread. launchBaron
 * chooses one of three SDK screens by BaronType, storing ad slot info on the singleton for
 * forecast and radar before starting the activity, and then sets the leaveCalled flags of both
 * activity base classes.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.sybemex.forecastsdk.ui.forecast.BSForecastActivity;
import com.sybemex.forecastsdk.ui.maps.BSMapActivity;
import com.calvabex.activity.MFActivity;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.mflib_common.R;

import java.util.ArrayList;

public class SybeMexHelper {

    public static void setBaronInstance(Context mContext) {
        // Initialization comes before the setters that follow, which all act on the same
        // singleton.
        BaronForecast.getInstance().initialize(mContext);

        BaronForecast.getInstance().setForecastKeys(mContext.getResources().getString(R.string.forecast_public_key), mContext.getResources().getString(R.string.forecast_private_key));

        BaronForecast.getInstance().setAlertSharedSecret(mContext.getResources().getString(R.string.alert_shared_secret_key));

        BaronForecast.getInstance().setVelocitySDKUrls();
        BaronForecast.getInstance().setAppKey(mContext.getResources().getString(R.string.app_key));
        setGooglePlacesKey(mContext);
    }

    private static void setGooglePlacesKey(Context mContext) {
        try {
            // Reads the application's manifest meta-data; if there is none, the bundle is null and
            // the resulting exception is caught, so the Places key is simply not set.
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String googlePlacesKey = bundle.getString("com.google.android.geo.API_KEY");
            BaronForecast.getInstance().setGooglePlacesAPIKey(googlePlacesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BaronType values other than the three handled here start nothing and leave the flags
     * unchanged.
     */
    public static void launchBaron(Context context, Utils.BaronType baronType, String forecastAdKey, String mapsAdKey) {
        if (baronType == Utils.BaronType.FORECAST) {
            // The forecast screen receives four banner slots, all sharing the same ad key.
            ArrayList<BSAdInfo> forecastAds = new ArrayList<>();
            forecastAds.add(new BSAdInfo(forecastAdKey, "banner"));
            forecastAds.add(new BSAdInfo(forecastAdKey, "banner"));
            forecastAds.add(new BSAdInfo(forecastAdKey, "banner"));
            forecastAds.add(new BSAdInfo(forecastAdKey, "banner"));
            BaronForecast.getInstance().forecastAdKeys = forecastAds;

            Intent forecastIntent = new Intent(context, BSForecastActivity.class);
            // The module type extra asks the forecast activity for its BOTH mode.
            forecastIntent.putExtra("moduleType", BSForecastActivity.AllowedModuleType.BOTH);
            context.startActivity(forecastIntent);

            // Both flags are set after the SDK activity has been started, in each of the three
            // branches.
            MFFragmentActivity.leaveCalled = true;
            MFActivity.leaveCalled = true;
        } else if (baronType == Utils.BaronType.ALERTS) {
            context.startActivity(new Intent(context, BSAlertsInboxActivity.class));
            MFFragmentActivity.leaveCalled = true;
            MFActivity.leaveCalled = true;
        } else if (baronType == Utils.BaronType.RADAR) {
            // The radar map uses a single banner slot rather than a list.
            BaronForecast.getInstance().mapAdKey = new BSAdInfo(mapsAdKey, "banner");
            context.startActivity(new Intent(context, BSMapActivity.class));
            MFFragmentActivity.leaveCalled = true;
            MFActivity.leaveCalled = true;
        }
    }
}
