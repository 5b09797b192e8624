/*
 * Gives BaseSettings the name, key string and ConsentEditor type that the user consent settings
 * are read with.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * SDK module to read the user consent settings.
 */
public final class ConsentSettings extends BaseSettings<ConsentEditor> {

    ConsentSettings(@NonNull Context context) {
        super(context, ConsentEditor.class);
    }

    @Override
    String getSettingsName() {
        return "Consent";
    }

    /**
     * Each settings class of this package returns a different string here.
     */
    @Override
    String getEncryptionKey() {
        return "idszqtu377";
    }
}
