package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/**
 * The animation bar for a layout; {@code getAnimationBar().setWeatherMap(map)} ties it to a map.
 */
public class AnimationBarView extends BaseAnimationBarView {
    private AnimationBar presenter;

    public AnimationBarView(Context context) {
        super(context);
    }

    public AnimationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationBar getAnimationBar() {
        return getPresenter();
    }

    @NonNull
    @Override
    protected AnimationBar getPresenter() {
        // Made on first use: the base constructor already hands the presenter the view's events.
        if (presenter == null) presenter = new AnimationBar();
        return presenter;
    }
}
