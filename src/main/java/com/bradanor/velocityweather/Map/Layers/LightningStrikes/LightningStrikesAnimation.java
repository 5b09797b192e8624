/*
 * Supplies and draws lightning-strike frames for a dependent map animation, filling both the
 * data-source and delegate roles. prepareFrames starts one strike request per frame date, covering
 * the timestep minutes that end at that date, stores each result under the frame's string form and
 * reports progress to the listener. updateFrame later clears the presenter and shows the strikes
 * stored for the requested date. stopAnimation cancels the outstanding requests and drops the
 * stored frames.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @hide
 */
public class LightningStrikesAnimation implements DependedAnimation.DependendAnimationDataSource, DependedAnimation.DependendAnimationDelegate {
    private LightningStrikesContract.Presenter presenter;
    private LightningStrikeRequests requests;
    private VisibleRegion region;
    private float timestep;
    /**
     * Keyed by Date.toString(), so updateFrame finds a frame only when it gets a Date that prints
     * the same as one passed to prepareFrames.
     */
    private HashMap<String, List<LightningStrike>> strikesByFrame = new HashMap<>();

    public LightningStrikesAnimation(LightningStrikesContract.Presenter presenter, VisibleRegion visibleRegion, float timestep) {
        this.presenter = presenter;
        this.region = visibleRegion;
        this.timestep = timestep;
        requests = new LightningStrikeRequests();
    }

    @Override
    public void prepareFrames(@NonNull final List<Date> frames, final DependedAnimation.DependendAnimationDataSource.OnFrameLoadedListener listener) {
        Preconditions.checkNotNull(listener);

        VisibleRegion region = getVisibleRegion();
        final int cnt = frames.size();
        final AtomicInteger idx = new AtomicInteger(0);
        for (final Date frame : frames) {
            // Each frame's window starts timestep minutes before the frame: with timestep 15 the
            // start is 15 × 60000 = 900000 ms earlier.
            Date startDate = new Date(frame.getTime() - (long)(timestep * 60000));
            requests.fetchStrikes(region, startDate, frame, new LightningStrikesContract.LoadLightningStrikesCallback() {
                @Override
                public void onLightningStrikesLoaded(List<LightningStrike> strikes) {
                    strikesByFrame.put(frame.toString(), strikes);
                    // The counter counts completed loads, not the frame's index, because responses
                    // can arrive in any order.
                    listener.onFrameLoaded(idx.incrementAndGet(), cnt);
                }

                @Override
                public void onDataNotAvailable() {
                    // A frame without strikes (or whose request failed) still counts as loaded,
                    // empty.
                    onLightningStrikesLoaded(new ArrayList<>());
                }
            });
        }
    }

    @Override
    public void prepareAnimation() {

    }

    @Override
    public void startAnimation() {
        // Clears the strikes shown by the live layer before frames start to be drawn.
        presenter.removeLightningStrikes();
    }

    @Override
    public void stopAnimation() {
        // Cancels the pending requests, then empties the stored frames so the next prepareFrames
        // starts from nothing.
        requests.cancelAll();
        strikesByFrame.clear();
    }

    @Override
    public void updateFrame(Animation animation, Date date) {
        // Every frame starts from an empty map, so the previous frame's strikes never linger; a
        // missing or empty entry leaves the map empty.
        presenter.removeLightningStrikes();
        List<LightningStrike> strikes = strikesByFrame.get(date.toString());
        if (strikes != null && strikes.size() > 0)
            presenter.presentLightningStrikes(strikes);
    }

    private VisibleRegion getVisibleRegion() {
        return region;
    }

    @Override
    public boolean isFrameExist(Date date) {
        // Reports every date as available; a date with no stored strikes draws nothing in
        // updateFrame.
        return true;
    }

    /**
     * Tracks every strike request started for this animation so that stopAnimation can cancel them
     * together.
     */
    private class LightningStrikeRequests {
        private List<TextProductRequest<LightningStrikeArray>> requests = new ArrayList<>();

        void fetchStrikes(@NonNull final VisibleRegion region, @NonNull final Date start, @NonNull final Date stop, @NonNull final LightningStrikesContract.LoadLightningStrikesCallback callback) {
            // The query is bounded by the region's far-left and near-right corners.
            TextProductRequest<LightningStrikeArray> request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, start, stop);
            request.executeAsync(new UIThreadAPICallback() {
                @Override
                public void onResponse(@NonNull Object o) {
                    handleStrikes((LightningStrikeArray) o);
                }

                public void handleStrikes(@NonNull LightningStrikeArray strikes) {
                    callback.onLightningStrikesLoaded(strikes);
                }

                @Override
                public void onError(@NonNull Error error) {
                    callback.onDataNotAvailable();
                }
            });
            // Kept after executeAsync so cancelAll can still reach it while it runs.
            this.requests.add(request);
        }

        void cancelAll() {
            for (TextProductRequest<LightningStrikeArray> request : requests) {
                request.cancel();
            }
        }
    }
}
