/*
 * Gives BaseSettings the name, key string and AdvertEditor type that the advert settings are read
 * with.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * SDK module to read the advert settings.
 */
public final class AdvertSettings extends BaseSettings<AdvertEditor> {

    /**
     * Package-private, so only classes of this package can create one.
     */
    AdvertSettings(@NonNull Context context) {
        super(context, AdvertEditor.class);
    }

    @Override
    String getSettingsName() {
        return "Advert";
    }

    @Override
    String getEncryptionKey() {
        return "akqrvdv109";
    }
}
