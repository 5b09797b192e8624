package com.sybemex.forecastsdk.ui.ads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * An ad slot of the forecast page. Ads are an outside service that can't be had here: the slot
 * keeps its place (arguments "unit", "size" and "forceBanner") and shows nothing.
 */
public class AdFragment extends Fragment {

    public AdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout slot = new FrameLayout(inflater.getContext());
        slot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return slot;
    }
}
