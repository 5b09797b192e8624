/*
 * Draws alert polygons on the map, each as a black outline polyline under a filled polygon that
 * uses the alert's stroke colour. onCreate starts an asynchronous load, and when the array arrives
 * it replaces the stored list and the layer redraws. Every redraw first removes the overlays it
 * added before, so the two overlay lists hold only what is on the map now. In visible-only mode
 * each camera change redraws just the polygons whose bounds meet the visible region. Point queries
 * build a new NWS alerts query for each call.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class AlertPolygonsLayer extends Layer implements AlertPolygonsContract.LoadAlertPolygonsCallback {

    private AlertPolygonsLoader loader;

    /**
     * Starts empty so that a camera change before the load finishes draws nothing instead of
     * failing.
     */
    private List<AlertPolygon> polygons = new ArrayList<>();
    /**
     * Map objects added by drawPolygon, kept so clearPolygons can remove them from the map again.
     */
    private List<Polygon> polygonOverlays = new ArrayList<>();
    private List<Polyline> polylineOverlays = new ArrayList<>();

    private boolean drawOnlyVisiblePolygons;

    @Override
    protected void onCreate(LayerOptions options) {
        AlertPolygonsLayerOptions aOpt = Preconditions.checkInstanceOf(options, AlertPolygonsLayerOptions.class);

        loader = new AlertPolygonsLoader();
        loader.getAlertPolygons(this);

        drawOnlyVisiblePolygons = aOpt.isDrawOnlyVisiblePolygons();
    }

    @Override
    public void onAlertPolygonsLoaded(@NonNull AlertPolygonArray polygons) {
        this.polygons = polygons;
        refreshPolygons();
    }

    private void refreshPolygons() {
        // Clearing first matters because visible-only mode redraws on every camera move, and
        // without it the overlays would pile up as duplicates.
        clearPolygons();

        if (drawOnlyVisiblePolygons) {
            drawVisiblePolygons(polygons, getVisibleRegion());
        } else {
            drawPolygons(polygons);
        }
    }

    private void drawPolygons(List<AlertPolygon> alertPolygons) {
        // One width factor for both shapes, e.g. getScale() of 1 gives 3, so the outline is 4.2
        // wide and the fill stroke 3.
        float scale = getScale() * 3f;

        for (AlertPolygon polygon : alertPolygons) {
            drawPolygon(polygon, scale);
        }
    }

    private void drawVisiblePolygons(List<AlertPolygon> alertPolygons, @NonNull VisibleRegion visibleRegion) {
        float scale = getScale() * 3f;

        for (AlertPolygon polygon : alertPolygons) {
            // This is a bounding-box test, so a polygon only partly in view, or whose box touches
            // the view while its shape does not, is still drawn.
            if (!MapHelper.intersects(visibleRegion.latLngBounds, polygon.bounds)) continue;

            drawPolygon(polygon, scale);
        }
    }

    private void drawPolygon(AlertPolygon polygon, float scale) {
        PolylineOptions outlineOptions = new PolylineOptions();
        outlineOptions.color(Color.BLACK);
        // The outline sits 0.1 below the fill and is 1.4 times wider than its stroke, so it shows
        // as a dark rim around the coloured edge.
        outlineOptions.zIndex(getZIndex() - 0.1f);
        outlineOptions.width(1.4f * scale);
        outlineOptions.clickable(false);
        outlineOptions.addAll(polygon.points);

        Polyline outline = addPolyline(outlineOptions);
        // Only overlays the map actually returned are tracked, so clearPolygons never calls remove
        // on null.
        if (outline != null) polylineOverlays.add(outline);


        PolygonOptions fillOptions = new PolygonOptions();
        fillOptions.strokeColor(polygon.strokeColor);
        fillOptions.strokeWidth(scale);
        fillOptions.zIndex(getZIndex());
        fillOptions.clickable(false);
        fillOptions.addAll(polygon.points);

        Polygon fill = addPolygon(fillOptions);
        if (fill != null) polygonOverlays.add(fill);
    }

    private void clearPolygons() {
        for (Polygon polygon : polygonOverlays) {
            polygon.remove();
        }
        polygonOverlays.clear();

        for (Polyline overlay : polylineOverlays) {
            overlay.remove();
        }
        polylineOverlays.clear();
    }

    @Override
    protected void onUpdateOpacity() {

    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        super.onCameraChange(cameraPosition, projection);

        // In all-polygons mode the drawn set does not depend on the camera, so nothing is redrawn.
        if (drawOnlyVisiblePolygons) {
            refreshPolygons();
        }
    }

    @Override
    public void onDataNotAvailable() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a load still in flight, so onAlertPolygonsLoaded does not redraw onto a
        // destroyed layer.
        loader.cancel();
        loader = null;

        clearPolygons();
        polygons.clear();
    }

    private PointQueryContract.Loader createPointQueryLoader() {
        return new NWSAlertsPointQuery("poly");
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // A new query loader is made on every call, so separate queries share no state.
        PointQueryContract.Loader loader = createPointQueryLoader();
        loader.getPointQuery(coordinate, callback);
    }

}
