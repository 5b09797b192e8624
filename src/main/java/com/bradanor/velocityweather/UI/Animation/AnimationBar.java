/*
 * Keeps the bar's state, frame date and progress in fields and pushes them to whichever view is
 * attached. Button presses go to the WeatherMap. PLAYING and STOPPED are set only when the map
 * reports them back, while PAUSED is set at once because the map listener has no pause event.
 */
package com.bradanor.velocityweather.UI.Animation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.WeatherMap;

import java.util.Date;

/**
 * The animation bar's presenter: its buttons and seek bar play, pause, stop ("now") and seek the
 * animation of a {@link WeatherMap}, whose animation events it shows on the bar. It listens to
 * the map once {@link #setWeatherMap(WeatherMap)} is called.
 */
public class AnimationBar implements AnimationBarContracts.IAnimationBarPresenter, WeatherMap.AnimationListener {

    public enum AnimationBarState { PLAYING, PAUSED, STOPPED }

    @Nullable
    private WeatherMap weatherMap;
    @Nullable
    private AnimationBarContracts.IAnimationBarView view;
    private AnimationBarState state = AnimationBarState.STOPPED;
    private Date date;
    private int progress;

    public void setWeatherMap(@Nullable WeatherMap weatherMap) {
        this.weatherMap = weatherMap;
        // Registers as the map's only animation listener, replacing any earlier one.
        if (weatherMap != null) weatherMap.setAnimationListener(this);
    }

    public AnimationBarState getState() {
        return state;
    }

    @Override
    public void onViewAttached(AnimationBarContracts.IAnimationBarView view) {
        this.view = view;
        // Replays the cached values, so a view attached after events arrived shows the current
        // state at once.
        view.showState(state);
        view.showDate(date);
        view.showProgress(progress);
    }

    @Override
    public void onViewDetached() {
        view = null;
    }

    @Override
    public void onPlayButtonClick() {
        // The state is not changed here; it becomes PLAYING when the map calls onAnimationStart.
        if (weatherMap != null) weatherMap.startAnimation();
    }

    @Override
    public void onPauseButtonClick() {
        // Ignored unless playing, so pausing a stopped bar cannot turn it to PAUSED.
        if (weatherMap == null || state != AnimationBarState.PLAYING) return;
        weatherMap.pauseAnimation();
        showState(AnimationBarState.PAUSED);
    }

    @Override
    public void onNowButtonClick() {
        if (weatherMap != null) weatherMap.stopAnimation();
    }

    @Override
    public void onProgressChanged(int progress) {
        if (weatherMap != null) weatherMap.setAnimationProgress(progress);
    }

    @Override
    public void onStartProgressChanged() {
        // Starting a drag on the seek bar pauses a playing animation first; a stopped or paused
        // bar is left as it is.
        onPauseButtonClick();
    }

    private void showState(AnimationBarState state) {
        this.state = state;
        if (view != null) view.showState(state);
    }

    @Override
    public void onAnimationStop(WeatherMap weatherMap) {
        // Events from any map other than the current one are ignored.
        if (weatherMap != this.weatherMap) return;
        showState(AnimationBarState.STOPPED);
    }

    @Override
    public void onAnimationStart(WeatherMap weatherMap) {
        if (weatherMap != this.weatherMap) return;
        showState(AnimationBarState.PLAYING);
    }

    @Override
    public void onAnimationLoadingStart(WeatherMap weatherMap) { }

    @Override
    public void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int loaded, int total) { }

    @Override
    public void onAnimationLoadingFinish(WeatherMap weatherMap) { }

    @Override
    public void onAnimationProgressChanged(WeatherMap weatherMap, Date frameDate, int progress) {
        if (weatherMap != this.weatherMap) return;
        this.date = frameDate;
        // Cached even when no view is attached, so onViewAttached can replay them.
        this.progress = progress;
        if (view != null) {
            view.showDate(frameDate);
            view.showProgress(progress);
        }
    }
}
