package com.calvabex.analytics;

import com.calvabex.utils.MFApp;

/** The app's analytics facade: events go to every analytics service the app uses. */
public class Analytics {

    public static void logEvent(String category, String action, String label) {
        // Google Analytics tracks once the configuration has given its tracking id.
        WhizGoogleAnalytics.startTracking(MFApp.getMFAppContext());
        WhizGoogleAnalytics.logEvent(category, action, label);
        ComScoreAnalytics.onLogEvent(category, action);
    }
}
