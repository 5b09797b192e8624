package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Information that the layer will use to show the user.
 */
class TropicalCycloneInfoWindowAdapter implements TropicalCyclonesContract.InfoWindowAdapter {

    /**
     * Shared static formatter that describePoint does not use; SimpleDateFormat is not
     * thread-safe, so sharing it across threads would need care.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("E h:mm aa", Locale.US);
    private Context context;

    TropicalCycloneInfoWindowAdapter(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");
        this.context = context;
    }

    // -------------------------------------------------------------------------------------------
    // Info Window
    // -------------------------------------------------------------------------------------------

    /**
     * Get the tropical cyclone point info window contents.
     * @param cyclone The tropical cyclone the point belongs to.
     * @param point The tropical cyclone point to describe.
     * @return The view to use for the tropical cyclone point info window.
     */
    @Override
    @Nullable
    public View getInfoContents(@NonNull final TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point) {
        return buildInfoView(context, cyclone, point);
    }

    // -------------------------------------------------------------------------------------------
    // Private methods
    // Show the user some relevant information.
    // -------------------------------------------------------------------------------------------

    private View buildInfoView(@NonNull Context context, @NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the map renders the view itself.
        View layout = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView tvTitle = layout.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView tvSubtitle = layout.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView ivWeatherImage = layout.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView ivArrowImage = layout.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        // Hide the images
        ivWeatherImage.setVisibility(View.GONE);
        ivArrowImage.setVisibility(View.GONE);

        // Set the title
        tvTitle.setText(cyclone.name);

        tvSubtitle.setText(describePoint(cyclone, point));

        return layout;
    }

    /**
     * Describes the given point of the cyclone.
     * @param cyclone The cyclone the point belongs to
     * @param point The point to describe
     * @return A descriptive string
     */
    private String describePoint(TropicalCyclone cyclone, TropicalCyclonePoint point) {



        // Lines are joined with newlines, so the subtitle view must allow several lines.
        String description = "Category: " + point.classificationText;

        // lat/lon
        LatLng coord = point.coordinate;
        // Degrees are rounded to whole numbers; a latitude of exactly 0 prints "S" and a longitude
        // of 0 prints "W", since only values above zero get N or E. For example, 25.6, -80.4
        // prints "26N 80W".
        description += "\nLocation: " + String.format(Locale.US, "%.0f%s %.0f%s",
                Math.abs(coord.latitude), coord.latitude > 0 ? "N" : "S",
                Math.abs(coord.longitude), coord.longitude > 0 ? "E" : "W");

        // maximum sustained wind
        if (point.windMaxSustained != null) {
            // Values are treated as meters per second and shown in miles per hour.
            description += "\nWind Speed: " + point.windMaxSustained.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        // gust
        if (point.windGust != null) {
            description += "\nGust: " + point.windGust.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }

        // pressure and movement
        if (point.type == 1 && cyclone.pressure != null && cyclone.speed != null) {
            description += "\nPressure: " + cyclone.pressure.getDescription();
            description += "\nMovement: " + cyclone.getWindDirectionDescription()+ "-" + cyclone.speed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }

        // A new formatter is made per call, so the shared static one is never touched here.
        description += "\nTime: " + new SimpleDateFormat("EEE h:mm aa", Locale.US).format(point.time);


        return description;
    }


    @Nullable
    @Override
    public View getInfoWindow(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point) {
        // Returning null keeps the default window frame and uses getInfoContents for the body.
        return null;
    }

}
