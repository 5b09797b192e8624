/*
 * Connects a cyclone loader and a presenter to the map layer lifecycle. Creation starts a load,
 * and the presenter draws its results or clears the drawing when no data is available. Camera
 * moves pass the visible region to the presenter. Marker taps and info-window events are resolved
 * through the presenter to a cyclone and a point, then handed to optional listeners or to the
 * info-window adapter. Destruction cancels the loader and removes what the presenter drew.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * This class is responsible for downloading and attaching the polygons to the map.
 */
public final class TropicalCycloneLayer extends Layer
        implements TropicalCyclonesContract.LoadTropicalCyclonesCallback, TropicalCyclonesPresenter.OnTropicalCycloneClickListener
{
    /**
     * Both are set in onCreate and nulled in onDestroy; the methods below use them without null
     * checks, so they rely on being called between those two.
     */
    private TropicalCyclonesPresenter presenter;
    private TropicalCyclonesLoader loader;

    @Nullable private OnTropicalCycloneClickListener clickListener;
    @Nullable private OnTropicalCycloneInfoWindowClickListener infoWindowClickListener;
    /**
     * A default adapter is made in onCreate, and setInfoWindowAdapter swaps in another.
     */
    @NonNull private TropicalCyclonesContract.InfoWindowAdapter infoWindowAdapter;

    @Override
    protected void onCreate(LayerOptions options)
    {
        // The options must be the cyclone options type, whose visible-only flag is passed to the
        // presenter together with the layer's z-index.
        final TropicalCycloneLayerOptions tropopts = Preconditions.checkInstanceOf(options, TropicalCycloneLayerOptions.class);
        presenter = new TropicalCyclonesPresenter(getContext(), this, getZIndex(), tropopts.isDrawOnlyVisiblePolygons() );
        // The layer acts as the presenter's click listener and forwards each click to its own
        // optional listener.
        presenter.setOnTropicalCycloneClickListener(this);

        // The presenter must exist before the load starts, because a load result goes straight to
        // it.
        loader = new TropicalCyclonesLoader(options.getMaxAge());
        loader.getTropicalCyclones(this);

        infoWindowAdapter = new TropicalCycloneInfoWindowAdapter(getContext());
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection)
    {
        super.onCameraChange(cameraPosition, projection);
        // The base class handles the change first, and then the presenter gets the visible region
        // from the new projection.
        presenter.onCameraChange(projection.getVisibleRegion());
    }

    @Override
    protected void onDestroy()
    {
        // The loader is cancelled before the presenter is cleared, and the click listener is
        // detached before the cyclones are removed.
        loader.cancel();
        loader = null;

        presenter.setOnTropicalCycloneClickListener(null);
        presenter.removeTropicalCyclones();
        presenter = null;

        clickListener = null;
        infoWindowClickListener = null;
    }

    @Override
    public void onTropicalCyclonesLoaded(@NonNull List<TropicalCyclone> tropicalCyclones)
    {
        Preconditions.checkNotNull(tropicalCyclones, "tropicalCyclones cannot be null");
        presenter.presentTropicalCyclones(tropicalCyclones);
    }

    @Override
    public void onDataNotAvailable()
    {
        // With no data, cyclones drawn earlier are removed rather than left on the map.
        presenter.removeTropicalCyclones();
    }

    @Override
    public void OnTropicalCycloneClick(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point)
    {
        // Clicks are dropped when no listener is set.
        if(clickListener != null)
            clickListener.OnTropicalCycloneClick(cyclone, point);
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker)
    {
        presenter.onSelectMarker(marker);
        // The presenter is told of the selection in every case; the info window opens only when
        // the layer is set to use one.
        if(isUseInfoWindow())
            marker.showInfoWindow();
        return true;
    }

    @Override
    protected void onDeselectMarker(@NonNull Marker marker)
    {
        presenter.onDeselectMarker(marker);
    }

    @Override
    protected void onInfoWindowClick(@NonNull Marker marker)
    {
        // The marker is mapped to its point and the point to its cyclone; the listener runs only
        // when both are found and a listener is set, so taps on unrelated markers do nothing.
        TropicalCyclonePoint tropicalCyclonePoint = presenter.getTropicalCyclonePoint(marker);
        TropicalCyclone tropicalCyclone = presenter.getTropicalCyclone(tropicalCyclonePoint);
        if(infoWindowClickListener != null && tropicalCyclone != null && tropicalCyclonePoint != null)
            infoWindowClickListener.onInfoWindowClick(tropicalCyclone, tropicalCyclonePoint);
    }

    @Override
    @Nullable
    protected View getInfoWindow(@NonNull Context context, @NonNull Marker marker)
    {
        TropicalCyclonePoint tropicalCyclonePoint = presenter.getTropicalCyclonePoint(marker);
        TropicalCyclone tropicalCyclone = presenter.getTropicalCyclone(tropicalCyclonePoint);
        // When the marker does not resolve to a cyclone point, null is returned and no window is
        // built.
        if(tropicalCyclone != null && tropicalCyclonePoint != null)
            return infoWindowAdapter.getInfoWindow(tropicalCyclone, tropicalCyclonePoint);
        return null;
    }

    @Override
    @Nullable
    protected View getInfoContents(@NonNull Context context, @NonNull Marker marker)
    {
        TropicalCyclonePoint tropicalCyclonePoint = presenter.getTropicalCyclonePoint(marker);
        TropicalCyclone tropicalCyclone = presenter.getTropicalCyclone(tropicalCyclonePoint);
        if(tropicalCyclone != null && tropicalCyclonePoint != null)
            return infoWindowAdapter.getInfoContents(tropicalCyclone, tropicalCyclonePoint);
        return null;
    }

    public void setInfoWindowAdapter(@NonNull TropicalCyclonesContract.InfoWindowAdapter infoWindowAdapter)
    {
        Preconditions.checkNotNull(infoWindowAdapter, "infoWindowAdapter cannot be null");
        this.infoWindowAdapter = infoWindowAdapter;
    }

    public void setOnTropicalCycloneClickListener(@Nullable OnTropicalCycloneClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public void setOnInfoWindowClickListener(@Nullable OnTropicalCycloneInfoWindowClickListener listener)
    {
        this.infoWindowClickListener = listener;
    }

    /** Interface definition for a callback to be invoked when a tropical cyclone is tapped */
    public interface OnTropicalCycloneClickListener
    {
        /** Called when the tropical cyclone is clicked */
        void OnTropicalCycloneClick(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point);
    }

    /** Interface definition for a callback to be invoked when a tropical cyclone point is tapped */
    public interface OnTropicalCycloneInfoWindowClickListener
    {
        /** Called when the info tropical cyclone point is clicked */
        void onInfoWindowClick(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point);
    }
}
