/*
 * Connects spaghetti plot data to a map layer. onCreate builds a presenter and a loader, then
 * starts the async load; the loaded list, or a failure, comes back through the load callback to
 * draw or clear the plots. Camera moves are forwarded so the presenter can redraw. Marker select
 * and deselect events go down to the presenter, and point clicks come back up through the
 * presenter's listener to the optional public click listener. Info window views are built by a
 * replaceable adapter from the point stored in each marker's tag. onDestroy cancels the load and
 * drops the presenter and the listeners.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * A {@link com.bradanor.velocityweather.Map.Layer Layer} for displaying Spaghetti Plots on a
 * {@link com.google.android.gms.maps.GoogleMap}.
 */
public final class SpaghettiPlotLayer extends Layer implements SpaghettiPlotsContract.LoadSpaghettiPlotsCallback,
        SpaghettiPlotsPresenter.OnSpaghettiPlotClickListener {

    /**
     * Interface definition for a callback to be invoked when a {@link SpaghettiPlotPoint} is clicked on.
     */
    public interface OnSpaghettiPlotClickListener {
        void onClick(SpaghettiPlot spaghettiPlot, SpaghettiPlotModel model, SpaghettiPlotPoint spaghettiPlotPoint);
    }

    /**
     * Interface definition for a callback to be invoked when an info window for a {@link SpaghettiPlotPoint} is clicked on.
     */
    public interface OnSpaghettiPlotInfoWindowClickListener {
        void onInfoWindowClick(SpaghettiPlotPoint spaghettiPlotPoint);
    }

    /**
     * Created in onCreate and set to null in onDestroy. Methods that use loader or presenter
     * assume they run between those two calls.
     */
    private SpaghettiPlotsContract.Loader loader;
    private SpaghettiPlotsPresenter presenter;
    @Nullable private OnSpaghettiPlotInfoWindowClickListener infoWindowClickListener;
    @Nullable private OnSpaghettiPlotClickListener clickListener;
    /**
     * onCreate always assigns SpaghettiPlotInfoWindowAdapter here, so a replacement set before
     * onCreate would be overwritten.
     */
    @NonNull private SpaghettiPlotsContract.InfoWindowAdapter infoWindowAdapter;

    @Override
    protected void onCreate(LayerOptions layerOptions) {
        // The options must be SpaghettiPlotLayerOptions because the presenter needs
        // isDrawOnlyVisiblePolygons; the z-index comes from the layer itself.
        SpaghettiPlotLayerOptions options = Preconditions.checkInstanceOf(layerOptions, SpaghettiPlotLayerOptions.class);
        presenter = new SpaghettiPlotsPresenter(getContext(), this, getZIndex(), options.isDrawOnlyVisiblePolygons());
        presenter.setOnClickListener(this);

        // The presenter is built before the load starts because results arrive in
        // onSpaghettiPlotsLoaded, which draws through it. The max age comes from the base
        // LayerOptions.
        loader = new SpaghettiPlotsLoader(layerOptions.getMaxAge());
        loader.getSpaghettiPlots(this);

        infoWindowAdapter = new SpaghettiPlotInfoWindowAdapter(getContext());
    }

    @Override
    protected void onCameraChange(CameraPosition position, Projection projection) {
        super.onCameraChange(position, projection);

        presenter.onCameraChange(projection.getVisibleRegion());
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled before presenter is cleared, since a delivered result
        // would call into presenter.
        loader.cancel();
        loader = null;

        presenter.setOnClickListener(null);
        // Removes every marker and polyline drawn for this layer before the presenter reference is
        // dropped.
        presenter.removeSpaghettiPlots();
        presenter = null;

        infoWindowClickListener = null;
        clickListener = null;
    }

    @Override
    public void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> spaghettiPlots) {
        Preconditions.checkNotNull(spaghettiPlots, "spaghettiPlots cannot be null");

        presenter.presentSpaghettiPlots(spaghettiPlots);
    }

    @Override
    public void onDataNotAvailable() {
        // A failed load clears anything already drawn instead of leaving stale plots on the map.
        presenter.removeSpaghettiPlots();
    }

    @Override
    public void onSpaghettiPlotClick(SpaghettiPlot spaghettiPlot, SpaghettiPlotModel model, SpaghettiPlotPoint spaghettiPlotPoint) {
        if (clickListener != null) {
            clickListener.onClick(spaghettiPlot, model, spaghettiPlotPoint);
        }
    }

    // #############################
    // ## Layer/Marker Callbacks  ##
    // #############################

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        presenter.onSelectMarker(marker);

        // If the info window is enabled, this follows the normal activity of a marker click and
        // we show the info window.
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        // true is returned in every case; when info windows are enabled, the info window is opened
        // explicitly above.
        return true;
    }

    @Override
    protected void onDeselectMarker(@NonNull Marker marker) {
        presenter.onDeselectMarker(marker);
    }

    @Override
    protected void onInfoWindowClick(Marker marker) {
        // The point is the tag set on the marker when it was added. A marker without a tag gives
        // null to the listener.
        SpaghettiPlotPoint spaghettiPlotPoint = presenter.getSpaghettiPlotPoint(marker);

        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(spaghettiPlotPoint);
        }
    }

    @Nullable
    @Override
    protected View getInfoWindow(Context context, Marker marker) {
        SpaghettiPlotPoint spaghettiPlotPoint = presenter.getSpaghettiPlotPoint(marker);

        // The default adapter returns null here, so its getInfoContents view is shown inside the
        // standard frame.
        return infoWindowAdapter.getInfoWindow(spaghettiPlotPoint);
    }

    @Nullable
    @Override
    protected View getInfoContents(Context context, Marker marker) {
        SpaghettiPlotPoint spaghettiPlotPoint = presenter.getSpaghettiPlotPoint(marker);

        return infoWindowAdapter.getInfoContents(spaghettiPlotPoint);
    }

    // #############################
    // ####  Public Methods  ####
    // #############################

    public void setInfoWindowAdapter(@NonNull SpaghettiPlotsContract.InfoWindowAdapter infoWindowAdapter) {
        Preconditions.checkNotNull(infoWindowAdapter, "infoWindowAdapter cannot be null");
        this.infoWindowAdapter = infoWindowAdapter;
    }

    public void setOnSpaghettiPlotInfoWindowClickListener(@Nullable OnSpaghettiPlotInfoWindowClickListener onSpaghettiPlotInfoWindowClickListener) {
        this.infoWindowClickListener = onSpaghettiPlotInfoWindowClickListener;
    }

    public void setOnSpaghettiPlotClickListener(@Nullable OnSpaghettiPlotClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
