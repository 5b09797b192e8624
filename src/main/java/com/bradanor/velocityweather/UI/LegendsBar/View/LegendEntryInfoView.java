package com.bradanor.velocityweather.UI.LegendsBar.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/** The popup over a legend: the entry's value on its colour. */
public class LegendEntryInfoView extends TextView {
    public LegendEntryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParams(String value, int color) {
        setText(value);
        setBackgroundColor(color);
        setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
    }
}
