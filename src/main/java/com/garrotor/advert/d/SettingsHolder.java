/*
 * Declares a getter for each of ten settings modules, each given a Context; SettingsProviderApi
 * extends it with consent, tracking and analytics getters.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Hands out the SDK's settings objects.
 */
public interface SettingsHolder {

    /**
     * AdvertSettings, like LocationSettings and DeviceSettings, supplies its own settings name and
     * encryption key.
     */
    AdvertSettings getAdvertSettings(@NonNull Context context);

    SessionSettings getSessionSettings(@NonNull Context context);

    SupportSettings getSupportSettings(@NonNull Context context);

    ConfigSettings getConfigSettings(@NonNull Context context);

    LocationSettings getLocationSettings(@NonNull Context context);

    DeviceSettings getDeviceSettings(@NonNull Context context);

    ApiSettings getApiSettings(@NonNull Context context);

    AdminSettings getAdminSettings(@NonNull Context context);

    DemographicsSettings getDemographicsSettings(@NonNull Context context);

    SplashAdSettings getSplashSettings(@NonNull Context context);
}
