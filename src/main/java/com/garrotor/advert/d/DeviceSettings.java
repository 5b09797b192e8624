/*
 * Gives BaseSettings the name, key string and DeviceEditor type that the device settings are read
 * with.
 */
package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * SDK module to read the device settings.
 */
public final class DeviceSettings extends BaseSettings<DeviceEditor> {

    /**
     * Package-private, so only classes of this package can create one.
     */
    DeviceSettings(@NonNull Context context) {
        super(context, DeviceEditor.class);
    }

    @Override
    String getSettingsName() {
        return "Device";
    }

    @Override
    String getEncryptionKey() {
        return "ooyfkxk627";
    }
}
