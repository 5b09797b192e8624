package com.calvabex.analytics;

import com.calvabex.utils.MFApp;

/**
 * The app's analytics facade: events go to comScore. Its callers send their Google Analytics hits
 * themselves (WhizGoogleAnalytics), so it only starts the tracking for them.
 */
public class Analytics {

    public static void logEvent(String category, String action, String label) {
        // Google Analytics tracks once the configuration has given its tracking id.
        WhizGoogleAnalytics.startTracking(MFApp.getMFAppContext());
        ComScoreAnalytics.onLogEvent(category, action);
    }

    /** A photo, video or audio item seen or played: the event goes out under its media type. */
    public static void logMediaEvent(String mediaType, String sectionLabel, String uri, String title, String contentType, String action) {
        logEvent(mediaType + " Interactions", action + " " + contentType, sectionLabel + ": " + title + " " + uri);
    }
}
