package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Base of the forecast page's data cards: a vertical column that can be expanded and redrawn in new units. */
abstract class BaseDataView extends LinearLayout {

    BaseDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the card's hidden part; a card without one shows itself. */
    public void expand() {
        setVisibility(VISIBLE);
    }

    /** Redraws the card's data in the current units; a card that keeps no data has nothing to redraw. */
    public void updateMetrics() {
    }
}
