/*
 * Builds the info window body for a storm vector marker from a shared inflated layout. The image
 * views are hidden, the title shows type, a two-letter label and a speed, and the subtitle shows
 * stacked measurements. getInfoWindow returns null, so the map's default frame wraps the contents
 * view.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Locale;

class StormVectorsInfoWindowAdapter implements StormVectorsLayerContract.InfoWindowAdapter {
    private Context context;

    StormVectorsInfoWindowAdapter(@NonNull Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");

        this.context = context;
    }

    @Override
    public View getInfoContents(@NonNull StormVector stormVector) {
        return createInfoContents(context, stormVector);
    }

    @Override
    public View getInfoWindow(@NonNull StormVector stormVector) {
        // Returning null makes the map call getInfoContents and place that view inside its default
        // window frame.
        return null;
    }

    // region Private methods
    private View createInfoContents(@NonNull Context context, @NonNull StormVector vector) {
        // Inflated without a parent, so a new view is built on every call and is not attached to
        // any hierarchy.
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.wm_info_window_layout, null);

        TextView title = (TextView)view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView subtitle = (TextView)view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView weatherImage = (ImageView)view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView directionImage = (ImageView)view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        weatherImage.setVisibility(View.GONE);
        directionImage.setVisibility(View.GONE);

        // The speed text stays "New" when speed is absent or its source value is exactly zero.
        String speed = "New";
        if (vector.speed != null && vector.speed.getSourceValue() != 0.0) {
            try {
                // The speed text is the direction description followed by the converted speed
                // rounded to a whole number, e.g. NE-25.
                speed = String.format(Locale.US,"%s-%.0f", vector.getWindDirectionDescription(), vector.speed.getValue(Units.KilometerPerHour, Units.MilePerHour));
            }
            catch (Exception ex) {
                // The fallback multiplies the source value by 3600 seconds and by miles per metre,
                // i.e. it reads the value as metres per second. For example, 10 gives 22.37, which
                // truncates to 22.
                int unitValue = (int) (vector.speed.getSourceValue() * 60 * 60 * 0.000621371192);
                speed = String.format("%s-%s", vector.getWindDirectionDescription(), unitValue);
                ex.printStackTrace();
            }
        }

        // Takes the characters at indexes 4 and 5 of the identifier, so identifiers shorter than
        // six characters throw here.
        String label = vector.identifier.substring(4, 6).toUpperCase();

        // Example title: Hail "AB" NE-25.
        String titleString = String.format("%s \"%s\" %s", vector.type, label, speed);
        String subtitleString = "";

        String type = vector.type;
        // These five severe types show reflectivity, VIL, BTI and shear rate. All other types show
        // reflectivity, height, top, VIL and hail details instead.
        if (TextUtils.equals(type, "Tornado High") || TextUtils.equals(type, "Tornado Low")
                || TextUtils.equals(type, "High winds") || TextUtils.equals(type, "Extreme Hail")
                || TextUtils.equals(type, "Hail")) {
            // Only the first entry has no leading newline, so when max reflectivity is missing the
            // subtitle starts with a blank line.
            if (vector.maxReflectivity != null) subtitleString += "Max " + vector.maxReflectivity.getDescription();
            if (vector.vil != null) subtitleString += "\nVIL " + vector.vil.getDescription();
            // bti is a primitive, so zero is the "absent" value and is omitted from the text.
            if (vector.bti != 0) subtitleString += "\nBTI " + String.format(Locale.US, "%.1f", vector.bti);
            if (vector.shearRate != null) subtitleString += "\nShear Rate " + vector.shearRate.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        } else {
            if (vector.maxReflectivity != null) subtitleString += "Max " + vector.maxReflectivity.getDescription();
            if (vector.height != null) subtitleString += "\nat " + vector.height.getDescription(Units.Meter, Units.Foot);
            if (vector.top != null) subtitleString += "\nTop " + vector.top.getDescription(Units.Meter, Units.Foot);
            if (vector.vil != null) subtitleString += "\nVIL " + vector.vil.getDescription();
            // Hail fields with a zero source value are skipped, as well as null ones.
            if (vector.hail != null && vector.hail.getSourceValue() != 0.0) subtitleString += "\nHail " + vector.hail.getDescription();
            if (vector.severeHail != null && vector.severeHail.getSourceValue() != 0.0) subtitleString += "\nSevere Hail " + vector.severeHail.getDescription();
            if (vector.hailSize != null && vector.hailSize.getSourceValue() != 0.0) subtitleString += "\nSize " + vector.hailSize.getDescription(Units.Centimeter, Units.Inch);
        }

        title.setText(titleString);
        subtitle.setText(subtitleString);

        return view;
    }
    // endregion
}
