// Stand-in for the app's comScore wrapper: the comScore SDK is not served, so nothing is measured.
package com.calvabex.analytics;

import android.content.Context;

public class ComScoreAnalytics {

    public static void initComScore(Context context) {
    }

    public static void onLogEvent(String name, String value) {
    }
}
