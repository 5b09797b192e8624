package com.calvabex.alerttable;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.calvabex.utils.Utils;

/** The weather's details when they are an app link (scheme://...). */
public class AlertTable {

    /** Opens the app's own screen for the scheme:// link; nothing opens when the app has none for it. */
    public static void getSchemeDetails(Activity activity, String schemeUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl)).setPackage(activity.getPackageName()));
        } catch (ActivityNotFoundException e) {
            Utils.log("AlertTable.getSchemeDetails: no screen for " + schemeUrl);
        }
    }
}
