package com.calvabex.analytics;

/** The app's analytics facade: events go to every analytics service the app uses. */
public class Analytics {

    public static void logEvent(String category, String action, String label) {
        WhizGoogleAnalytics.logEvent(category, action, label);
        ComScoreAnalytics.onLogEvent(category, action);
    }
}
