package com.calvabex.imagepager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A simple non-UI Fragment that stores a single Object and is retained over configuration
 * changes.
 */
public class PhotoRetainFragment extends Fragment {
    private static final String TAG = "RetainFragment";
    private Object mObject;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public PhotoRetainFragment() {}

    /**
     * Returns the existing retained fragment, or creates and adds a new one.
     */
    public static PhotoRetainFragment findOrCreateRetainFragment(FragmentManager fm) {
        // The fixed tag lets the same instance be found again after the activity is recreated.
        PhotoRetainFragment fragment = (PhotoRetainFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PhotoRetainFragment();
            // The commit is asynchronous, so a second call made before it runs may not find this
            // fragment and can add another.
            fm.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make sure this Fragment is retained over a configuration change
        setRetainInstance(true);
    }

    /**
     * Store a single object in this Fragment.
     *
     * @param object The object to store
     */
    public void setObject(Object object) {
        mObject = object;
    }

    /**
     * Get the stored object.
     *
     * @return The stored object
     */
    public Object getObject() {
        return mObject;
    }
}
