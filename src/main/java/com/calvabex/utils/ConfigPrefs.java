package com.calvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's two preference files: AppPrefs holds the configuration read from the news server,
 * UserPrefs the user's and the feed cache's state.
 */
public class ConfigPrefs {

    protected final SharedPreferences prefs;

    protected ConfigPrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected String getString(String key) {
        return prefs.getString(key, "");
    }

    protected void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    protected boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    protected void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * The server's app configuration. Each top-level key of the configuration JSON is kept as a
     * string (objects and arrays as their JSON text); missing keys read as "".
     */
    public static class AppPrefs extends ConfigPrefs {

        public AppPrefs(Context context) {
            super(context, "WHIZ_APP_PREFS");
        }

        public void setConfig(JSONObject config) {
            SharedPreferences.Editor editor = prefs.edit().clear();
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, String.valueOf(config.opt(key)));
            }
            editor.apply();
        }

        public boolean hasConfig() {
            return prefs.contains("sections");
        }

        public String getSections() {
            return getString("sections");
        }

        /** The app colour from "color_scheme" (#RRGGBB); TRANSPARENT when unset or malformed. */
        public int getColorScheme() {
            try {
                return Color.parseColor(getString("color_scheme"));
            } catch (Exception e) {
                return Color.TRANSPARENT;
            }
        }

        public String getBannerAds() {
            return getString("banner_ads");
        }

        public String getPushNotificationDetails() {
            return getString("push_notification_details");
        }

        /** The pre-roll ad tags of live (push) videos and of other videos; "" for none. */
        public String getLiveVideoPrerollAd() {
            return getString("live_video_preroll_ad");
        }

        public String getPrerollAdUrl() {
            return getString("preroll_ad_url");
        }

        public String getLoginUrl() {
            return getString("login_url");
        }

        public String getAuthenticationUrl() {
            return getString("authentication_url");
        }

        public String getAuthorizationUrl() {
            return getString("authorization_url");
        }

        public String getPubWSMName() {
            return getString("pub_wsm_name");
        }

        public String getGoogleAnalyticsKey() {
            return getString("google_analytics_key");
        }

        public String getGoogleAnalyticsKeyRollup() {
            return getString("google_analytics_key_rollup");
        }

        /** The search service, a URL or a path on the news server; "" when the app has no search. */
        public String getSearchUrl() {
            return getString("search_url");
        }

        /** Where ISay submissions go, a URL or a path on the news server. */
        public String getISayUrl() {
            return getString("isay_url");
        }

        /** "offline_mode": true lets the user keep every section's stories for reading offline. */
        public boolean isOfflineModeEnabled() {
            return Boolean.parseBoolean(getString("offline_mode"));
        }

        /** The zip code whose weather the app shows. */
        public String getZipCode() {
            return getString("zip_code");
        }

        /** The weather feed, a URL or a path on the news server, asked with the zip code. */
        public String getWeatherUrl() {
            return getString("weather_url");
        }

        /** The pay meter's JSON {"paymeter_config":[{"count":N, "message":...}, ...]}; "" when there is no pay meter. */
        public String getPayMeterConfig() {
            return getString("paymeter_config");
        }

        /** How readers log in: "whiz" (the app's login) or "piano" (the authentication web page). */
        public String getLoginType() {
            return getString("login_type");
        }

        public String getPaperName() {
            return getString("paper_name");
        }

        public String getTwitterHandle() {
            return getString("twitter_handle");
        }
    }

    /** The user's state, login and the feed cache's bookkeeping, in WHIZ_USER_PREFS. */
    public static class UserPrefs extends ConfigPrefs {

        public UserPrefs(Context context) {
            super(context, "WHIZ_USER_PREFS");
        }

        public static void deletePref(String file, String key, Context context) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
        }

        /** The server's modified time of the stories kept for a section, 0 when none are kept. */
        public long getLastModified(long sectionId) {
            try {
                return new JSONObject(getString("LAST_MODIFIED")).optLong(String.valueOf(sectionId));
            } catch (Exception e) {
                return 0;
            }
        }

        public void setLastModified(long sectionId, long modified) {
            JSONObject all;
            try {
                all = new JSONObject(getString("LAST_MODIFIED"));
            } catch (Exception e) {
                all = new JSONObject();
            }
            try {
                all.put(String.valueOf(sectionId), modified);
            } catch (Exception e) {
                e.printStackTrace();
            }
            putString("LAST_MODIFIED", all.toString());
        }

        public void setTimelineLastUpdated(long time) {
            prefs.edit().putLong("TIMELINE_LAST_UPDATED", time).apply();
        }

        public JSONArray getNotificationTopicsUserPrefs() {
            try {
                return new JSONArray(prefs.getString("NOTIFICATION_TOPICS", null));
            } catch (Exception e) {
                return null;
            }
        }

        public void setNotificationTopicsUserPrefs(JSONArray topics) {
            putString("NOTIFICATION_TOPICS", topics == null ? null : topics.toString());
        }

        public boolean isSubscribedToFreeContent() {
            return getBoolean("SUBSCRIBED_TO_FREE_CONTENT");
        }

        public boolean isLoggedIn() {
            return getBoolean("LOGGED_IN");
        }

        public void setLoggedIn(boolean loggedIn) {
            putBoolean("LOGGED_IN", loggedIn);
        }

        public String getLoginName() {
            return getString("LOGIN_NAME");
        }

        public void setLoginName(String name) {
            putString("LOGIN_NAME", name);
        }

        public String getPassword() {
            return getString("PASSWORD");
        }

        public void setPassword(String password) {
            putString("PASSWORD", password);
        }

        public boolean isLoggedInWithFacebook() {
            return getBoolean("LOGGED_IN_WITH_FACEBOOK");
        }

        public void setLoggedInWithFacebook(boolean loggedIn) {
            putBoolean("LOGGED_IN_WITH_FACEBOOK", loggedIn);
        }

        public String getFacebookLoginName() {
            return getString("FACEBOOK_LOGIN_NAME");
        }

        public String getGigyaSUID() {
            return getString("GIGYA_SUID");
        }

        public void setGigyaSUID(String uid) {
            putString("GIGYA_SUID", uid);
        }

        public boolean getAuthorisation() {
            return getBoolean("AUTHORISATION");
        }

        public void setAuthorisation(boolean authorised) {
            putBoolean("AUTHORISATION", authorised);
        }

        public String getUser() {
            return getString("USER");
        }

        public String getRefreshToken() {
            return getString("REFRESH_TOKEN");
        }

        public void setRefreshToken(String token) {
            putString("REFRESH_TOKEN", token);
        }

        public void setAccessToken(String token) {
            putString("ACCESS_TOKEN", token);
        }

        public void setExpiryDate(String date) {
            putString("EXPIRY_DATE", date);
        }

        public void setProductCode(String code) {
            putString("PRODUCT_CODE", code);
        }

        /** The name, phone and email the user last sent with ISay. */
        public String getUserName() {
            return getString("USER_NAME");
        }

        public void setUserName(String name) {
            putString("USER_NAME", name);
        }

        public String getUserPhone() {
            return getString("USER_PHONE");
        }

        public void setUserPhone(String phone) {
            putString("USER_PHONE", phone);
        }

        public String getUserEmail() {
            return getString("USER_EMAIL");
        }

        public void setUserEmail(String email) {
            putString("USER_EMAIL", email);
        }

        /** The story text size in percent, UIUtils.MIN_FONT_SIZE to MAX_FONT_SIZE; 100 by default. */
        public int getFontSize() {
            return prefs.getInt("FONT_SIZE", 100);
        }

        public void setFontSize(int percent) {
            prefs.edit().putInt("FONT_SIZE", percent).apply();
        }

        /** The paid stories read free in the month of getLastFreeStoryViewedInMonth. */
        public int getFreeStoryViewedCount() {
            return prefs.getInt("FREE_STORY_VIEWED_COUNT", 0);
        }

        public void setFreeStoryViewedCount(int count) {
            prefs.edit().putInt("FREE_STORY_VIEWED_COUNT", count).apply();
        }

        /** The month of the last counted view, as PayMeterOverlay numbers it; -1 before any. */
        public int getLastFreeStoryViewedInMonth() {
            return prefs.getInt("LAST_FREE_STORY_VIEWED_MONTH", -1);
        }

        public void setLastFreeStoryViewedInMonth(int month) {
            prefs.edit().putInt("LAST_FREE_STORY_VIEWED_MONTH", month).apply();
        }

        /** Whether the video autoplay question was put to the user. */
        public boolean isAutoPlayHintShown() {
            return getBoolean("AUTOPLAY_HINT_SHOWN");
        }

        public void setAutoPlayHintShown(boolean shown) {
            putBoolean("AUTOPLAY_HINT_SHOWN", shown);
        }

        public boolean isAutoPlayEnabled() {
            return getBoolean("AUTOPLAY_ENABLED");
        }

        public void setAutoPlayEnabled(boolean enabled) {
            putBoolean("AUTOPLAY_ENABLED", enabled);
        }

        /** R.integer.enabled (muted), disabled (sound on) or unset (the default, -1). */
        public int isAutoPlayMute() {
            return prefs.getInt("AUTOPLAY_MUTE", -1);
        }

        public void setAutoPlayMute(int muteState) {
            prefs.edit().putInt("AUTOPLAY_MUTE", muteState).apply();
        }
    }
}
