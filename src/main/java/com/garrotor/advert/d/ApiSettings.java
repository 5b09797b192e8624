package com.garrotor.advert.d;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * SDK module to record and retrieve settings received by the API.
 */
public final class ApiSettings extends BaseSettings<ApiEditor> {

    ApiSettings(@NonNull Context context) {
        super(context, ApiEditor.class);
    }

    /**
     * @return the Google Advertising Id
     */
    @Nullable
    public String getGaid() {
        // This returns null only if the key was never written. After resetDefaults it returns "".
        return get("g_id", null, true);
    }

    /**
     * @return Whether limit ad tracking is enabled or not.
     */
    public boolean isLimitAdTracking() {
        return get("g_isLAT", false, true);
    }

    /**
     * @return the stored ad notifications, empty if none are stored
     */
    public String getNotifications() {
        // hasNotifications is the way to tell a stored empty value apart from a missing one.
        return get("ad_notifications", "", true);
    }

    /**
     * @return whether notifications are currently stored
     */
    public boolean hasNotifications() {
        // This checks only whether the key is present. A stored empty string still counts as true.
        return contains("ad_notifications");
    }

    @Override
    String getSettingsName() {
        return "verveapi";
    }

    @Override
    String getEncryptionKey() {
        // Values were stored encrypted with this key, so changing it orphans them.
        return "hjsdgfhjk89";
    }
}
