/*
 * Shows the location's title as one large dark line of text.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sybemex.forecastsdk.models.BSLocationModel;

/** The page's title: the location's nickname, else its place name. */
final class CurrentLocationView extends BaseDataView {

    private final TextView nameView;

    public CurrentLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameView = new TextView(context);
        // A plain setTextSize call takes its value in sp.
        nameView.setTextSize(22);
        nameView.setTextColor(0xFF212121);
        addView(nameView);
    }

    public void updateData(BSLocationModel location) {
        // location must not be null; a null or empty nickname falls back to getActualName.
        String name = location.getNickName();
        if (name == null || name.isEmpty()) {
            name = location.getActualName();
        }
        nameView.setText(name);
    }
}
