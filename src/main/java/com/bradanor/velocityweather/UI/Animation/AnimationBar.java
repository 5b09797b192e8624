package com.bradanor.velocityweather.UI.Animation;

import com.bradanor.velocityweather.Map.WeatherMap;

import java.util.Date;

/**
 * The animation bar's presenter: its buttons and seek bar start, pause, stop and move the weather map's
 * animation; the map's animation events, handed in by setState and setProgress, show on the bar.
 */
public class AnimationBar implements AnimationBarContracts.IAnimationBarPresenter {
    public enum AnimationBarState {PLAYING, PAUSED, STOPPED}

    private WeatherMap map;
    private AnimationBarContracts.IAnimationBarView view;
    private AnimationBarState state = AnimationBarState.STOPPED;
    private Date date;
    private int progress;

    public void setWeatherMap(WeatherMap map) {
        this.map = map;
    }

    public AnimationBarState getState() {
        return state;
    }

    public void setState(AnimationBarState state) {
        this.state = state;
        if (view != null) view.showState(state);
    }

    public void setProgress(Date date, int progress) {
        this.date = date;
        this.progress = progress;
        if (view != null) {
            view.showDate(date);
            view.showProgress(progress);
        }
    }

    @Override
    public void onViewAttached(AnimationBarContracts.IAnimationBarView view) {
        this.view = view;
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
        if (map != null) map.startAnimation();
    }

    @Override
    public void onPauseButtonClick() {
        if (map == null) return;
        map.pauseAnimation();
        setState(AnimationBarState.PAUSED);
    }

    /** Back to the latest frame: the animation stops and the map shows the current data. */
    @Override
    public void onNowButtonClick() {
        if (map != null) map.stopAnimation();
    }

    @Override
    public void onProgressChanged(int progress) {
        if (map != null) map.setAnimationProgress(progress);
    }

    @Override
    public void onStartProgressChanged() {
        if (map != null && state == AnimationBarState.PLAYING) onPauseButtonClick();
    }
}
