/*
 * Wraps Firebase Analytics behind static helpers. User properties are stored as "Y"/"N" flags or
 * text, screen views go through setCurrentScreen, and events are logged either by bare name or as
 * an Event carrying a Bundle of parameters. Events with parameters are built by EventBuilder,
 * which maps Param constants to their parameter keys, trims long string values and produces an
 * Event whose fields logEvent(Event) reads directly. Each method fetches the FirebaseAnalytics
 * instance afresh, mostly from the app context returned by MFApp, so no state is kept between
 * calls.
 */
package com.calvabex.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvabex.utils.MFApp;

public class FBAnalytics {

    //======================================================================= User Properties
    public static void setPushEnabledProperty(boolean isPushEnabled) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MFApp.getMFAppContext());
        // Firebase user properties take strings, so the flag is stored as "Y" or "N".
        mFirebaseAnalytics.setUserProperty("PushEnabled", isPushEnabled ? "Y" : "N");
    }

    public static void setLoggedInProperty(@NonNull boolean isLoggedIn) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MFApp.getMFAppContext());
        mFirebaseAnalytics.setUserProperty("LoggedIn", isLoggedIn ? "Y" : "N");
    }

    public static void setSubscriberStatusProperty(@NonNull int status) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MFApp.getMFAppContext());
        // Concatenating with an empty string turns the number into its decimal text, e.g. status 2
        // is stored as "2".
        mFirebaseAnalytics.setUserProperty("SubscriberStatus", status + "");
    }

    public static void setVideoAutoPlayProperty(@NonNull String autoPlayEnabled) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MFApp.getMFAppContext());
        // The value is passed through unchanged, so the caller decides its format.
        mFirebaseAnalytics.setUserProperty("VideoAutoPlayEnabled", autoPlayEnabled);
    }
    //======================================================================= End User Properties


    //======================================================================= Analytics Class Routines

    //---------------- Screen-view Event Logger

    public static void logScreenView(Activity activity, String pageName) {
        // The activity itself serves as the context here. setCurrentScreen records pageName as the
        // screen name and the activity's local class name as the screen class.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setCurrentScreen(activity, pageName, activity.getLocalClassName());
    }

    //---------------- Simple Event Logger (no parameters)

    public static void logEvent(String eventLabel) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MFApp.getMFAppContext());
        // A null Bundle sends the event with no custom parameters.
        mFirebaseAnalytics.logEvent(eventLabel, null);
    }

    //---------------- Complex Event Logger (custom parameter sets)

    public static void logEvent(Event event) {

        // An empty or null name is only logged; execution still falls through and hands that name
        // to Firebase.
        if( TextUtils.isEmpty(event.eventName) ) {
            Log.e("FBAnalytics.logEvent()", "Empty event name");
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MFApp.getMFAppContext());
        // Reads the Event's private fields directly, which the enclosing class may do. params is
        // null when the one-argument constructor built the Event.
        mFirebaseAnalytics.logEvent(event.eventName, event.params);
    }

    //======================================================================= Parameters and Utils

    //---------------- App event names.

    public static class Event {
        // User-defined App Events
        public static final String SEARCH_CONTENT = "SearchContent";
        public static final String CONTENT_SHARED = "ContentShared";
        public static final String IAP_SUBSCRIBE = "IAP_Subscribe";
        public static final String IAP_PURCHASE = "IAP_Purchase";
        public static final String IAP_BUY = "IAP_Buy";
        public static final String IAP_RESTORE = "IAP_Restore";
        public static final String SECTION_VIEWED = "SectionViewed";
        public static final String PHOTO_MEDIA_VIEWED = "PhotoMediaViewed";
        public static final String ARTICLE_VIEWED = "ArticleViewed";
        public static final String ARTICLE_SAVED = "ArticleSaved";
        public static final String ARTICLE_UNSAVED = "ArticleUnsaved";
        public static final String ARTICLE_ARROWS_TAPPED = "ArticleArrowsTapped";
        public static final String ARTICLE_COMMENTS_VIEWED = "ArticleCommentsViewed";
        public static final String ARTICLE_FONT_SIZE_CHANGED = "ArticleFontSizeChanged";
        public static final String ARTICLE_LINK_TAPPED = "ArticleLinkTapped";
        public static final String ARTICLE_LOGIN_BUTTON_CLICKED = "ArticleLoginButtonClicked";
        public static final String SETTINGS = "Settings";
        public static final String OFFLINE_DOWNLOAD = "OfflineDownload";
        public static final String ALERT_BAR_ITEM_TAPPED = "AlertBarItemTapped";
        public static final String ARTICLE_LIST_TAPPED = "ArticleListTapped";
        public static final String AD_TAPPED = "AdTapped";
        public static final String VIDEO_PLAYED = "VideoPlayed";
        public static final String AUDIO_PLAYED = "AudioPlayed";
        public static final String CHROMECAST = "Chromecast";
        public static final String NOTIFICATION_RECEIVED = "NotificationReceived";
        public static final String NOTIFICATION_TOPIC_OPT_IN = "NotificationTopicOptIn";
        public static final String NOTIFICATION_TOPIC_OPT_OUT = "NotificationTopicOptOut";
        public static final String APP_LAUNCH_USER = "AppLaunchUser";
        public static final String APP_LAUNCH_PUSH = "AppLaunchPush";
        public static final String APP_LAUNCH_DEEP_LINK = "AppLaunchDeepLink";
        public static final String LAUNCHER_WEATHER_WIDGET = "AndroidLauncherWeatherWidget";
        public static final String WEATHER_WIDGET_TAPPED = "WeatherWidgetTapped";
        public static final String AUTO_PLAY_OPT_IN = "AutoPlayOptIn";

        /**
         * Both fields are set only through the private constructors, so code outside FBAnalytics
         * gets an Event from EventBuilder.build().
         */
        private String eventName;
        private Bundle params;

        //---------------- Event Constructors
        private Event(String eventName) {
            this.eventName = eventName;
        }
        private Event(String eventName, Bundle params) {
            this.eventName = eventName;
            this.params = params;
        }
    }

    //---------------- Params for event logging

    public static class Param extends FirebaseAnalytics.Param {
        /**
         * The key actually written into the Bundle. The public constant names below are aliases
         * for these keys.
         */
        private String paramName;

        //---------------- Similar to the FirebaseAnalytics.Param definitions
        // User-defined App Parameters
        public static final Param CONTENT_URL = new Param("item_id");
        /**
         * Several constants share one key ("source", "item_name", "item_id"). Adding two of them
         * to one builder keeps only the value added last, because Bundle.putString replaces an
         * existing key.
         */
        public static final Param SOURCE_ARTICLE_URL = new Param("source");
        public static final Param ARTICLE_COMMENTS_URL = new Param("source");
        public static final Param ARTICLE_NAV_URL = new Param("source");
        public static final Param SECTION_NAME = new Param("item_category");
        public static final Param ARTICLE_TITLE = new Param("item_name");
        public static final Param PHOTO_GALLERY_TITLE = new Param("item_name");
        public static final Param SETTINGS_ITEM = new Param("item_name");
        public static final Param OFFLINE_DOWNLOAD_OPTION = new Param("item_name");
        public static final Param AD_TYPE = new Param("item_name");
        public static final Param AD_PROVIDER = new Param("source");
        public static final Param IAP_PRODUCT_CODE = new Param("item_id");

        public static final Param PUSH_TOPIC_NAME = new Param("item_name");
        public static final Param RESULT = new Param("success");
        public static final Param CHOICE = new Param("item_name");

        public static final Param VIDEO_TITLE = new Param("item_name");
        public static final Param VIDEO_COMPLETION = new Param("level");

        /**
         * Private, so the constants above are the only Param instances. add() needs one to pick a
         * key.
         */
        private Param(String paramName) {
            this.paramName = paramName;
        }
    }

    //---------------- A builder class for setting up multiple parameters
    public static class EventBuilder {
        /**
         * Length limit applied to string values in both add(…, String) overloads.
         */
        private static final int MAX_STRLEN = 100;
        private String eventName;
        private Bundle params;

        //---------------- Constructors
        public EventBuilder() {
            // The no-argument form leaves eventName null until setEventName is called. build()
            // does not check it, so an unnamed Event only draws the error log in logEvent(Event).
            params = new Bundle();
        }
        public EventBuilder(String eventName) {
            this.eventName = eventName;
            params = new Bundle();
        }

        //---------------- Builder Methods
        public EventBuilder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }
        public EventBuilder add(Param param, String value) {
            // Null or empty values are dropped, so the key is not added at all.
            if( !TextUtils.isEmpty(value) ) {
                if( value.length() > MAX_STRLEN ) { // If value len > max, take right-most section.
                    // Keeps the last 100 characters: a 130-character URL becomes substring(30),
                    // i.e. characters 30 through 129, so the tail of the value survives.
                    value = value.substring(value.length() - MAX_STRLEN);
                }
                params.putString(param.paramName, value);
            }

            return this;
        }
        public EventBuilder add(String key, String value) {
            if( !TextUtils.isEmpty(value) ) {
                if( value.length() > MAX_STRLEN ) { // If value len > max, take right-most section.
                    value = value.substring(value.length() - MAX_STRLEN);
                }
                // Same trimming as the Param overload, but with a raw key for parameters that have
                // no Param constant.
                params.putString(key, value);
            }

            return this;
        }
        public EventBuilder add(Param param, long value) {
            // Long values are stored as is with no limit, e.g. for VIDEO_COMPLETION's "level" key.
            params.putLong(param.paramName, value);
            return this;
        }

        public Event build() {
            // The Event shares this builder's Bundle, so add() calls made after build() also
            // change that Event's parameters.
            return new Event(eventName, params);
        }
    }
    //======================================================================= End Parameters and Utils

}
