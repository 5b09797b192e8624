/*
 * Splits the animation bar into a passive view, which only displays a date, a progress and a
 * state, and a presenter, which receives the bar's button and seek-bar events.
 */
package com.bradanor.velocityweather.UI.Animation;

import java.util.Date;

/**
 * The animation bar's view and presenter.
 */
public interface AnimationBarContracts {
    interface IAnimationBarView {
        void showDate(Date date);

        void showProgress(int progress);

        void showState(AnimationBar.AnimationBarState state);
    }

    interface IAnimationBarPresenter {
        void onViewAttached(IAnimationBarView view);

        void onViewDetached();

        void onPlayButtonClick();

        void onPauseButtonClick();

        void onNowButtonClick();

        /**
         * @param progress 0 to 100
         */
        void onProgressChanged(int progress);

        /**
         * AnimationBar answers this by pausing a playing animation.
         */
        void onStartProgressChanged();
    }
}
