/*
 * Draws one cyclone on a layer and keeps every map object it adds, so that removeCyclone can take
 * them all off again. These objects are markers for the track history, forecast base and fan
 * points, segment polylines between points, outline polylines from each fan point's end points,
 * and the cone polygon. Markers are mapped to their points, so selections of this cyclone's
 * markers can be reported to a point click listener. All objects share one z-index, and sizes
 * scale with the system screen density.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the markers, polylines and polygon of a single tropical cyclone on a {@link Layer}.
 */
public class TropicalCyclonePresenter
{
    private float zIndex = 0f;

    /**
     * Set by presentCyclone and null until then.
     */
    @Nullable private TropicalCyclone cyclone;

    /**
     * Holds the cone polygon, or null when none was drawn or after removeCyclone.
     */
    private Polygon polygon;
    /**
     * Its keys are the markers this presenter added; onSelectMarker uses it to ignore markers that
     * belong to anything else.
     */
    private Map<Marker, TropicalCyclonePoint> markerPoints = new HashMap<>();
    /**
     * Holds every segment and outline polyline drawn, so they can be removed together.
     */
    private List<Polyline> polylines = new ArrayList<>();
    @Nullable private OnTropicalCyclonePointClickListener pointClickListener;

    private Context context;

    private Layer layer;

    public TropicalCyclonePresenter(Context context, Layer layer, float zIndex)
    {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }

    /**
     * Draws only the parts the cyclone has: each list is drawn only when it is non-empty, and the
     * polygon list must also be present, because each drawing helper requires at least one point.
     */
    public void presentCyclone(TropicalCyclone cyclone)
    {
        this.cyclone = cyclone;

        // draw history points
        if(!cyclone.historyPoints.isEmpty())
            drawHistoryPoints(cyclone.historyPoints);
        // draw fan points
        if(!cyclone.conePoints.isEmpty())
            drawConePoints(cyclone.conePoints);
        // draw polygon
        if(cyclone.polygonPoints != null && !cyclone.polygonPoints.isEmpty())
            drawPolygon(cyclone.polygonPoints);
    }

    /**
     * Each marker is removed through the layer while the loop walks the keys, and the map is
     * cleared only afterwards, so it is not changed during the loop.
     */
    public void removeCyclone()
    {
        // remove markers
        for(Marker marker: markerPoints.keySet())
            removeMarker(marker);
        markerPoints.clear();

        // remove polygon
        if(polygon != null)
            polygon.remove();
        // Reset so that a later call skips the polygon.
        polygon = null;

        // remove polylines
        for(Polyline polyline: polylines)
            polyline.remove();
        polylines.clear();
    }

    /** draw cone points and connect endpoints */
    private void drawConePoints(@NonNull @Size(min = 1) List<TropicalCyclonePoint> tropicalPoints)
    {
        Preconditions.checkNotNullOrEmpty(tropicalPoints, "tropicalPoints cannot be null or empty");

        // draw base point
        drawBasePoint(tropicalPoints.get(0));

        // no fan points without a second point
        if(tropicalPoints.size() < 2)
            return;

        // draw fan points, segments and end point polylines
        for(int i = 1; i < tropicalPoints.size(); i++)
        {
            // The first point is the base point and each later one is a fan point; e.g. four
            // points give one base marker, three fan markers and three segments joining
            // neighbours. Outline polylines need at least two end points, so shorter lists are
            // skipped.
            TropicalCyclonePoint point = tropicalPoints.get(i);

            // draw fan point
            drawFanPoint(point);

            // draw segment
            TropicalCyclonePoint prePoint = tropicalPoints.get(i - 1);
            // The segment colour comes from the first argument, which here is the later point, so
            // each segment takes the classification of the fan point it leads to.
            drawSegment(point, prePoint);

            // draw polyline
            if(point.endPoints != null && point.endPoints.size() >= 2)
                drawPolyline(point.endPoints);
        }
    }

    /** draw base point */
    private void drawBasePoint(@NonNull TropicalCyclonePoint point)
    {
        Preconditions.checkNotNull(point, "point cannot be null");

        // create base point bitmap
        BitmapDescriptor icon = basePointIcon(point, getDensity());

        // create marker for the point
        MarkerOptions markerOptions = new MarkerOptions()
                .position(point.coordinate)
                .visible(true)
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .zIndex(getZIndex());
        // The point is stored both as the marker tag and in markerPoints: the map marks ownership,
        // and the tag is what onSelectMarker reports.
        Marker marker = addMarker(markerOptions);
        marker.setTag(point);

        // add marker to markers
        markerPoints.put(marker, point);
    }

    /** draw fan point */
    private void drawFanPoint(@NonNull TropicalCyclonePoint point)
    {
        Preconditions.checkNotNull(point, "point cannot be null");

        // create fan point bitmap
        BitmapDescriptor icon = fanPointIcon(point, getDensity());

        // create marker for the point
        MarkerOptions markerOptions = new MarkerOptions()
                .position(point.coordinate)
                .visible(true)
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .zIndex(getZIndex());
        // The marker setup is the same as for the base point; only the icon differs.
        Marker marker = addMarker(markerOptions);
        marker.setTag(point);

        // add marker to markers
        markerPoints.put(marker, point);
    }

    /** draw segment */
    private void drawSegment(@NonNull TropicalCyclonePoint startPoint, @NonNull TropicalCyclonePoint endPoint)
    {
        Preconditions.checkNotNull(startPoint, "startPoint cannot be null");
        Preconditions.checkNotNull(endPoint, "endPoint cannot be null");

        // A colour of 0 (fully transparent black) means no colour for this classification, and an
        // unknown or missing classification has none, so the fixed default colour is used instead.
        int segmentColor = Resources.hurricaneColors.getOrDefault(startPoint.classificationValue, 0);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.add(startPoint.coordinate);
        polylineOptions.add(endPoint.coordinate);
        polylineOptions.zIndex(getZIndex());
        // Width is in pixels, 3 times the density, e.g. 6 at density 2.
        polylineOptions.width(3 * getDensity());
        polylineOptions.color(segmentColor == 0 ? Color.parseColor("#C82D71AD") : segmentColor);
        Polyline polyline = addPolyline(polylineOptions);
        polylines.add(polyline);
    }

    /** draw polyline */
    private void drawPolyline(@NonNull @Size(min = 2) List<LatLng> polygonPoints)
    {
        // At least two positions are needed to form a line; drawConePoints already skips shorter
        // lists.
        Preconditions.checkNotNullOrSize(polygonPoints, 2,"polygonPoints cannot be null or has size < 2");

        PolylineOptions polylineOptions = new PolylineOptions();
        for(LatLng point: polygonPoints)
            polylineOptions.add(point);
        // The int cast truncates: at density 3, 1.5 × 3 = 4.5 gives a width of 4.
        polylineOptions.width((int)(1.5 * getDensity()));
        polylineOptions.color(Color.parseColor("#C82D71AD"));
        polylineOptions.zIndex(getZIndex());
        Polyline polyline = addPolyline(polylineOptions);
        polylines.add(polyline);
    }

    /** draw polygon */
    private void drawPolygon(@NonNull @Size(min = 1) List<LatLng> polygonPoints)
    {
        // Fill and stroke use fixed colours that do not depend on classification.
        Preconditions.checkNotNullOrEmpty(polygonPoints, "polygonPoints cannot be null or empty");
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.strokeColor(Color.parseColor("#C82D71AD"));
        polygonOptions.strokeWidth((int)(1.5 * getDensity()));
        polygonOptions.fillColor(Color.parseColor("#8C6A6A6A"));
        polygonOptions.zIndex(getZIndex());
        // Points are added in list order, and the map closes the shape between the last point and
        // the first.
        polygonOptions.addAll(polygonPoints);
        polygon = addPolygon(polygonOptions);
    }

    /** draw history points and connect points */
    private void drawHistoryPoints(@NonNull @Size(min = 1) List<TropicalCyclonePoint> tropicalPoints)
    {
        Preconditions.checkNotNullOrEmpty(tropicalPoints, "tropicalPoints cannot be null or empty");

        // The loop stops one short of the end so every point has a next point to join: n points
        // give n-1 markers and n-1 segments, and a single point draws nothing.
        for(int i = 0; i < tropicalPoints.size() - 1; i++)
        {
            // create history point bitmap
            TropicalCyclonePoint point = tropicalPoints.get(i);
            // An unknown or missing classification gets the default track colour.
            int color = Resources.hurricaneColors.getOrDefault(point.classificationValue, Color.parseColor("#C82D71AD"));
            // The classification colour is used for both the marker icon and the segment to the
            // next point.
            BitmapDescriptor icon = historyPointIcon(color, getDensity());

            // create marker for the point
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(point.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(icon)
                    .zIndex(getZIndex());
            Marker marker = addMarker(markerOptions);
            marker.setTag(point);

            // add marker to markers
            this.markerPoints.put(marker, point);

            // draw polyline
            TropicalCyclonePoint nextPoint = tropicalPoints.get( i + 1 );
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.add(point.coordinate);
            polylineOptions.add(nextPoint.coordinate);
            polylineOptions.zIndex(getZIndex());
            polylineOptions.width(3 * getDensity());
            // A colour mapped to 0 falls back to the default here as well.
            polylineOptions.color(color == 0 ? Color.parseColor("#C82D71AD") : color);
            Polyline polyline = addPolyline(polylineOptions);
            polylines.add(polyline);
        }
    }

    public void onSelectMarker(Marker selectedMarker)
    {
        // Only markers this presenter added are reported, with the point read from the tag set
        // when the marker was created.
        if(pointClickListener != null && markerPoints.containsKey(selectedMarker))
            pointClickListener.onTropicalCyclonePointClick(this, (TropicalCyclonePoint) selectedMarker.getTag());
    }

    /**
     * Deselection needs no action here.
     */
    public void onDeselectMarker(Marker deselectedMarker) {}

    public void setOnTropicalCyclonePointClickListener(@Nullable OnTropicalCyclonePointClickListener pointClickListener)
    {
        this.pointClickListener = pointClickListener;
    }

    @Nullable
    public TropicalCyclone getTropicalCyclone()
    {
        return cyclone;
    }

    /**
     * The presenter passes itself with each tap, so one listener can tell apart the cyclones of
     * several presenters.
     */
    public interface OnTropicalCyclonePointClickListener
    {
        void onTropicalCyclonePointClick(@NonNull TropicalCyclonePresenter tropicalCyclonePresenter, @NonNull TropicalCyclonePoint point);
    }

    private Context getContext()
    {
        return context;
    }

    private Polyline addPolyline(PolylineOptions options)
    {
        // Map objects are added through the layer rather than directly to a map.
        return layer.addPolyline(options);
    }

    private Polygon addPolygon(PolygonOptions options)
    {
        return layer.addPolygon(options);
    }

    private Marker addMarker(MarkerOptions options)
    {
        return layer.addMarker(options);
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
        // Density comes from the system resources, not from the stored context.
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }

    private BitmapDescriptor historyPointIcon(int color, float density)
    {
        // Icons are square, with a side of 30 density-scaled pixels, e.g. 60 at density 2.
        int size = (int) (30 * density);
        return TropicalCycloneResources.getHistoryPointBitmapDescriptor(size, size, color);
    }

    private BitmapDescriptor basePointIcon(TropicalCyclonePoint point, float density)
    {
        // Base and fan icons depend on the point's classification and on the context, while
        // history icons depend only on the colour.
        return TropicalCycloneResources.getBasePointBitmapDescriptor(getContext(), point.classificationValue, (int)(30 * density));
    }

    private BitmapDescriptor fanPointIcon(TropicalCyclonePoint point, float density)
    {
        return TropicalCycloneResources.getFanPointBitmapDescriptor(getContext(), point.classificationValue, (int)(30 * density));
    }
}
