package com.calvabex.analytics;

import com.calvabex.loginmanager.Subscription;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;

/** Values that analytics reports about the user. */
public class AnalyticsData {

    /** Whether the user may read the current section's paid stories. */
    public static boolean isSubscriber() {
        SectionHandler.NewsSection section = SectionHandler.getCurrentSection();
        return Subscription.getStatus(MFApp.getMFAppContext(), section == null ? null : section.mProductCode)
                == Subscription.Status.SL_SUBSCRIBED;
    }
}
