/*
 * Holds the full list of loaded spaghetti plots and draws them through one SpaghettiPlotPresenter
 * per plot. presentSpaghettiPlots stores the list, and refresh clears every drawn plot and redraws
 * either all of them or, when drawOnlyVisiblePolygons is set, only those whose bounds intersect
 * the layer's visible region. Each camera change runs the same refresh. Select and deselect events
 * fan out to every plot presenter. Point clicks come back through onSpaghettiPlotModelClick to the
 * single click listener, with the plot added.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class SpaghettiPlotsPresenter implements SpaghettiPlotPresenter.OnSpaghettiPlotModelClickListener,
        SpaghettiPlotsContract.Presenter {

    public interface OnSpaghettiPlotClickListener {
        void onSpaghettiPlotClick(SpaghettiPlot spaghettiPlot, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint);
    }

    private float zIndex = 0.0f;
    /**
     * One presenter per plot currently drawn, so after a visible-only refresh this list can be
     * shorter than spaghettiPlots.
     */
    private List<SpaghettiPlotPresenter> modelPresenters;
    /**
     * The last list given to presentSpaghettiPlots, kept so refresh can redraw without reloading;
     * empty until then.
     */
    @NonNull private List<SpaghettiPlot> spaghettiPlots;
    private Context context;
    private Layer layer;
    @Nullable private OnSpaghettiPlotClickListener clickListener;
    private boolean drawOnlyVisiblePolygons;


    public SpaghettiPlotsPresenter(Context context, Layer layer, float zIndex, boolean drawOnlyVisiblePolygons) {
        this.context = context;
        this.modelPresenters = new ArrayList<>();
        this.spaghettiPlots = new ArrayList<>();
        this.layer = layer;
        this.zIndex = zIndex;
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    /**
     * The region argument is not read; refresh asks the layer for its visible bounds instead.
     */
    protected void onCameraChange(VisibleRegion region) {
        refresh();
    }

    /**
     * SpaghettiPlotsContract.Presenter impl
     * @param spaghettiPlots the plots to present
     */
    @Override
    public void presentSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots) {
        this.spaghettiPlots = Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");
        refresh();
    }

    private void refresh() {
        // Everything is removed and rebuilt, so each refresh recreates every marker and polyline
        // and any selected highlight is lost.
        removeSpaghettiPlots();

        if (drawOnlyVisiblePolygons) {
            // The bounds are read at refresh time, so a camera change redraws against the new
            // view.
            addVisibleSpaghettiPlots(spaghettiPlots, layer.getVisibleRegionBounds());
        } else {
            addSpaghettiPlots(spaghettiPlots);
        }
    }

    private void addSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots) {
        // check for null to trigger exception
        this.spaghettiPlots = Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");

        for (SpaghettiPlot plot : spaghettiPlots) {
            addSpaghettiPlot(plot);
        }
    }

    private void addVisibleSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots, LatLngBounds visibleRegionBounds) {
        // check for null to trigger exception
        this.spaghettiPlots = Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");

        for (SpaghettiPlot plot : spaghettiPlots) {
            // Plots whose bounds miss the visible area are skipped; a later camera move that
            // reaches them draws them on refresh.
            if (!MapHelper.intersects(visibleRegionBounds, plot.bounds)){
                continue;
            }
            addSpaghettiPlot(plot);
        }
    }

    private void addSpaghettiPlot(SpaghettiPlot plot){
        // Each plot presenter is set to report model clicks to this presenter before it draws.
        SpaghettiPlotPresenter preso = new SpaghettiPlotPresenter(context, layer, zIndex);
        preso.setOnModelClickListener(this);
        preso.presentSpaghettiPlot(plot);
        modelPresenters.add(preso);
    }

    @Override
    public void removeSpaghettiPlots() {
        for (SpaghettiPlotPresenter model : modelPresenters) {
            // Listeners are detached before map objects are removed, and the list is cleared
            // afterwards so later select events reach no presenter.
            model.setOnModelClickListener(null);
            model.removeSpaghettiPlot();
        }
        modelPresenters.clear();
    }

    @Override
    public void onSpaghettiPlotModelClick(SpaghettiPlotPresenter spaghettiPlotPresenter, SpaghettiPlotModel spaghettiPlotModel, SpaghettiPlotPoint spaghettiPlotPoint) {
        if (clickListener != null) {
            // Adds the plot from the reporting presenter to the model and point.
            clickListener.onSpaghettiPlotClick(spaghettiPlotPresenter.getSpaghettiPlot(), spaghettiPlotModel, spaghettiPlotPoint);
        }
    }

    /**
     * Selects the Marker passed in only if we are contained by it.
     * @param markerSelected the Marker to attempt to highlight.
     */
    protected void onSelectMarker(Marker markerSelected) {
        for (SpaghettiPlotPresenter preso : modelPresenters) {
            preso.selectMarker(markerSelected);
        }
    }

    /**
     * Deselects the Marker passed in only if we are contained by it.
     * @param markerDeselected the Marker to attempt to deselect.
     */
    protected void onDeselectMarker(@NonNull Marker markerDeselected) {
        for (SpaghettiPlotPresenter preso : modelPresenters) {
            preso.deselectMarker(markerDeselected);
        }
    }

    /**
     * Reads back the point stored as the marker's tag; a marker without a tag yields null.
     */
    public SpaghettiPlotPoint getSpaghettiPlotPoint(Marker marker) {
        return (SpaghettiPlotPoint)marker.getTag();
    }

    public void setOnClickListener(OnSpaghettiPlotClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
