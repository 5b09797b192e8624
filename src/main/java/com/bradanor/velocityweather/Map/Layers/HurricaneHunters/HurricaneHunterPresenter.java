/*
 * Draws one Hurricane Hunter flight on a map layer: presentHurricaneHunter loads the three icons,
 * draws the flight track as a yellow polyline and adds a marker per point, with the airplane point
 * rotated by airplaneRotationAngle. Each marker is tagged with its point and recorded in
 * markerPoints, which lets selection events skip markers this presenter did not create. Selecting
 * a base marker swaps in the selected icon and notifies the point click listener; deselecting
 * swaps it back. removeHurricaneHunter deletes the polyline and markers from the layer and drops
 * the icons.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HurricaneHunterPresenter
{
    /**
     * Receives this presenter along with the point, so the receiver can look up the whole flight
     * through getHurricaneHunter.
     */
    public interface OnHurricaneHunterPointClickListener
    {
        void OnHurricaneHunterPointClick(@NonNull HurricaneHunterPresenter hurricaneHunterPresenter, @NonNull HurricaneHunterPoint hurricaneHunterPoint);
    }

    public HurricaneHunterPresenter(Context context, Layer layer, float zIndex)
    {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }

    private float zIndex;
    private Context context;
    private Layer layer;

    /**
     * Loaded by each presentHurricaneHunter call and nulled by removeHurricaneHunter, so these
     * icons are only set between those two calls.
     */
    private BitmapDescriptor baseSelectedIcon;
    private BitmapDescriptor baseIcon;
    private BitmapDescriptor airplaneIcon;
    private Polyline polyline;
    private OnHurricaneHunterPointClickListener pointClickListener;
    /**
     * Maps every marker this presenter added to its point; the keys are what removeHurricaneHunter
     * deletes and what containsMarker checks.
     */
    private Map<Marker, HurricaneHunterPoint> markerPoints = new HashMap<>();
    private HurricaneHunter hurricaneHunter;

    public void presentHurricaneHunter(@NonNull HurricaneHunter hurricaneHunter)
    {
        this.hurricaneHunter = Preconditions.checkNotNull(hurricaneHunter, "hurricaneHunter cannot be null");
        // The icons must be loaded before addPointMarkers, which reads baseIcon and airplaneIcon
        // while building each marker.
        baseSelectedIcon = HurricaneHunterIcons.getSelectedIcon(getContext());
        baseIcon = HurricaneHunterIcons.getUnselectedIcon(getContext());
        airplaneIcon = HurricaneHunterIcons.getAirplaneIcon(getContext());

        drawTrack(hurricaneHunter.points);
        addPointMarkers(hurricaneHunter.airplaneRotationAngle, hurricaneHunter.points);
    }

    private void drawTrack(@NonNull @Size(min = 1) List<HurricaneHunterPoint> points)
    {
        Preconditions.checkNotNullOrEmpty(points, "points cannot be null or empty");
        PolylineOptions poly = new PolylineOptions();
        poly.color(Color.YELLOW);
        poly.zIndex(getZIndex());
        // Width is 3 density-independent pixels scaled by the display density, e.g. a density of
        // 2.0 gives a 6 px line.
        poly.width(3 * getDensity());
        for (HurricaneHunterPoint point : points)
            poly.add(point.coordinate);
        polyline = addPolyline(poly);
    }

    private void addPointMarkers(double airplaneRotationAngle, @NonNull List<HurricaneHunterPoint> points)
    {
        Preconditions.checkNotNullOrEmpty(points, "points cannot be null or empty");
        for ( HurricaneHunterPoint point : points)
        {
            // Anchor (0.5, 0.5) centres the icon on the coordinate, so the airplane icon rotates
            // about its own centre.
            MarkerOptions markerOptions = new MarkerOptions().position(point.coordinate).anchor(0.5f, 0.5f);
            if (point.type == HurricaneHunterPoint.Type.AIRPLANE)
            {
                // Only the AIRPLANE point is rotated and anchors its info window at the icon
                // centre; every other point type gets the unselected base icon.
                markerOptions.rotation((float) airplaneRotationAngle);
                markerOptions.icon(airplaneIcon);
                markerOptions.infoWindowAnchor(0.5f, 0.5f);
            }
            else
            {
                markerOptions.icon(baseIcon);
            }
            Marker marker = addMarker(markerOptions.zIndex(getZIndex()));
            // The tag lets the selection handlers and
            // HurricaneHuntersPresenter.getHurricaneHunterPoint recover the point from the marker
            // alone.
            marker.setTag(point);
            markerPoints.put(marker, point);
        }
    }

    public void removeHurricaneHunter()
    {
        if (polyline != null)
        {
            polyline.remove();
            polyline = null;
        }

        for (Marker marker : markerPoints.keySet())
        {
            removeMarker(marker);
        }
        // Clearing after the loop avoids changing the key set while it is being iterated.
        markerPoints.clear();

        baseSelectedIcon = null;
        baseIcon = null;
        airplaneIcon = null;
    }

    private boolean containsMarker(Marker marker)
    {
        return markerPoints.containsKey(marker);
    }

    public void onSelectMarker(Marker marker)
    {
        // HurricaneHuntersPresenter forwards every selection to all flight presenters, so a marker
        // missing from markerPoints belongs to another flight and is ignored here.
        if (!containsMarker(marker)) return;
        HurricaneHunterPoint point = (HurricaneHunterPoint) marker.getTag();

        // Only BASE points swap icons; the airplane keeps its icon, yet the listener below is
        // still called for any point type.
        if (point.type == HurricaneHunterPoint.Type.BASE)
            marker.setIcon(baseSelectedIcon);

        if (pointClickListener != null)
            pointClickListener.OnHurricaneHunterPointClick(this, point);
    }

    public void onDeselectMarker(Marker marker)
    {
        if (!containsMarker(marker)) return;
        HurricaneHunterPoint point = (HurricaneHunterPoint) marker.getTag();
        if (point.type == HurricaneHunterPoint.Type.BASE)
            marker.setIcon(baseIcon);
    }

    public void setOnHurricaneHunterPointClickListener(@Nullable OnHurricaneHunterPointClickListener onHurricaneHunterPointClickListener)
    {
        pointClickListener = onHurricaneHunterPointClickListener;
    }

    public HurricaneHunter getHurricaneHunter()
    {
        return hurricaneHunter;
    }

    private Context getContext()
    {
        return context;
    }

    private Polyline addPolyline(PolylineOptions polylineOptions)
    {
        return layer.addPolyline(polylineOptions);
    }

    private Marker addMarker(MarkerOptions markerOptions)
    {
        return layer.addMarker(markerOptions);
    }

    private void removeMarker(@NonNull Marker marker)
    {
        layer.removeMarker(marker);
    }

    private float getZIndex()
    {
        return zIndex;
    }

    private float getDensity()
    {
        // Reads the system resources rather than the held context, giving the density of the
        // device's default display.
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
