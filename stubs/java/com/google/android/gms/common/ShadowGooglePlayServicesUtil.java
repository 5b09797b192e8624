package com.google.android.gms.common;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Google Play services app (not on this machine), as a Robolectric shadow: the
 * availability check answers "available", and the Play services context is the app's own, whose
 * class loader holds the map host stand-in com.google.android.gms.maps.internal.CreatorImpl.
 * Registered by src/test/resources/robolectric.properties (shadows=).
 */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected static Context getRemoteContext(Context context) {
        return context.getApplicationContext();
    }
}
