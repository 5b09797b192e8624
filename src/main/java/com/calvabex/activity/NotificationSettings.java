package com.calvabex.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The push-topic settings page; its screen comes with the push notifications' part. */
public class NotificationSettings extends Fragment {

    /** Takes a shown notification settings page off the screen. */
    public static void removeFragment(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof NotificationSettings) {
                manager.beginTransaction().remove(fragment).commit();
            }
        }
    }
}
