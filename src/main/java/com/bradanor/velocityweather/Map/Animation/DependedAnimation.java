/*
 * Adapts a delegate and a data source to the Animation contract. It contributes no time instances
 * and loads frames for whatever timeline the controller passes in. Frame loading and existence
 * checks go to the data source, while preparing, starting, stopping and drawing go to the
 * delegate.
 */
package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DependedAnimation extends Animation {
    public interface DependendAnimationDelegate {
        void prepareAnimation();
        void startAnimation();
        void stopAnimation();
        void updateFrame(Animation depended, Date time);
    }
    public interface DependendAnimationDataSource {
        void prepareFrames(@NonNull List<Date> times, OnFrameLoadedListener listener);
        boolean isFrameExist(Date time);

        interface OnFrameLoadedListener {
            void onFrameLoaded(int loadedFrames, int totalFrames);
        }
    }


    private final DependendAnimationDelegate delegate;
    private final DependendAnimationDataSource dataSource;


    public DependedAnimation(@NonNull DependendAnimationDataSource dataSource, @NonNull DependendAnimationDelegate delegate) {
        super();
        Preconditions.checkNotNull(dataSource);
        Preconditions.checkNotNull(delegate);

        this.dataSource = dataSource;
        this.delegate = delegate;
    }

    @Override
    void prepareAnimation() {
        delegate.prepareAnimation();
    }

    @Override
    void loadInstances(@NonNull final AnimationInstancesCallback callback) {
        List<Date> instances = new ArrayList<>();
        callback.onInstancesLoaded(this, instances);
    }

    @Override
    int prepareFrames(@NonNull List<Date> times, @NonNull final AnimationFrameListener listener) {
        dataSource.prepareFrames(times, (loadedFrames, totalFrames) -> listener.onFrameLoaded(DependedAnimation.this, loadedFrames, totalFrames));
        return times.size();
    }

    @Override
    void startAnimation() {
        delegate.startAnimation();
    }

    @Override
    boolean isFrameExist(@NonNull Date time) {
        return dataSource.isFrameExist(time);
    }

    @Override
    void updateFrame(@NonNull Date time) {
        delegate.updateFrame(this, time);
    }

    @Override
    void cancelAnimation() {
        delegate.stopAnimation();
    }


    @Override
    public float getTimestep() {
        return 0;
    }
}
