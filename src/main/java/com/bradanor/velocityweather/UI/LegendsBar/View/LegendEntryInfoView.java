/*
 * Builds its layout in code rather than from XML: a square coloured view followed by black text on
 * a white background, with setParams refilling both each time a legend entry is shown.
 */
package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The legends bar's value popup: a swatch of the entry's colour beside its value.
 */
public class LegendEntryInfoView extends LinearLayout {
    private final android.view.View swatch;
    private final TextView valueText;

    public LegendEntryInfoView(Context context) {
        this(context, null);
    }

    public LegendEntryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 16 dp converted to pixels; the swatch is this square and a quarter of it is the padding,
        // e.g. at density 1 a 16 px swatch with 4 px around the row and before the text.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(size / 4, size / 4, size / 4, size / 4);
        swatch = new android.view.View(context);
        addView(swatch, new LayoutParams(size, size));
        valueText = new TextView(context);
        valueText.setTextColor(Color.BLACK);
        valueText.setPadding(size / 4, 0, 0, 0);
        addView(valueText);
    }

    /**
     * Changes only the swatch colour and the text, so one view can be reused.
     */
    public void setParams(String value, int color) {
        swatch.setBackgroundColor(color);
        valueText.setText(value);
    }
}
