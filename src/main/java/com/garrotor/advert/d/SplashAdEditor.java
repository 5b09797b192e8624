package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Saves or edits settings pertaining to the splash ad for writing
 */
public class SplashAdEditor extends BaseEditor implements SplashAdWriter {

    SplashAdEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }

    /**
     * Sets the last time a splash ad was shown
     */
    public SplashAdEditor setLastSplashAd(final long lastOccurrence) {
        // Stored encrypted. getLastSplashAd returns 0 when no splash ad has been recorded.
        put("splashad_last", lastOccurrence, true);
        return this;
    }

    /**
     * Stores whether the activity was paused for a splash ad.
     */
    public SplashAdEditor setPausedForSplashAd(boolean pausedForSplashAd) {
        // SplashAdSettings has no reader for this key.
        put("SplashAdActivity.PausedForSplashAd", pausedForSplashAd, true);
        return this;
    }
}
