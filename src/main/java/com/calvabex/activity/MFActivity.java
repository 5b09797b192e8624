package com.calvabex.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's activities: counts how many of them are visible. */
public class MFActivity extends AppCompatActivity {

    /** Set when the app hands the user on to another screen on purpose. */
    public static boolean leaveCalled = false;

    private static int visibilityCount = 0;

    public static int getVisibilityCount() {
        return visibilityCount;
    }

    @Override
    protected void onStart() {
        super.onStart();
        visibilityCount++;
        leaveCalled = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visibilityCount--;
    }
}
