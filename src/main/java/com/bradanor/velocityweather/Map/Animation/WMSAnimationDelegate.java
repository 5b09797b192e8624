/*
 * Drawing side of a WMS animation: it gets the map rect to set up, start and stop signals, and
 * each frame bitmap, which may be null.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Puts a {@link WMSAnimation}'s frames on screen.
 */
public interface WMSAnimationDelegate {
    void prepareAnimation(MapHelper.WMSMapRect mapRect);
    void startAnimation();
    void stopAnimation();
    void updateFrame(Animation animation, @Nullable Bitmap frame);
}
