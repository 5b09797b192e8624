// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: it shows no
// splash ad; start() keeps the settings it was handed in the SDK's splash-ad settings.
package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.d.SettingsProvider;

public final class SplashAdManager {

    /**
     * Keys of the splash-ad settings file (SplashAd) that start() writes, encrypted.
     */
    public static final String KEY_AD_KEYWORD = "SplashAdManager.AdKeyword";
    public static final String KEY_CATEGORY = "SplashAdManager.Category";
    public static final String KEY_SHOW_ON_APP_START = "SplashAdManager.ShowSplashImageOnAppStart";

    private static final SplashAdManager INSTANCE = new SplashAdManager();

    private String adKeyword;
    private Category category;
    private boolean showSplashImageOnAppStart;

    private SplashAdManager() {
    }

    public static SplashAdManager instance() {
        return INSTANCE;
    }

    public void setAdKeyword(String adKeyword) {
        this.adKeyword = adKeyword;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setShowSplashImageOnAppStart(boolean show) {
        showSplashImageOnAppStart = show;
    }

    /**
     * Stores the settings. Needs VerveAdSDK.initialize to have run.
     */
    public void start() {
        Context context = VerveAdSDK.appContext;
        if (context == null) {
            throw new IllegalStateException("VerveAdSDK.initialize was not called");
        }
        new SettingsProvider(context).getSplashSettings(context).edit(context)
                .put(KEY_AD_KEYWORD, adKeyword, true)
                .put(KEY_CATEGORY, category == null ? null : category.name(), true)
                .put(KEY_SHOW_ON_APP_START, showSplashImageOnAppStart, true)
                .apply();
    }
}
