/*
 * Sends Google Analytics hits (screen views, events and social shares) through a primary tracker
 * and, when configured, a second rollup tracker that receives the same hit map. startTracking
 * creates the trackers once, from either a built-in tracking id or ids stored in app preferences.
 * Until it succeeds, each logging method writes a log line and returns. Every hit carries
 * logged-in and subscriber flags at fixed dimension indices 2 and 3. Category, search term and
 * story URL dimensions use indices read from resources by initCustomDimensions, which needs to run
 * before those values are logged.
 */
package com.calvabex.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvabex.loginmanager.LoginManager;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.ConfigPrefs;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class WhizGoogleAnalytics {
    private static final String LOG_TAG = "WhizGAV";
    /**
     * Null until startTracking finds a usable id; each public logger checks it before building a
     * hit.
     */
    private static Tracker mTracker;
    private static Tracker mRollupTracker;
    /**
     * Resource-configured dimension indices; they stay 0 until initCustomDimensions runs.
     */
    private static int CATEGORY;
    private static int SEARCH_TERM;
    private static int STORY_URL;

    /**
     * Fixed indices, unlike the resource-driven ones above.
     */
    private static final int LOGGED_IN = 2;
    private static final int SUBSCRIBER_STATUS = 3;

    public static void initCustomDimensions(Context c) {
        // Initialize the "visible" ga custom dimension indices built into the app configuration
        CATEGORY = c.getResources().getInteger(R.integer.gaCategory);
        STORY_URL = c.getResources().getInteger(R.integer.gaStoryUrl);
        SEARCH_TERM = c.getResources().getInteger(R.integer.gaSearchTerm);
	}

	static void startTracking(Context ctx) {
		// Once a tracker exists, further calls do nothing. If no usable id was found, mTracker
		// stays null and a later call tries again.
		if (mTracker != null) return;
		Log.i(LOG_TAG, "startTracking: "+ctx.getPackageName());

        String analyticsId = null;
        String rollupAnalyticsId = null;
        boolean useHardcodedId = ctx.getResources().getBoolean(R.bool.usehardcodedgaid);

        // The built-in id path sets no rollup id, so only the prefs path can add the secondary
        // tracker.
        if (useHardcodedId) {
            analyticsId = ctx.getString(R.string.ga_trackingId);
        } else {
            // We look up the analytics id from the prefs.
            ConfigPrefs.AppPrefs prefs = new ConfigPrefs.AppPrefs(ctx);
            analyticsId = prefs.getGoogleAnalyticsKey();
            rollupAnalyticsId = prefs.getGoogleAnalyticsKeyRollup();
        }

		// Rejects null, empty and the literal text "null" in any letter case.
		if (analyticsId != null && analyticsId.length()>0 && !analyticsId.equalsIgnoreCase("null")) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
            mTracker = analytics.newTracker(analyticsId);

            if( !StringUtils.isEmpty(rollupAnalyticsId) ) {
                mRollupTracker = analytics.newTracker(rollupAnalyticsId);
            }
        }
	}

    private static String isLoggedIn() {
	    // A non-empty user name gives "True"; a null or empty one gives "False".
	    return (!TextUtils.isEmpty(LoginManager.getLoggedInUserName())) ? "True" : "False";
    }

    private static String isSubscriber() {
	    return (AnalyticsData.isSubscriber()) ? "True" : "False";
    }

    private static void send(Map<String,String> map) {
        for(Map.Entry<String,String> e : map.entrySet())
            Log.i(LOG_TAG, "Key: \""+e.getKey()+"\" Value: \""+e.getValue()+"\"");

        // Dereferenced without a null check, so every caller tests mTracker before calling send.
        mTracker.send(map);

        // If a secondary tracker has been setup, send values there as well
        if( mRollupTracker != null ) {
            // The same map object goes to both trackers.
            mRollupTracker.send(map);
        }
    }

    public static void logScreenView(final String name, String category, String searchTerm, String storyUrl) {
        Log.i(LOG_TAG, "logPageView('"+name+"')");
        if (mTracker == null) return;

        // The screen name is set on the tracker itself, so it also applies to later hits from it,
        // not only this screen view.
        mTracker.setScreenName(name);
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

        // Null dimensions are skipped, leaving those indices unset on this hit.
        if (category != null) builder.setCustomDimension(CATEGORY, category);
        if (searchTerm != null) builder.setCustomDimension(SEARCH_TERM, searchTerm);
        if (storyUrl != null) builder.setCustomDimension(STORY_URL, storyUrl);
        builder.setCustomDimension(LOGGED_IN, isLoggedIn());
        builder.setCustomDimension(SUBSCRIBER_STATUS, isSubscriber());
        send(builder.build());

    }

	public static void logEvent(String category, String action, String label) {
        Log.i(LOG_TAG, "logEvent('"+category+"', '"+action+"', '"+label+"')");
        if (mTracker == null) return;
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label);
        builder.setCustomDimension(LOGGED_IN, isLoggedIn());
        builder.setCustomDimension(SUBSCRIBER_STATUS, isSubscriber());
        send(builder.build());
    }

    public static void logEvent(String category, String action, String label, String categoryVal, String articleUrlVal, String searchTermVal) {
        Log.i(LOG_TAG, "logEvent('"+category+"', '"+action+"', '"+label+"')");
        if (mTracker == null) return;
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label);
        builder.setCustomDimension(LOGGED_IN, isLoggedIn());
        builder.setCustomDimension(SUBSCRIBER_STATUS, isSubscriber());

        // Same optional dimensions as logScreenView, added after the fixed login and subscriber
        // ones.
        if (categoryVal!= null) builder.setCustomDimension(CATEGORY, categoryVal);
        if (articleUrlVal != null) builder.setCustomDimension(STORY_URL, articleUrlVal);
        if (searchTermVal != null) builder.setCustomDimension(SEARCH_TERM, searchTermVal);

        send(builder.build());
    }

	public static void logSocialEvent(String network, String target, String category, String search_term) {
        Log.i(LOG_TAG, "logEvent('"+network+"', '"+target+"')");
        if (mTracker == null) return;
        HitBuilders.SocialBuilder builder = new HitBuilders.SocialBuilder();
        // The action is always "Share". Only category and search term are optional dimensions
        // here, with no story URL.
        builder.setNetwork(network)
            .setAction("Share")
            .setTarget(target)
            .setCustomDimension(LOGGED_IN, isLoggedIn())
            .setCustomDimension(SUBSCRIBER_STATUS, isSubscriber());
        if (category != null) builder.setCustomDimension(CATEGORY, category);
        if (search_term != null) builder.setCustomDimension(SEARCH_TERM, search_term);
        send(builder.build());
    }
}
