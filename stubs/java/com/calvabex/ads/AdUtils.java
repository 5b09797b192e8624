// Stand-in for the app's ad glue to outside ad networks, which can't be had: ads show nothing.
package com.calvabex.ads;

import android.app.Activity;

import com.calvabex.presenter.onAdContainerReadyListener;

public class AdUtils {

    /** A banner ad's waterfall: no ad network answers, so no container is handed to the listener. */
    public static void initBannerAdWaterFall(Activity activity, String adUnit, onAdContainerReadyListener listener, boolean refresh) {
    }

    /** Turns an ad code from the configuration into what an ad network takes. */
    public interface AdCodeProcessor {
        String process(String adCode);
    }

    /** A full-page ad between pages when the section's ad settings call for one: none shows. */
    public static void showFullPageAdIfRequired(android.app.Activity activity, com.calvabex.utils.SectionHandler.NewsSection section) {
    }
}
