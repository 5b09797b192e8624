/*
 * Callbacks by which an animation controller reports playback starting and stopping, preparation,
 * frame loading with loaded and total counts, and the current frame time with its progress.
 */
package com.bradanor.velocityweather.Map.Animation;

import java.util.Date;

/**
 * Told of an {@link AnimationController}'s state, frame loading and progress (0 to 100).
 */
public interface AnimationControllerListener {
    void onAnimationStart(AnimationController controller);
    void onAnimationStop(AnimationController controller);
    void onAnimationPrepare(AnimationController controller);
    void onAnimationLoadingStart(AnimationController controller);
    void onAnimationLoadingProgressChanged(AnimationController controller, int loaded, int total);
    void onAnimationLoadingFinish(AnimationController controller);
    void onAnimationProgressChanged(AnimationController controller, Date time, int progress);
}
