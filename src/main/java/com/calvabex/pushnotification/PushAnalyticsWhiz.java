package com.calvabex.pushnotification;

import android.text.TextUtils;

import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

/** Tells the publisher's push analytics that a notification was opened: a GET of its analytics URL. */
public class PushAnalyticsWhiz {

    /** Pings the URL (or path on the news server) on a worker thread; nothing happens for none. */
    public static void logPushAnalytics(final String analyticsUrl) {
        if (TextUtils.isEmpty(analyticsUrl)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(NetworkHelper.resolve(MFApp.getMFAppContext(), analyticsUrl)).openConnection();
                    try {
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        Utils.logPush("PushAnalyticsWhiz: " + analyticsUrl + " -> " + connection.getResponseCode());
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Utils.logPush("PushAnalyticsWhiz: " + e);
                }
            }
        }).start();
    }
}
