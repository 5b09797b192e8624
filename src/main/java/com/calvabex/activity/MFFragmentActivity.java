package com.calvabex.activity;

import android.content.pm.ActivityInfo;

import com.calvabex.utils.MFApp;

/** Base of the app's activities that host fragments. */
public class MFFragmentActivity extends MFActivity {

    /** Set when the app hands the user on to another screen on purpose. */
    public static boolean leaveCalled = false;

    @Override
    protected void onStart() {
        super.onStart();
        leaveCalled = false;
    }

    /** Phones show this screen upright only. */
    public void setPortraitOnlyOnPhone() {
        if (MFApp.isPhone()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
