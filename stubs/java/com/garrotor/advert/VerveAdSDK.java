// Stand-in for the outside Verve ad SDK (com.garrotor.advert), which cannot be had: it shows no
// ads, keeps the partner keyword in the SDK's support settings and reports itself initialized.
package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.d.SettingsProvider;

public final class VerveAdSDK {

    public interface InitializationListener {
        void onInitialized(VerveAdSDK verveAdSDK);
    }

    /**
     * Set by initialize, for SplashAdManager to store its settings.
     */
    static Context appContext;

    private VerveAdSDK() {
    }

    /**
     * Stores the partner keyword (encrypted) and calls the listener at once.
     */
    public static void initialize(Context context, String keyword, InitializationListener listener) {
        appContext = context.getApplicationContext();
        new SettingsProvider(appContext).getSupportSettings(appContext).edit(appContext)
                .setPartnerKeyword(keyword)
                .apply();
        listener.onInitialized(new VerveAdSDK());
    }

    /**
     * @param level an android.util.Log level; the stand-in logs nothing
     */
    public void setLogPrintLevel(int level) {
    }
}
