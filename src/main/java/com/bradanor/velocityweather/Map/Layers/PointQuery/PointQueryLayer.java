package com.bradanor.velocityweather.Map.Layers.PointQuery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A {@link Layer} that displays a point query marker.
 */
public class PointQueryLayer extends Layer
{
    private Marker queryMarker;
    private PointQuery pointQuery;
    private OnPointQueryClickListener clickListener;

    @Override
    protected void onCreate(LayerOptions options) { }

    @Override
    protected void onDestroy()
    {
        // The field is not cleared, so getLocation can still return the position of a removed
        // marker after destroy.
        if(queryMarker != null)
            removeMarker(queryMarker);
        clickListener = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker)
    {
        // Clicks on any other marker in this layer remove the query pin, and the event is always
        // consumed, even for the pin itself.
        if (!marker.equals(queryMarker))
            hidePointQuery();

        // Returning true indicates we do not want super class to handle the click (event)
        return true;
    }

    /**
     * Get the current point query location
     *
     * @return the {@link LatLng} coordinate of the {@link PointQuery} location
     */
    public LatLng getLocation()
    {
        // Returns null when no query is shown.
        return queryMarker != null ? queryMarker.getPosition() : null;
    }

    /**
     * Show a point query on the map
     *
     * @param coordinate  the location of the point query
     * @param pointQuery a {@link PointQuery} to use for the info window title
     */
    public void showPointQuery(LatLng coordinate, PointQuery pointQuery)
    {
        // Remove overlapping stuff
        deselectWeatherMapMarkers();

        // Remove any previous query
        if(queryMarker != null)
            removeMarker(queryMarker);

        // Add the query marker
        this.pointQuery = pointQuery;
        queryMarker = addMarker(new MarkerOptions()
                .position(coordinate)
                .icon(PointQueryPinIcon.createPinIcon(getContext()))
                .draggable(false)
                .visible(true)
                .infoWindowAnchor(0.35f, 0.f) // draw info above the marker
                .anchor(0.35f, 1) // anchor around the tip of the marker
                .zIndex(getZIndex())
        );

        // Notify listener of point query placement
        if(clickListener != null)
            clickListener.onClick(pointQuery);

        if(isUseInfoWindow())
            queryMarker.showInfoWindow();
    }

    /**
     * Remove any currently plotted point query marker
     */
    public void hidePointQuery()
    {
        if(queryMarker == null)
            return;

        removeMarker(queryMarker);
        // pointQuery is kept after the pin is hidden; the next showPointQuery replaces it.
        queryMarker = null;
    }

    @Override
    protected View getInfoContents(Context context, Marker marker)
    {
        // Provide the contents if this is the query marker
        if (marker.equals(queryMarker))
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no parent because the map takes the returned view as the
            // info window contents.
            View infoWindow = inflater.inflate(R.layout.wm_info_window_layout, null);

            TextView title         = (TextView) infoWindow.findViewById(R.id.wm_infoWindow_TextView_title);
            TextView subtitle      = (TextView) infoWindow.findViewById(R.id.wm_infoWindow_TextView_subtitle);
            ImageView weatherImage = (ImageView) infoWindow.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
            ImageView arrowImage   = (ImageView) infoWindow.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

            // With a null query, the window still opens and shows a fallback title.
            if (pointQuery == null) {
                title.setText("No data");
            } else {
                String titleText = pointQuery.getDescription();
                title.setText(titleText);
            }

            subtitle.setVisibility(View.GONE);
            weatherImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);

            return infoWindow;
        }

        // No custom info window if this isn't the query marker
        return null;
    }

    public void setOnPointQueryClickListener(OnPointQueryClickListener listener)
    {
        this.clickListener = listener;
    }

    public interface OnPointQueryClickListener
    {
        /**
         * Called when a point query has been placed on the map.
         *
         * @param pointQuery    the {@link PointQuery} that was shown
         */
        void onClick(PointQuery pointQuery);
    }
}
