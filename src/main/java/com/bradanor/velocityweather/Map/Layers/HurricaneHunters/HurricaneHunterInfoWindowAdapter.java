/*
 * Builds the info-window view for a tapped Hurricane Hunter marker: getInfoContents inflates the
 * shared info-window layout, hides the title and both images, and fills the subtitle with one line
 * per available reading of the point. getInfoWindow returns null, so the frame stays default and
 * only the contents are customised.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Locale;

class HurricaneHunterInfoWindowAdapter implements HurricaneHuntersContract.InfoWindowAdapter
{
    /**
     * Fixed to Locale.US so day and AM/PM names don't follow the device locale; with pattern "E
     * h:mm aa" a time renders like "Tue 3:05 PM". Shared by every adapter instance.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

    private Context context;

    HurricaneHunterInfoWindowAdapter(@NonNull Context context)
    {
        // checkNotNull hands back its argument, so the null check and the assignment happen in one
        // step.
        this.context = Preconditions.checkNotNull(context, "context cannot be null");
    }

    /**
     * Provide the InfoWindow contents for the window frame.
     *
     * @param hurricaneHunter The `HurricaneHunter` associated with the `Marker`.
     * @return The custom Android `View` or `null` to use default.
     */
    @Override
    @Nullable
    public View getInfoContents(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point)
    {
        return buildInfoContents(context, hurricaneHunter, point);
    }

    /**
     * Provides a InfoWindow with info about the HurricaneHunterPoint.
     *
     * @param context The calling Context
     * @param hurricaneHunter The `HurricaneHunter` associated with the `Marker`
     * @return The custom Android `View`.
     */
    private View buildInfoContents(Context context, @NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point)
    {
        Preconditions.checkNotNull(hurricaneHunter, "hurricaneHunter cannot be null");
        Preconditions.checkNotNull(point, "point cannot be null");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because an info window has none, which is why the lint warning
        // about a null root is suppressed.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView textView = view.findViewById(R.id.wm_infoWindow_TextView_title);
        // The title and both images are hidden so the subtitle text is the only visible content.
        textView.setVisibility(View.GONE);

        textView = view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        textView.setText(buildSubtitle(hurricaneHunter.aircraftId, point));

        ImageView imageView = view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        imageView.setVisibility(View.GONE);

        imageView = view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
        imageView.setVisibility(View.GONE);
        return view;
    }

    @NonNull
    private String buildSubtitle(String aircraftId, HurricaneHunterPoint point)
    {
        // Each optional field adds its own line only when it is non-null; a point with only an
        // altitude gives "Flight ID: X" plus one "Altitude: ..." line.
        String subtitle = "Flight ID: " + aircraftId;
        if (point.altitude != null)
            subtitle += "\nAltitude: " + point.altitude.getDescription(Units.Meter, Units.Foot);
        if (point.windSpeed != null)
            subtitle += "\nWind Speed: " + point.windSpeed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        if (point.time != null)
            subtitle += "\nData: " + dateFormat.format(point.time);
        return subtitle;
    }

    @Nullable
    @Override
    public View getInfoWindow(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint latestPoint)
    {
        // Null means no custom frame, so the view comes from getInfoContents instead.
        return null;
    }
}
