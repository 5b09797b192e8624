/*
 * Writes the advertising ID, the limit-ad-tracking flag and the ad notifications as encrypted
 * values through the delegate, and the changes persist only after commit or apply.
 */
package com.garrotor.advert.d;

import androidx.annotation.NonNull;

/**
 * Wrapper for commits and applies during modification to api settings
 */
public class ApiEditor extends BaseEditor implements ApiWriter {

    ApiEditor(@NonNull SettingsEditor delegateEditor) {
        super(delegateEditor);
    }

    public ApiEditor setGaid(String gaid) {
        put("g_id", gaid, true);
        return this;
    }

    public ApiEditor setLimitAdTracking(boolean isLat) {
        put("g_isLAT", isLat, true);
        return this;
    }

    public ApiEditor setNotifications(String notifications) {
        put("ad_notifications", notifications, true);
        return this;
    }

    /**
     * This overrides BaseEditor.reset, so the delegate is neither cleared nor committed, and only
     * the defaults below are queued.
     */
    @Override
    public SettingsEditor reset() {
        return resetDefaults();
    }

    /**
     * Overwrites the ID with an empty string and the flag with false, while the notifications keep
     * whatever value is stored.
     */
    public ApiEditor resetDefaults() {
        setGaid("");
        setLimitAdTracking(false);
        return this;
    }
}
