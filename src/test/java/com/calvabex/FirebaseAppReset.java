package com.calvabex;

import com.google.firebase.FirebaseApp;

import org.robolectric.internal.ClassTracker;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support (a Robolectric plugin, listed in META-INF/services): each test's app starts as in a
 * new process, without the Firebase apps that an earlier test's app made, which would hold that
 * app's context and left its push-token requests unanswered.
 */
public class FirebaseAppReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Only once an earlier test has used it: its class needs the main looper, not yet there.
        if (((ClassTracker) getClass().getClassLoader()).isClassLoaded("com.google.firebase.FirebaseApp")) {
            FirebaseApp.clearInstancesForTest();
        }
    }
}
