package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The settings objects for consent, tracking and analytics, on top of those of
 * {@link SettingsHolder}.
 */
public interface SettingsProviderApi extends SettingsHolder {

    ConsentSettings getConsentSettings(@NonNull Context context);

    TrackingSettings getTrackingSettings(@NonNull Context context);

    AnalyticsSettings getAnalyticsSettings(@NonNull Context context);
}
