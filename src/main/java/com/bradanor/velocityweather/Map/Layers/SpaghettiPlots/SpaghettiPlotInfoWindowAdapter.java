/*
 * Builds the contents of a map info window for one spaghetti plot point, showing only that point's
 * time as the title. getInfoWindow returns null, so the map falls back to its default frame and
 * asks getInfoContents for the inner view. getInfoContents inflates the info window layout, hides
 * its image and subtitle views, and fills the title from one static date format.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Locale;

class SpaghettiPlotInfoWindowAdapter implements SpaghettiPlotsContract.InfoWindowAdapter {

    /**
     * Shared by every adapter instance. It formats as abbreviated weekday, 12-hour time and AM/PM
     * marker with US names, so a point at 15:05 on a Tuesday shows as "Tue 3:05 PM".
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

    private Context context;

    SpaghettiPlotInfoWindowAdapter(@NonNull Context context) {
        this.context = Preconditions.checkNotNull(context, "context cannot be null");
    }

    @Override
    public View getInfoWindow(@NonNull SpaghettiPlotPoint spaghettiPlotPoint) {
        // Return null to indicate that the default info frame will be used.
        return null;
    }

    @Override
    public View getInfoContents(@NonNull SpaghettiPlotPoint spaghettiPlotPoint) {
        return createInfoView(context, spaghettiPlotPoint);
    }

    private View createInfoView(@NonNull Context context, @NonNull SpaghettiPlotPoint spaghettiPlotPoint) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView titleTextView = view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subtitleTextView = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView weatherImageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView arrowImageView = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        // Only the title is filled, so the two images and the subtitle are set to GONE and take no
        // space.
        weatherImageView.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);
        subtitleTextView.setVisibility(View.GONE);

        titleTextView.setText(timeFormat.format(spaghettiPlotPoint.time));

        return view;
    }
}
