/*
 * Hands out one instance of each settings reader and caches it through a weak reference. A getter
 * reuses the cached instance while something else still holds it. It builds a fresh one from the
 * supplied context when the instance has been collected or was never made. The constructor calls
 * SdkInitializer.initialize before any getter can run.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import com.garrotor.advert.c.SdkInitializer;

/**
 * Base version of {@link SettingsHolder}.
 */
abstract class SettingsHolderBase implements SettingsHolder {

    /**
     * Each reference field is written only by its own getter and only with an instance of its own
     * type, which keeps the casts in the getters valid.
     */
    private WeakReference<BaseSettings<?>> configRef;

    private WeakReference<BaseSettings<?>> deviceRef;

    private WeakReference<BaseSettings<?>> locationRef;

    private WeakReference<BaseSettings<?>> supportRef;

    private WeakReference<BaseSettings<?>> advertRef;

    private WeakReference<BaseSettings<?>> sessionRef;

    private WeakReference<BaseSettings<?>> apiRef;

    private WeakReference<BaseSettings<?>> adminRef;

    private WeakReference<BaseSettings<?>> demographicsRef;

    /**
     * All these references start null, so the first call to each getter always builds its
     * instance.
     */
    private WeakReference<BaseSettings<?>> splashRef;

    @SuppressWarnings("WeakerAccess")
    public SettingsHolderBase(@NonNull Context context) {
        // Called from the constructor, so it runs before this holder creates any settings
        // instance.
        SdkInitializer.initialize(context);
    }

    /**
     * Returns null both when the field is unset and when the referent has been collected. If the
     * referent is collected between the two get() calls the result is also null, and the getters
     * treat that as a miss.
     */
    private BaseSettings<?> getCached(WeakReference<BaseSettings<?>> reference) {
        if (reference == null || reference.get() == null) {
            return null;
        } else {
            return reference.get();
        }
    }

    /**
     * @return an {@link AdvertSettings} instance
     */
    @Override
    public AdvertSettings getAdvertSettings(@NonNull Context context) {
        // On a hit the context argument is not used, and the cached instance keeps the context it
        // was created with.
        AdvertSettings instance = (AdvertSettings) getCached(advertRef);
        if (instance == null) {
            // A new instance replaces the reference, so only the most recent instance is cached.
            instance = new AdvertSettings(context);
            advertRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return an {@link SessionSettings} instance
     */
    @Override
    public SessionSettings getSessionSettings(@NonNull Context context) {
        SessionSettings instance = (SessionSettings) getCached(sessionRef);
        if (instance == null) {
            instance = new SessionSettings(context);
            sessionRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return an {@link SupportSettings} instance
     */
    @Override
    public SupportSettings getSupportSettings(@NonNull Context context) {
        SupportSettings instance = (SupportSettings) getCached(supportRef);
        if (instance == null) {
            instance = new SupportSettings(context);
            supportRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link ConfigSettings}
     */
    @Override
    public ConfigSettings getConfigSettings(@NonNull Context context) {
        // Two callers get the same ConfigSettings only while one of them still holds it; after it
        // is collected, the next call builds a separate instance.
        ConfigSettings instance = (ConfigSettings) getCached(configRef);
        if (instance == null) {
            instance = new ConfigSettings(context);
            configRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link LocationSettings}
     */
    @Override
    public LocationSettings getLocationSettings(@NonNull Context context) {
        LocationSettings instance = (LocationSettings) getCached(locationRef);
        if (instance == null) {
            instance = new LocationSettings(context);
            locationRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link DeviceSettings}
     */
    @Override
    public DeviceSettings getDeviceSettings(@NonNull Context context) {
        DeviceSettings instance = (DeviceSettings) getCached(deviceRef);
        if (instance == null) {
            instance = new DeviceSettings(context);
            deviceRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link ApiSettings}
     */
    @Override
    public ApiSettings getApiSettings(@NonNull Context context) {
        ApiSettings instance = (ApiSettings) getCached(apiRef);
        if (instance == null) {
            instance = new ApiSettings(context);
            apiRef = new WeakReference<>(instance);
        }
        return instance;
    }


    /**
     * @return instance of {@link AdminSettings}
     */
    @Override
    public AdminSettings getAdminSettings(@NonNull Context context) {
        AdminSettings instance = (AdminSettings) getCached(adminRef);
        if (instance == null) {
            instance = new AdminSettings(context);
            adminRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link DemographicsSettings}
     */
    @Override
    public DemographicsSettings getDemographicsSettings(@NonNull Context context) {
        DemographicsSettings instance = (DemographicsSettings) getCached(demographicsRef);
        if (instance == null) {
            instance = new DemographicsSettings(context);
            demographicsRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link SplashAdSettings}
     */
    @Override
    public SplashAdSettings getSplashSettings(@NonNull Context context) {
        // Splash settings follow the same cache-or-create pattern, and keeping the returned
        // instance referenced is what lets later calls reuse it.
        SplashAdSettings instance = (SplashAdSettings) getCached(splashRef);
        if (instance == null) {
            instance = new SplashAdSettings(context);
            splashRef = new WeakReference<>(instance);
        }
        return instance;
    }
}
