// Stand-in for the app's Parse.ly wrapper: the Parse.ly SDK is not served, so nothing is tracked.
package com.calvabex.analytics;

import android.content.Context;

public class Parsely {

    public static void trackPageView(Context context, String url) {
    }
}
