// Stand-in for the app's in-app billing (Google Play Billing can't be had): billing is not used,
// so nothing is ever bought.
package com.calvabex.iap;

import android.content.Context;

public class IABConfig {

    public static boolean useIAP(Context context) {
        return false;
    }
}
