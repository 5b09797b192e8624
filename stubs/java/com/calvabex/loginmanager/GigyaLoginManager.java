// Stand-in for the app's Gigya (SAP Customer Data Cloud) sign-in: the service can't be had, so
// it signs nobody in and holds no session.
package com.calvabex.loginmanager;

import android.content.Context;

public class GigyaLoginManager {

    private static final GigyaLoginManager INSTANCE = new GigyaLoginManager();

    public static GigyaLoginManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isSessionValid() {
        return false;
    }

    public void logout() {
    }

    /** Signs nobody in; the listener is never told of a login. */
    public void login(String user, String password, Object listener) {
    }
}
