/*
 * Ties the legends bar together. The presenter attaches one view, which shows a set of legend
 * items or an empty bar. The model loads one legend per product code and config and answers
 * through LegendLoaderCallback.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

import java.util.Set;

public interface LegendsBarContract {
    interface View {
        void showLegends(@NonNull Set<LegendItem> legendItems);

        void showEmptyLegendsBar();
    }

    interface Presenter {
        void start();

        void attachView(@NonNull View view);

        void detachView();
    }

    interface Model {
        void getLegend(@NonNull String productCode, @NonNull String config, @NonNull LegendLoaderCallback callback);
    }

    /**
     * Each getLegend request is answered through one of these two methods.
     */
    interface LegendLoaderCallback {
        void onLegendLoaded(@NonNull Legend legend);

        void onDataNotAvailable();
    }
}
