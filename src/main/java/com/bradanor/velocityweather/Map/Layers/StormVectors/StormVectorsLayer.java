/*
 * A map layer that shows storm vectors. Subclasses supply the loader. In onCreate, the layer reads
 * the display types and the NEXRAD site from its options, builds a presenter and starts a vector
 * load. Loaded vectors whose type is listed are handed to the presenter. Selecting a vector marker
 * cancels any pending city lookup, highlights the vector, requests cities inside its fan and
 * notifies listeners. City markers never become the selection, and the presenter's
 * marker-to-vector map is how the layer tells vector markers apart from city markers.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public abstract class StormVectorsLayer extends Layer
        implements StormVectorsLayerContract.LoadCitiesCallback, StormVectorsLayerContract.LoadStormVectorsCallback {

    /**
     * OnStormVectorClickListener
     * <p>An interface for callbacks when a user clicks on a StormVector and when the placemarks
     * for it are received.
     */
    public interface OnStormVectorClickListener {
        void onClick(StormVector vector);
        void onReceivedPlacemarks(StormVector vector, List<Placemark> placemarks);
    }

    /**
     * OnStormVectorInfowWindowClickListener
     * <p>An interface for callbacks when the user clicks on the StormVectors info window.
     */
    public interface OnStormVectorInfowWindowClickListener {
        void onInfoWindowClick(StormVector vector);
    }


    // This shouldn't be null, will be set when executing onCreate
    private StormVectorsPresenter presenter;
    /**
     * Obtained from the subclass's getLoader in onCreate, and nulled in onDestroy.
     */
    private StormVectorsLayerContract.Loader loader;
    private StormVectorsLayerContract.InfoWindowAdapter infoWindowAdapter;

    private @Nullable OnStormVectorClickListener clickListener;
    private @Nullable OnStormVectorInfowWindowClickListener infoWindowClickListener;

    /**
     * Only vectors whose type appears in this list are drawn.
     */
    private List<String> displayTypes;
    private @Nullable String nexradSite;

    @Override
    protected void onCreate(LayerOptions options) {
        // Fails unless the options are a StormVectorsLayerOptions.
        final StormVectorsLayerOptions storm_options = Preconditions.checkInstanceOf(options, StormVectorsLayerOptions.class);

        this.displayTypes = storm_options.displayTypes;
        this.nexradSite = storm_options.nexradSite;

        // The presenter must exist before the load starts, because the loader's callback hands
        // vectors straight to it.
        this.presenter = new StormVectorsPresenter(getContext(), this, getZIndex());
        this.loader = getLoader();
        loader.getStormVectors(nexradSite, this);

        // A custom adapter set before onCreate is replaced here, so setInfoWindowAdapter only
        // takes effect when called after creation.
        this.infoWindowAdapter = new StormVectorsInfoWindowAdapter(getContext());
    }

    // region Storm vector handlers
    @Override
    public void onStormVectorsLoaded(List<StormVector> vectors) {
        addFilteredVectors(vectors);
    }

    @Override
    public void onDataNotAvailable() {
    }

    @Override
    public void onCitiesLoaded(StormVector vector, List<Placemark> cities) {
        // The presenter filters cities by rank for display, but the listener receives the full
        // list.
        presenter.addCities(cities);

        if (clickListener != null) {
            clickListener.onReceivedPlacemarks(vector, cities);
        }
    }
    // endregion

    // region Private methods
    private void addFilteredVectors(List<StormVector> vectors) {
        for (StormVector vector : vectors) {
            // Types are matched with equals, and vectors of any other type are silently dropped.
            if (displayTypes.contains(vector.type)) {
                presenter.addVector(vector);
            }
        }
    }
    // endregion

    // region Layer life-cycle
    @Override
    protected void onDestroy() {
        // A pending city request is cancelled first so that its callback cannot reach the
        // presenter after clear.
        loader.cancel();
        loader = null;

        // Removes every vector marker, arrow line, selected fan, selected cone and city marker
        // from the map.
        presenter.clear();

        infoWindowAdapter = null;

        clickListener = null;
    }
    // endregion

    // region Map interaction
    @Override
    protected void onDeselectMarker(@NonNull Marker marker) {
        presenter.deselectMarker(marker);
    }

    @Override
    protected boolean selectMarker(@NonNull Marker marker) {
        // A city dot under the selected vector's fan is no vector: the vector stays selected.
        if (presenter.getVector(marker) == null) return true;
        // For a vector marker, the base Layer decides whether the selection proceeds to
        // onSelectMarker.
        return super.selectMarker(marker);
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // Dropping any earlier city request keeps cities for a previous vector from landing under
        // the new selection.
        loader.cancel();

        presenter.onSelectMarker(marker);

        // Only vector markers get here; selectMarker keeps city dots out.
        StormVector stormVector = presenter.getVector(marker);
        // Without a fan there is no polygon to search, so no city lookup is made.
        if (stormVector.fan != null) {
            loader.requestCities(stormVector, this);
        }

        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if (clickListener != null) {
            clickListener.onClick(stormVector);
        }

        // Returning true consumes the click.
        return true;
    }
    // endregion

    @Override
    protected void onInfoWindowClick(Marker marker) {
        // For a marker that is not a vector marker, such as a city dot, the lookup yields null and
        // the listener receives null.
        StormVector stormVector = presenter.getVector(marker);

        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(stormVector);
        }
    }

    @Override
    protected @Nullable View getInfoWindow(Context context, Marker marker) {
        StormVector stormVector = presenter.getVector(marker);

        // The default adapter returns null here, so the map falls back to getInfoContents inside
        // its standard frame.
        return infoWindowAdapter.getInfoWindow(stormVector);
    }

    @Override
    protected @Nullable View getInfoContents(Context context, Marker marker) {
        StormVector stormVector = presenter.getVector(marker);

        return infoWindowAdapter.getInfoContents(stormVector);
    }

    // region Setters
    public void setInfoWindowAdapter(@NonNull StormVectorsLayerContract.InfoWindowAdapter adapter) {
        Preconditions.checkNotNull(adapter, "infoWindowAdapter cannot be null");

        this.infoWindowAdapter = adapter;
    }

    public void setOnStormVectorClickListener(@Nullable OnStormVectorClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnStormVectorInfowWindowClickListener(@Nullable OnStormVectorInfowWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }
    // endregion

    public abstract StormVectorsLayerContract.Loader getLoader();
}
