/*
 * Gives BaseSettings the name, key string and AnalyticsEditor type that the analytics settings are
 * read with.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * SDK module to read the analytics settings.
 */
public final class AnalyticsSettings extends BaseSettings<AnalyticsEditor> {

    /**
     * Package-private, so only classes of this package can create one.
     */
    AnalyticsSettings(@NonNull Context context) {
        super(context, AnalyticsEditor.class);
    }

    @Override
    String getSettingsName() {
        return "Analytics";
    }

    @Override
    String getEncryptionKey() {
        return "rlobjdk869";
    }
}
