/*
 * Contract for a time-based map animation that AnimationController drives. It reports its
 * available times, loads frames for a timeline, draws the frame for a given time and gives its
 * preferred timestep in minutes.
 */
package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.List;

public abstract class Animation {
    abstract void prepareAnimation();
    abstract void loadInstances(@NonNull AnimationInstancesCallback callback);
    /**
     * Returns how many frames the listener will report. The controller adds this number to its
     * running total.
     */
    abstract int prepareFrames(@NonNull List<Date> times, @NonNull AnimationFrameListener listener);
    abstract void startAnimation();
    abstract void cancelAnimation();
    abstract boolean isFrameExist(@NonNull Date time);
    abstract void updateFrame(@NonNull Date time);
    abstract float getTimestep();

    interface AnimationInstancesCallback {
        void onInstancesLoaded(@NonNull Animation animation, @NonNull List<Date> timeInstances);
        void onFailure();
    }

    interface AnimationFrameListener {
        void onFrameLoaded(Animation animation, int loadedFrames, int expectedFrames);
    }
}
