/*
 * Builds the About page from its layout, paints the banner and fills in the installed package's
 * version name; removeFragment lets other screens take the page away.
 */
package com.calvabex.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;

/** The About page: the publisher's banner, the app's name and version. */
public class AboutFragment extends Fragment {

    /**
     * SectionFront uses this as both the fragment tag and the back stack name when it shows the
     * page.
     */
    public static final String TAG = "ABOUT_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        UIUtils.paintBanner((ImageView) view.findViewById(R.id.about_logo), view.findViewById(R.id.about_banner));
        // If the package info can't be read, the version text stays as the layout has it and the
        // page still shows.
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.version, version));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /** Takes a shown About page off the screen. */
    public static void removeFragment(FragmentManager manager) {
        // Each About page found gets its own remove transaction; commit schedules it rather than
        // running it at once.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof AboutFragment) {
                manager.beginTransaction().remove(fragment).commit();
            }
        }
    }
}
