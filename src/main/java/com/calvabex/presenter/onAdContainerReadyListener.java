package com.calvabex.presenter;

import android.view.View;

/** Told when a banner ad's container view is ready to be placed. */
public interface onAdContainerReadyListener {
    void onAdContainerReady(View adContainer);
}
