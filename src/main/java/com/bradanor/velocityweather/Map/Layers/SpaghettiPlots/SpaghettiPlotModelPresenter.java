/*
 * Draws one forecast model track of a spaghetti plot: a start marker with a dot icon, an end
 * marker with a text label, a colored polyline through every point, and a hidden white polyline
 * used as a highlight. Markers carry the model code as their title and their point as their tag.
 * Select and deselect events are matched against that title, so each presenter ignores other
 * models' markers. Selecting shows the highlight, swaps the start icon, raises the colored line,
 * creates or shows inner-point markers, then reports the point. Deselecting reverses this, hiding
 * but keeping the inner markers.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotModelPresenter {

    public interface OnSpaghettiPlotModelPointClickListener {
        void onSpaghettiPlotModelPointClick(SpaghettiPlotModelPresenter spaghettiPlotModelPresenter, SpaghettiPlotPoint spaghettiPlotPoint);
    }

    /**
     * Base z-index for every marker and polyline; the colored line moves to 1000 while selected.
     */
    private float zIndex = 0.0f;
    /**
     * Screen density read from the system resources, used to scale icon size and line widths.
     */
    private float density;
    @Nullable private SpaghettiPlotModel model;
    private Marker endMarker;
    private Marker startMarker;
    /**
     * Markers for the inner points. They are created on the first select, only hidden on deselect,
     * and emptied by removeSpaghettiPlotModel.
     */
    private List<Marker> intermediateMarkers;
    private Polyline highlightPolyline;
    private Polyline colorPolyline;
    /**
     * Unhighlighted and highlighted dot icons for the start and inner markers, both built in the
     * model's color in presentSpaghettiPlotModel.
     */
    private BitmapDescriptor normalIcon;
    private BitmapDescriptor highlightIcon;
    private Context context;
    private Layer layer;
    @Nullable private OnSpaghettiPlotModelPointClickListener pointClickListener;

    public SpaghettiPlotModelPresenter(Context context, Layer layer, float zIndex) {
        this.intermediateMarkers = new ArrayList<>();
        this.density = Resources.getSystem().getDisplayMetrics().density;
        this.layer = layer;
        this.zIndex = zIndex;
        this.context = context;
    }

    public void presentSpaghettiPlotModel(@NonNull SpaghettiPlotModel spaghettiPlotModel) {
        model = Preconditions.checkNotNull(spaghettiPlotModel, "mModel cannot be null");
        List<SpaghettiPlotPoint> modelPoints = spaghettiPlotModel.points;

        // Tracks of two or fewer points draw nothing, though model is still set so that title
        // matching works. Every drawn field then stays null, which the null checks in remove and
        // select handle.
        if (modelPoints.size() > 2) {
            float density = getDensity();
            // Icons are 15 dp square; at density 2.0 that is 30 pixels.
            int size = (int)(15 * density);

            normalIcon = SpaghettiBitmaps.getMarkerDescriptor(size, size, spaghettiPlotModel.color, false, density);
            highlightIcon = SpaghettiBitmaps.getMarkerDescriptor(size, size, spaghettiPlotModel.color, true, density);

            SpaghettiPlotPoint startSpaghettiPlotPoint = modelPoints.get(0);
            Marker startMarker = addMarker(new MarkerOptions()
                    .position(startSpaghettiPlotPoint.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(normalIcon)
                    .title(spaghettiPlotModel.getCode())
                    .zIndex(getZIndex()));
            // The tag lets the layer read the point back from a clicked marker. The title is what
            // onSelectMarker compares.
            startMarker.setTag(startSpaghettiPlotPoint);
            this.startMarker = startMarker;

            SpaghettiPlotPoint endSpaghettiPlotPoint = modelPoints.get(modelPoints.size()-1);
            // The end marker shows the model's name in a darker shade of its color instead of a
            // dot.
            BitmapDescriptor textIcon = SpaghettiBitmaps.getTextDescriptor(size, darkenColor(spaghettiPlotModel.color), spaghettiPlotModel.name);
            Marker endMarker = addMarker(new MarkerOptions()
                    .position(endSpaghettiPlotPoint.coordinate)
                    .visible(true)
                    .anchor(0.5f, 0.5f)
                    .icon(textIcon)
                    .title(spaghettiPlotModel.getCode())
                    .zIndex(getZIndex()));
            endMarker.setTag(endSpaghettiPlotPoint);
            this.endMarker = endMarker;

            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.zIndex(getZIndex());
            polylineOptions.width(2 * density);
            int typeColor = spaghettiPlotModel.color;
            // A color of 0 (fully transparent) is replaced by the fixed default parsed below.
            if (typeColor == 0) {
                typeColor = Color.parseColor("#C82D71AD");
            }
            polylineOptions.color(typeColor);
            for (SpaghettiPlotPoint point : modelPoints) {
                polylineOptions.add(point.coordinate);
            }
            this.colorPolyline = addPolyline(polylineOptions);

            // We add the highlight later so it properly appears above the colorPolyline
            polylineOptions.zIndex(getZIndex() + Float.MIN_VALUE);
            // The same options are reused, so the highlight has the same points. At twice the
            // width and in white, it shows as an outline once the colored line is raised above it
            // on select.
            polylineOptions.width(4 * density);
            polylineOptions.color(Color.WHITE);

            Polyline highlightPolyline = addPolyline(polylineOptions);
            this.highlightPolyline = highlightPolyline;
            this.highlightPolyline.setVisible(false);
        }
    }

    /**
     * Each field is null-checked because tracks of two or fewer points never created them.
     */
    public void removeSpaghettiPlotModel() {
        if (colorPolyline != null) {
            colorPolyline.remove();
        }

        if (highlightPolyline != null) {
            highlightPolyline.remove();
        }

        if (startMarker != null) {
            removeMarker(startMarker);
        }

        if (endMarker != null) {
            removeMarker(endMarker);
        }

        for (Marker marker : intermediateMarkers) {
            if (marker != null) {
                removeMarker(marker);
            }
        }
        // Clearing makes the next onSelectMarker create fresh inner markers.
        intermediateMarkers.clear();
    }

    public boolean isContainsMarker(Marker marker) {
        // Matches by model code ignoring case, the same test that onSelectMarker and onDeselect
        // use. getModel must already be set, or this throws.
        return marker.getTitle().equalsIgnoreCase(getModel().getCode());
    }

    /**
     * Handles when a marker is selected.
     * @param markerSelected the selected Marker
     */
    public void onSelectMarker(Marker markerSelected) {
        // Every marker carries its model's code as its title, so markers from other models return
        // here. Two models with the same code would both react.
        if (!markerSelected.getTitle().equalsIgnoreCase(getModel().getCode())) {
            return;
        }

        if (highlightPolyline != null) {
            highlightPolyline.setVisible(true);
        }

        if (colorPolyline != null) {
            // 1000 puts the colored line above the white highlight and above tracks at lower
            // z-indexes, so the selected track sits on top.
            colorPolyline.setZIndex(1000);
        }

        if (startMarker != null) {
            startMarker.setIcon(highlightIcon);
        }

        // Inner markers are built lazily on the first select, for indexes 1 to size-2, skipping
        // start and end; a 5-point track gets markers at 1, 2 and 3. Later selects only make them
        // visible again.
        if (intermediateMarkers.isEmpty()) {
            List<SpaghettiPlotPoint> points = model.points;
            for (int i = 1; i < points.size()-1; i++) {
                SpaghettiPlotPoint point = points.get(i);
                Marker marker = addMarker(new MarkerOptions()
                        .position(point.coordinate)
                        .visible(true)
                        .anchor(0.5f, 0.5f)
                        .icon(highlightIcon)
                        .title(model.getCode())
                        .zIndex(getZIndex()));
                marker.setTag(point);
                intermediateMarkers.add(marker);
            }
        } else {
            for (Marker marker : intermediateMarkers) {
                marker.setVisible(true);
            }
        }

        if (pointClickListener != null) {
            // Reports the point of the marker that was selected, which may be the start, the end
            // or an inner point.
            pointClickListener.onSpaghettiPlotModelPointClick(this, (SpaghettiPlotPoint)markerSelected.getTag());
        }
    }

    /**
     * Handles when a marker is deselected.
     * @param markerDeselected the deselected Marker
     */
    public void onDeselect(Marker markerDeselected) {
        if (!markerDeselected.getTitle().equalsIgnoreCase(getModel().getCode())) {
            return;
        }

        if (highlightPolyline != null) {
            highlightPolyline.setVisible(false);
        }

        if (colorPolyline != null) {
            // Restores a z-index near the base, below the 1000 used while selected.
            colorPolyline.setZIndex(getZIndex() + Float.MIN_VALUE);
        }

        if (startMarker != null) {
            startMarker.setIcon(normalIcon);
        }

        for (Marker marker : intermediateMarkers) {
            marker.setVisible(false);
        }
    }

    public void setPointClickListener(OnSpaghettiPlotModelPointClickListener listener) {
        this.pointClickListener = listener;
    }

    public SpaghettiPlotModel getModel() {
        return model;
    }

    /**
     * Subtracts 100 from each channel, stopping at 0, and Color.rgb makes the result opaque: (180,
     * 60, 250) becomes (80, 0, 150).
     */
    private int darkenColor(int color) {
        int R = (Color.red(color)-100 > 0) ? Color.red(color)-100 : 0;
        int G = (Color.green(color)-100 > 0) ? Color.green(color)-100 : 0;
        int B = (Color.blue(color)-100 > 0) ? Color.blue(color)-100 : 0;
        return Color.rgb(R,G,B);
    }

    private Polyline addPolyline(PolylineOptions polylineOptions) {
        return layer.addPolyline(polylineOptions);
    }

    private Marker addMarker(MarkerOptions markerOptions) {
        return layer.addMarker(markerOptions);
    }

    private void removeMarker(@NonNull Marker marker) {
        layer.removeMarker(marker);
    }

    private float getZIndex() {
        return zIndex;
    }

    private float getDensity() {
        return density;
    }

}
