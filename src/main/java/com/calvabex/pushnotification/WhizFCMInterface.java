package com.calvabex.pushnotification;

import android.content.Context;

/** The user's push on/off switch; push is on until the user turns it off. */
public class WhizFCMInterface {

    private static final String PREFS = "WHIZ_USER_PREFS";
    private static final String KEY_PUSH_ENABLED = "PUSH_ENABLED";

    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }
}
