package com.calvabex.activity;

/** Base of the app's activities that host fragments. */
public class MFFragmentActivity extends MFActivity {

    /** Set when the app hands the user on to another screen on purpose. */
    public static boolean leaveCalled = false;

    @Override
    protected void onStart() {
        super.onStart();
        leaveCalled = false;
    }
}
