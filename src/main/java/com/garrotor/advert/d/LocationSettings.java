/*
 * Gives BaseSettings the name, key string and LocationEditor type that the location settings are
 * read with.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * SDK module to read the location settings.
 */
public final class LocationSettings extends BaseSettings<LocationEditor> {

    LocationSettings(@NonNull Context context) {
        super(context, LocationEditor.class);
    }

    @Override
    String getSettingsName() {
        return "Location";
    }

    /**
     * Each settings class of this package returns a different string here.
     */
    @Override
    String getEncryptionKey() {
        return "mexhrup357";
    }
}
