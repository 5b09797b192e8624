package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * A {@link Layer} implementation which plots the locations of the Hurricane Hunter aircraft.
 */
public final class HurricaneHunterLayer extends Layer implements HurricaneHuntersContract.LoadHurricaneHuntersCallback, HurricaneHuntersPresenter.OnHurricaneHunterClickListener
{
    /***
     * A callback used to receive notifications when a Hurricane Hunter is clicked on the map.
     */
    public interface OnHurricaneHunterClickListener
    {
        /***
         * Called when a Hurricane Hunter is clicked.
         * @param hurricaneHunter The Hurricane Hunter.
         * @param hurricaneHunterPoint The HurricaneHunterPoint.
         */
        void OnHurricaneHunterClick(HurricaneHunter hurricaneHunter, HurricaneHunterPoint hurricaneHunterPoint);
    }

    /***
     * A callback used to receive notification when an InfoWindow is clicked.
     */
    public interface OnHurricaneHunterInfoWindowClickListener
    {
        /***
         * Called when an InfoWindow is clicked.
         * @param hurricaneHunter the Hurricane Hunter.
         * @param hurricaneHunterPoint the HurricaneHunterPoint.
         */
        void onInfoWindowClick(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint hurricaneHunterPoint);
    }

    private HurricaneHuntersContract.Loader loader;
    private HurricaneHuntersPresenter presenter;
    @Nullable private OnHurricaneHunterClickListener clickListener;
    @Nullable private OnHurricaneHunterInfoWindowClickListener infoWindowClickListener;
    @NonNull private HurricaneHuntersContract.InfoWindowAdapter infoWindowAdapter;

    /**
     * Creates the Hurricane Hunter layer.
     * Not meant to be called by your code.
     *
     * @param layerOptions The options set on the layer.
     */
    @Override
    protected void onCreate(LayerOptions layerOptions)
    {
        // Fails fast if the layer was configured with options meant for another layer type.
        Preconditions.checkInstanceOf(layerOptions, HurricaneHunterLayerOptions.class);
        // The presenter must exist before the load starts, because a completed load calls
        // presentHurricaneHunters on it.
        presenter = new HurricaneHuntersPresenter(getContext(), this, getZIndex());
        presenter.setOnHurricaneHunterClickListener(this);
        // maxAge comes from the layer options and is passed to the request when the loader is
        // built.
        loader = new HurricaneHuntersLoader(layerOptions.getMaxAge());
        loader.getHurricaneHunters(this);
        // Default adapter; setInfoWindowAdapter can replace it later but never with null.
        infoWindowAdapter = new HurricaneHunterInfoWindowAdapter(getContext());
    }

    /**
     * Called to destroy the Hurricane Hunter layer.
     * Not meant to be called by your code.
     */
    @Override
    protected void onDestroy()
    {
        // Cancel first so a late response cannot reach a presenter that is about to be nulled.
        loader.cancel();
        loader = null;
        // Unhook the click path before removing markers so removal cannot trigger callbacks into
        // this layer.
        presenter.setOnHurricaneHunterClickListener(null);
        presenter.removeHurricaneHunters();
        presenter = null;
        clickListener = null;
        infoWindowClickListener = null;
    }

    /**
     * A callback method called when the list of HurricaneHunters are loaded.
     * Not meant to be called by your code.
     *
     * @param hurricaneHunters The list of {@link HurricaneHunter} objects.
     */
    @Override
    public void onHurricaneHuntersLoaded(@NonNull @Size(min = 1) List<HurricaneHunter> hurricaneHunters)
    {
        // Only reached on a successful load; a failed one calls onDataNotAvailable.
        presenter.presentHurricaneHunters(hurricaneHunters);
    }

    /**
     * Forwards a Hurricane Hunter click from the presenter to the registered listener.
     *
     * @param hurricaneHunter The Hurricane Hunter.
     * @param hurricaneHunterPoint The point clicked.
     */
    @Override
    public void OnHurricaneHunterClick(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint hurricaneHunterPoint)
    {
        // Clicks are dropped silently when no listener is registered.
        if (clickListener != null)
            clickListener.OnHurricaneHunterClick(hurricaneHunter, hurricaneHunterPoint);
    }

    /**
     * A callback method called when a Hurricane Hunters fails to load.
     * Not meant to be called by your code.
     */
    @Override
    public void onDataNotAvailable()
    {
        // Could do something here to tell the user no data is available
    }

    /**
     * A callback method used to receive notification when a {@link Marker} is tapped.
     *
     * @param marker The {@link Marker} being selected.
     * @return <code>true</code> if you've handled the event and don't want the default behavior of showing InfoWindow, <code>false</code> if you want the default behavior.
     */
    @Override
    protected boolean onSelectMarker(@NonNull Marker marker)
    {
        // Lets the presenter swap a base point to its selected icon before the info window is
        // shown.
        presenter.onSelectMarker(marker);
        if (isUseInfoWindow()) marker.showInfoWindow();
        // Always reports the tap as handled, so the map's default info window behaviour never
        // runs; the window is shown only when isUseInfoWindow allows it.
        return true;
    }

    /**
     * A callback method used to receive notification when a {@link Marker} is deselected.
     *
     * @param marker The {@link Marker} being selected.
     */
    @Override
    protected void onDeselectMarker(@NonNull Marker marker)
    {
        presenter.onDeselectMarker(marker);
    }

    /**
     * A callback method to receive notification when the InfoWindow for a {@link Marker} is clicked.
     *
     * @param marker The {@link Marker} which represents the {@link HurricaneHunterPoint}.
     */
    @Override
    protected void onInfoWindowClick(@NonNull Marker marker)
    {
        // Both lookups may return null for markers this layer does not own; the listener is called
        // only when both resolve.
        HurricaneHunterPoint hurricaneHunterPoint = presenter.getHurricaneHunterPoint(marker);
        HurricaneHunter hurricaneHunter = presenter.getHurricaneHunter(hurricaneHunterPoint);
        if (infoWindowClickListener != null && hurricaneHunter != null && hurricaneHunterPoint != null)
            infoWindowClickListener.onInfoWindowClick(hurricaneHunter, hurricaneHunterPoint);
    }

    /**
     * A callback method to provide the InfoWindow View for the {@link Marker} when selected.
     *
     * @param context Context for inflating a layout.
     * @param marker The {@link Marker} which represents the {@link HurricaneHunterPoint}.
     * @return View for InfoWindow
     */
    @Override
    @Nullable
    protected View getInfoWindow(@NonNull Context context, @NonNull Marker marker)
    {
        // A null return lets the map fall back to getInfoContents.
        HurricaneHunterPoint hurricaneHunterPoint = presenter.getHurricaneHunterPoint(marker);
        HurricaneHunter hurricaneHunter = presenter.getHurricaneHunter(hurricaneHunterPoint);
        return hurricaneHunter == null || hurricaneHunterPoint == null ? null : infoWindowAdapter.getInfoWindow(hurricaneHunter, hurricaneHunterPoint);
    }

    /**
     * A callback method to provide the InfoWindow contents to be placed inside the default InfoWindow frame when selected.
     *
     * @param context Context for inflating a layout.
     * @param marker The {@link Marker} which represents the {@link HurricaneHunterPoint}.
     * @return View for InfoWindow
     */
    @Override
    @Nullable
    protected View getInfoContents(@NonNull Context context, @NonNull Marker marker)
    {
        // Returns null for unknown markers, leaving the map's default contents.
        HurricaneHunterPoint hurricaneHunterPoint = presenter.getHurricaneHunterPoint(marker);
        HurricaneHunter hurricaneHunter = presenter.getHurricaneHunter(hurricaneHunterPoint);
        return hurricaneHunter == null || hurricaneHunterPoint == null ? null : infoWindowAdapter.getInfoContents(hurricaneHunter, hurricaneHunterPoint);
    }

    /**
     * Sets the info window adapter for `HurricaneHunter` markers.
     *
     * @param infoWindowAdapter an info window adapter for `HurricaneHunter` markers.
     */
    public void setInfoWindowAdapter(@NonNull HurricaneHuntersContract.InfoWindowAdapter infoWindowAdapter)
    {
        // Rejects null so getInfoWindow and getInfoContents can always call the adapter.
        this.infoWindowAdapter = Preconditions.checkNotNull(infoWindowAdapter, "infoWindowAdapter cannot be null");
    }

    /**
     * Sets a listener for receiving notification when individual HurricaneHunterPoints are tapped.
     *
     * @param onHurricaneHunterClickListener The callback or null to remove any previous callbacks.
     */
    public void setOnHurricaneHunterClickListener(@Nullable OnHurricaneHunterClickListener onHurricaneHunterClickListener)
    {
        this.clickListener = onHurricaneHunterClickListener;
    }

    /**
     * Sets a listener for receiving notification when the InfoWindow for a HurricaneHunterPoint is tapped.
     *
     * @param onHurricaneHunterInfoWindowClickListener The callback or null to remove any previous callbacks.
     */
    public void setOnInfoWindowClickListener(@Nullable OnHurricaneHunterInfoWindowClickListener onHurricaneHunterInfoWindowClickListener)
    {
        this.infoWindowClickListener = onHurricaneHunterInfoWindowClickListener;
    }
}
