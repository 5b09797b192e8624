/*
 * Shows a title, the location's coordinates and a Map button. A tap on the button calls the
 * delegate's radarViewMapButtonPressed when a delegate is set. The hosting fragment can be stored
 * through setmFragment.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.Locale;

/** The radar card: the location's point and a "Map" button that asks the delegate to open the radar map. */
final class RadarView extends BaseDataView {

    interface RadarViewDelegate {
        void radarViewMapButtonPressed();
    }

    /**
     * The delegate is public and may be null; button taps are ignored until it is set.
     */
    public RadarViewDelegate delegate;
    private Fragment fragment;
    private final TextView pointView;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView title = new TextView(context);
        title.setText("Radar");
        title.setTextColor(0xFF212121);
        pointView = new TextView(context);
        pointView.setTextColor(0xFF616161);
        Button mapButton = new Button(context);
        // The button gets a fixed resource id, so it can be found by findViewById.
        mapButton.setId(R.id.btn_radarMap);
        mapButton.setText("Map");
        mapButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.radarViewMapButtonPressed();
            }
        });
        addView(title);
        addView(pointView);
        addView(mapButton);
    }

    public void setmFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setLocation(BSLocationModel location) {
        // Three decimals with Locale.US keep a dot as the separator; for example, 40.71277 and
        // -74.00597 show as "40.713, -74.006".
        pointView.setText(String.format(Locale.US, "%.3f, %.3f", location.getLatitude(), location.getLongitude()));
    }
}
