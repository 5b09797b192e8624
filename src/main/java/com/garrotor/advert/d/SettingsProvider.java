/*
 * Extends the holder with three more settings readers, for consent, tracking and analytics. Each
 * is cached through a weak reference and rebuilt from the given context once it has been
 * collected.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * Provides Settings instances, reusing them while they are still referenced.
 */
public final class SettingsProvider extends SettingsHolderBase implements SettingsProviderApi {

    /**
     * Each reference holds only its own settings type, so the casts in the getters below hold.
     */
    private WeakReference<BaseSettings<?>> consentRef;
    private WeakReference<BaseSettings<?>> trackingRef;
    private WeakReference<BaseSettings<?>> analyticsRef;

    public SettingsProvider(@NonNull Context context) {
        super(context);
    }

    /**
     * This class keeps its own copy of the lookup because the parent's getCached is private; it
     * returns null when the reference is unset or has been cleared.
     */
    private BaseSettings<?> getCached(WeakReference<BaseSettings<?>> reference) {
        if (reference == null || reference.get() == null) {
            return null;
        } else {
            return reference.get();
        }
    }

    /**
     * @return instance of {@link ConsentSettings}
     */
    @Override
    public ConsentSettings getConsentSettings(@NonNull Context context) {
        ConsentSettings instance = (ConsentSettings) getCached(consentRef);
        if (instance == null) {
            instance = new ConsentSettings(context);
            consentRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link TrackingSettings}
     */
    @Override
    public TrackingSettings getTrackingSettings(Context context) {
        // Unlike the other getters, this context is not marked @NonNull, but it is only used when
        // a new instance is built.
        TrackingSettings instance = (TrackingSettings) getCached(trackingRef);
        if (instance == null) {
            instance = new TrackingSettings(context);
            trackingRef = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * @return instance of {@link AnalyticsSettings}
     */
    @Override
    public AnalyticsSettings getAnalyticsSettings(@NonNull Context context) {
        AnalyticsSettings instance = (AnalyticsSettings) getCached(analyticsRef);
        if (instance == null) {
            instance = new AnalyticsSettings(context);
            analyticsRef = new WeakReference<>(instance);
        }
        return instance;
    }
}
