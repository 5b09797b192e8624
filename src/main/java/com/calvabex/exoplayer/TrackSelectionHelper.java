package com.calvabex.exoplayer;

import android.app.Activity;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

/** Lets the user pick the tracks of one renderer (the captions) in a dialog. */
public class TrackSelectionHelper {

    private final DefaultTrackSelector selector;

    public TrackSelectionHelper(DefaultTrackSelector selector, ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
    }

    /** The dialog lists the renderer's tracks of the current selection; a choice overrides it. */
    public void showSelectionDialog(Activity activity, CharSequence title, MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
        new TrackSelectionDialogBuilder(activity, title, selector, rendererIndex).build().show();
    }
}
