package com.bradanor.velocityweather.UI.Animation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

/** The animation bar with its own presenter; a host hands the presenter its weather map. */
public class AnimationBarView extends BaseAnimationBarView {
    private AnimationBar presenter;

    public AnimationBarView(Context context) {
        super(context);
    }

    public AnimationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    protected AnimationBarContracts.IAnimationBarPresenter getPresenter() {
        return getAnimationBar();
    }

    public AnimationBar getAnimationBar() {
        if (presenter == null) presenter = new AnimationBar();
        return presenter;
    }
}
