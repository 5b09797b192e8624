package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * View the current set of reported earthquakes via the EarthquakesLayer. The EarthquakesLayer optionally
 * allows the user to control what is seen on the map through filter min magnitude and max age. The
 * events shown on the map are shown with marker images drawn per magnitude level and kept in the
 * media cache.
 */
public final class EarthquakesLayer extends Layer implements EarthquakesLayerContract.LoadEarthquakesCallback
{
    /**
     * Default filters: magnitude 4.0 or more and at most 72 hours old.
     */
    private float minMagnitude = 4.0f;
    private int maxAgeHours = 72;

    /** The list of earthquakes loaded from the server. This can be filtered on the client. */
    private @Nullable List<Earthquake> earthquakes;

    /** A map of markers to the earthquakes they represent. */
    private Map<Marker, Earthquake> markerEarthquakes = new ConcurrentHashMap<>();

    /**
     * Formats the issue time shown in the info window.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, h:mm aa",
            Locale.US);

    /** The loader will load earthquake models from the Velocity server. */
    private EarthquakesLayerContract.Loader loader;

    @Override
    protected void onCreate(final LayerOptions options)
    {
        Preconditions.checkInstanceOf(options, EarthquakesLayerOptions.class);

        loader = new EarthquakesLoader();
        // The server request uses the maxAgeHours value at creation time; later setMaxAge calls
        // only filter on the client and never reload.
        loader.getEarthquakes(maxAgeHours, this);
    }

    @Override
    protected void onDestroy()
    {
        loader.cancel();
        // Setting the loader to null after cancel means a second onDestroy would throw.
        loader = null;

        clearMarkers();
        // Clearing the listener stops later clicks from reaching the previous owner.
        clickListener = null;
    }

    /**
     * Implementation of the {@link EarthquakesLayerContract.LoadEarthquakesCallback LoadEarthquakesCallback} interface.
     * This method is called when the data request is successful; it stores the
     * earthquakes and adds markers for those that pass the filters.
     */
    @Override
    public void onEarthquakesLoaded(@NonNull final List<Earthquake> earthquakes)
    {
        // The full unfiltered list is kept so that filter changes can rebuild the markers without
        // a new request.
        this.earthquakes = earthquakes;

        addEarthquakeMarkers(earthquakes);
    }

    @Override
    public void onDataNotAvailable() { }

    public float getMinMagnintude()
    {
        return minMagnitude;
    }

    /**
     * Update the minimum magnitude and reload the layer using the new filter.
     *
     * @param minMagnitudeValue the new minimum magnitude
     */
    public void setMinMagnintude(final float minMagnitudeValue)
    {
        minMagnitude = minMagnitudeValue;

        // Old markers are always removed first, so changing a filter never leaves duplicate
        // markers.
        clearMarkers();

        // Update the markers when loading finishes.
        if (earthquakes == null)
        {
            // Before the data arrives only the filter is stored; onEarthquakesLoaded applies it
            // later.
            return;
        }

        addEarthquakeMarkers(earthquakes);
    }

    public int getMaxAge()
    {
        return maxAgeHours;
    }

    /**
     * Update the maximum age and reload the layer using the new filter.
     *
     * @param maxAgeHoursValue the new maximum age
     */
    public void setMaxAge(final int maxAgeHoursValue)
    {
        maxAgeHours = maxAgeHoursValue;

        // Raising maxAge here cannot show events older than the age sent with the first request.
        clearMarkers();

        // Update the markers when loading finishes.
        if (earthquakes == null)
        {
            return;
        }

        addEarthquakeMarkers(earthquakes);
    }

    /**
     * Add all the markers that meet the filter criteria.
     *
     * @param earthquakes the list of earthquakes received
     */
    private void addEarthquakeMarkers(final List<Earthquake> earthquakes)
    {
        // Hours are converted to milliseconds in long arithmetic; 72 h gives 259,200,000.
        final Date maxAge = new Date(new Date().getTime() - maxAgeHours * 60 * 60 * 1000L);

        for (Earthquake earthquake : earthquakes)
        {
            // Magnitude is inclusive, so 4.0 passes at minMagnitude 4.0; issue time must be
            // strictly after the cutoff.
            if (earthquake.magnitude.getSourceValue() >= minMagnitude && earthquake.issueTime.after(maxAge))
            {
                addEarthquakeMarker(earthquake);
            }
        }
    }

    /**
     * Draw a circular marker at the lat/lon with a color related to the magnitude of the earthquake.
     *
     * @param earthquake the earthquake to draw
     */
    private void addEarthquakeMarker(final Earthquake earthquake)
    {
        // The magnitude is cut to an int before the icon lookup, so 4.9 and 4.1 share the same
        // level-4 icon.
        final BitmapDescriptor descriptor = EarthquakeIcons.getMarkerIcon(getContext(), (int) earthquake.magnitude.getSourceValue());

        final MarkerOptions markerOptions = new MarkerOptions()
                .position(earthquake.coordinate)
                .visible(true)
                .anchor(0.5f, 0.5f)
                .icon(descriptor)
                .zIndex(getZIndex());
        final Marker marker = addMarker(markerOptions);

        // Add the marker and earthquake to the map.
        markerEarthquakes.put(marker, earthquake);
    }

    /**
     * Remove all displayed earthquake markers and clear the marker/earthquake mapping
     */
    private void clearMarkers()
    {
        // The key set of a ConcurrentHashMap can be walked while markers are removed without a
        // ConcurrentModificationException.
        for (Marker marker : markerEarthquakes.keySet())
        {
            removeMarker(marker);
        }
        markerEarthquakes.clear();
    }

    /**
     * Shows the info window if enabled and notifies the click listener
     * of the selected earthquake. The click event is always consumed.
     *
     * @see #setOnEarthquakeClickListener(OnEarthquakeClickListener)
     */
    @Override
    protected boolean onSelectMarker(@NonNull final Marker marker)
    {
        // This can be null for a marker the map does not contain; the listener is still called
        // with null.
        final Earthquake earthquake = markerEarthquakes.get(marker);

        if (isUseInfoWindow())
        {
            marker.showInfoWindow();
        }

        if (clickListener != null)
        {
            clickListener.onClick(earthquake, false);
        }

        // Returning true consumes the click, so the map's default marker behaviour does not run.
        return true;
    }

    @Override
    protected View getInfoContents(final Context context, final Marker marker)
    {
        // Initialize the info view for the layer.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the map info window adapter takes a standalone view.
        final View infoWindow = inflater.inflate(R.layout.wm_info_window_layout, null);
        final TextView title = infoWindow.findViewById(R.id.wm_infoWindow_TextView_title);
        final TextView subtitle = infoWindow.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        final ImageView image = infoWindow.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        final ImageView arrow = infoWindow.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
        title.setText("Earthquake");
        subtitle.setText("No data");
        image.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);

        // Only markers added by this layer have an earthquake.
        final Earthquake earthquake = markerEarthquakes.get(marker);
        if (earthquake != null)
        {
            // Build up the text to describe the Earthquake.
            String text = "ID: " + earthquake.identifier;
            text += "\nCoordinate " + String.format(Locale.US, "[%.2f, %.2f]", earthquake.coordinate.latitude,
                    earthquake.coordinate.longitude);
            if (earthquake.depth != null)
            {
                // Depth is optional; this line is left out entirely when it is null.
                text += "\nDepth " + earthquake.depth.getDescription(Units.Meter, Units.Foot);
            }
            text += "\nMagnitude " + earthquake.magnitude.getSourceValue() + " " + earthquake.magnitude.getUnits();
            text += "\nIssue time " + dateFormat.format(earthquake.issueTime);

            subtitle.setText(text);
        }

        return infoWindow;
    }

    public interface OnEarthquakeClickListener
    {
        void onClick(Earthquake earthquake, boolean isTouch);
    }

    private OnEarthquakeClickListener clickListener;

    public List<Earthquake> getEarthquakes()
    {
        if (earthquakes == null)
        {
            return Collections.emptyList();
        }
        else
        {
            // Callers get a read-only view, so they cannot change the list that filter changes
            // rebuild markers from.
            return Collections.unmodifiableList(earthquakes);
        }
    }

    /**
     * Sets the click listener to consume click events.
     *
     * @param clickListener the click handler
     */
    public void setOnEarthquakeClickListener(final OnEarthquakeClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

}
