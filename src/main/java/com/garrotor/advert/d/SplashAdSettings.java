package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Saves or obtain settings pertaining to the splash ad
 */
public final class SplashAdSettings extends BaseSettings<SplashAdEditor> {

    SplashAdSettings(@NonNull Context context) {
        super(context, SplashAdEditor.class);
    }

    /**
     * @return the time the last splash ad was shown
     */
    public long getLastSplashAd() {
        // 0 means no splash ad has been recorded.
        return get("splashad_last", 0L, true);
    }

    @Override
    String getSettingsName() {
        return "SplashAd";
    }

    @Override
    String getEncryptionKey() {
        // Changing this key makes the stored values unreadable.
        return "yuiweggfasdf";
    }
}
