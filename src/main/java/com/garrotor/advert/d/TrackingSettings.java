/*
 * Gives BaseSettings the name, key string and TrackingEditor type that the tracking settings are
 * read with.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * SDK module to read the tracking settings.
 */
public final class TrackingSettings extends BaseSettings<TrackingEditor> {

    /**
     * Package-private, so only classes of this package can create one.
     */
    TrackingSettings(@NonNull Context context) {
        super(context, TrackingEditor.class);
    }

    @Override
    String getSettingsName() {
        return "Tracking";
    }

    @Override
    String getEncryptionKey() {
        return "kuttwdm206";
    }
}
