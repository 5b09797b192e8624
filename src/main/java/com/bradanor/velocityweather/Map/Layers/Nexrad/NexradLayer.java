package com.bradanor.velocityweather.Map.Layers.Nexrad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Radar;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Nexrad.NexradLayerContract.NexradState;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A NexradLayer shows the available Nexrad radars on a map. Each NexradLayer has a single
 * {@link #selectedRadar} to represent the radar currently selected by a user.
 * Users may interact with a NexradLayer via {@link #hideRadars()} and {@link #showRadars()}, {@link #setOnNexradStationClickListener(OnNexradStationClickListener)},
 * {@link #setRadar(String)}, {@link #setTileProduct(String, String)}, and {@link #removeTileProduct()}
 * <br><br>
 * Users may {@link #setRadar(String) set a radar} on the map manually.
 * A radar on the map is considered {@link SelectedRadar selected} and will be the radar that the {@link #loader} queries.
 *
 * @see Layer
 * @see SelectedRadar
 */
public final class NexradLayer extends Layer
{
    private final int iconSizeMin = 8;
    private final int iconSizeSmall = 12;
    private final int iconSizeMedium = 16;
    private final int iconSizeLarge = 20;
    /**
     * Icon height in pixels for the current zoom band, kept so that camera moves rebuild icons
     * only when the band changes.
     */
    private int iconSize;

    private NexradLayerContract.Loader loader;
    private OnNexradStationClickListener clickListener;
    @Nullable private SelectedRadar selectedRadar;
    /**
     * One prebuilt icon per zoom band for each radar, so deselected markers reuse bitmaps and no
     * drawing happens on every zoom change.
     */
    private Map<Radar, ZoomIconSet> iconSets = new HashMap<>();
    /**
     * The single source of truth for which radars are on the map; lookups by id or by radar scan
     * this map linearly.
     */
    private Map<Marker, Radar> markerRadars = new HashMap<>();

    @Nullable private String tileProduct;
    @Nullable private String tileVariant;
    private boolean radarsVisible = true;

    @Override
    protected void onCreate(LayerOptions options)
    {
        loader = new NexradLoader();
        addRadarMarkers(loader.getNexradRadars());
        // Runs after the markers are added, so the first zoom change compares against the band the
        // markers were actually drawn at.
        iconSize = getIconSize();
    }

    @Override
    protected void onDestroy()
    {
        loader.cancel();
        // Markers go before selectedRadar is cleared; a late state callback then finds no marker
        // and does nothing.
        removeRadarMarkers();
        iconSets.clear();
        selectedRadar = null;
        clickListener = null;
    }

    public void setRadar(String radarIdentifier)
    {
        Radar radar = findRadarById(radarIdentifier);
        if(radar == null)
            return;

        deselectRadar();
        selectRadar(radar);
    }

    /**
     * Display all radar markers on the map.
     * */
    public void showRadars()
    {
        radarsVisible = true;
        setRadarsVisible(true);
    }

    /**
     * Hide all radar markers on the map
     */
    public void hideRadars()
    {
        // Visibility is applied to existing markers and also stored, so markers added later use
        // the same setting.
        setRadarsVisible(false);
        radarsVisible = false;
    }

    /**
     * Show real-time availability of radar markers
     * <br><br>
     * Set the product and variant used to check
     * the availability of the selected radar.
     *
     * @param product the product identifier
     * @param variant the variant identifier
     */
    public void setTileProduct(String product, String variant)
    {
        tileProduct = product;
        tileVariant = variant;
        // Re-queries the current selection at once so its icon reflects the new product rather
        // than waiting for the next tap.
        if(selectedRadar != null)
            fetchStationState(selectedRadar.radar);
    }

    /**
     * Remove a tracked tile product
     *
     * @see #setTileProduct(String, String)
     */
    public void removeTileProduct()
    {
        this.tileProduct = null;
        this.tileVariant = null;
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker)
    {
        Radar radar = markerRadars.get(marker);
        if(radar == null)
            return false; // allow super class to handle default functionality.

        // Tapping the selected radar toggles it off; tapping another radar swaps the selection,
        // and the listener hears a deselect before the new select.
        if(selectedRadar == null)
        {
            selectRadar(radar);
            notifyRadarSelect(radar);
        }
        else
        {
            Radar prevRadar = selectedRadar.radar;
            deselectRadar();
            notifyRadarDeselect();

            // Select the tapped radar unless it was the one just deselected
            if(!radar.equals(prevRadar))
            {
                selectRadar(radar);
                notifyRadarSelect(radar);
            }
        }

        //Return true to indicate we have consumed the event and that we wish for no additional action to occur
        return true;
    }

    @Override
    protected void onCameraChange(CameraPosition position, Projection projection)
    {
        updateIconsForZoom(position.zoom);
    }

    /*
     * Adding of initial markers
     */
    private void addRadarMarkers(List<Radar> radars)
    {
        for(Radar radar : radars)
            addRadarMarker(radar);

        // Restores a selection made before markers existed; it has no effect when onCreate is the
        // caller, because the selection is still null.
        if(selectedRadar != null)
            selectRadar(selectedRadar.radar);
    }

    private void addRadarMarker(Radar radar)
    {
        createIconSet(radar);
        BitmapDescriptor bitmap = createRadarIcon(radar, NexradState.DEFAULT, getIconSize());
        Marker marker = addMarker(new MarkerOptions().icon(bitmap).position(radar.coordinate).zIndex(getZIndex()).visible(radarsVisible));
        markerRadars.put(marker, radar);
    }

    private void removeRadarMarkers()
    {
        for(Marker m : markerRadars.keySet())
            removeMarker(m);

        markerRadars.clear();
    }

    /*
     * Radar icon updates
     */
    private void updateIconsForZoom(float zoom)
    {
        // If the iconSize has changed then we need to refresh the icons.
        if(getIconSize() == iconSize) return;
        // Zoom bands are 0 to 4, 4 to 5, 5 to 6 and 6 and up, matching ZoomIconSet.iconForZoom, so
        // the cached icon always fits iconSize.
        iconSize = getIconSize();

        for(Map.Entry<Marker, Radar> entry : markerRadars.entrySet())
        {
            Marker marker = entry.getKey();
            Radar  radar = entry.getValue();

            // The selected icon keeps its state
            if(selectedRadar != null && radar.equals(selectedRadar.radar))
                marker.setIcon(createRadarIcon(radar, selectedRadar.state, getIconSize()));
            else
                marker.setIcon(getIconForZoom(radar, zoom));
        }
    }

    private void setRadarsVisible(boolean visible)
    {
        for(Marker marker : markerRadars.keySet())
            marker.setVisible(visible);
    }

    /*
     * Selection logic
     */
    private void selectRadar(@NonNull Radar radar)
    {
        Preconditions.checkNotNull(radar, "radar cannot be null");

        Marker marker = findMarkerForRadar(radar);
        if(marker == null)
            return; // radar not on map!

        // The icon shows as unavailable until the loader reports a state; with no tile product
        // set, no fetch runs and it stays this way.
        marker.setIcon(createRadarIcon(radar, NexradState.UNAVAILABLE, getIconSize()));
        selectedRadar = new SelectedRadar(marker, radar, NexradState.UNAVAILABLE);
        fetchStationState(radar);
    }

    private void deselectRadar()
    {
        if(selectedRadar == null) return;

        // Find the selected radar marker
        Marker marker = findMarkerForRadar(selectedRadar.radar);
        // A radar that is no longer on the map leaves selectedRadar set.
        if(marker == null) return;

        // Return the icon to the proper size
        marker.setIcon(getIconForZoom(selectedRadar.radar, getCameraPosition().zoom));

        // Reset the selectedRadar
        selectedRadar = null;
    }

    /*
     * Querying for station status
     */
    private void fetchStationState(Radar radar)
    {
        if(tileProduct == null || tileVariant == null)
            return;

        // The loader cancels any earlier request, so only the latest selection gets a callback;
        // the radar is captured so the result goes to the marker it was asked for.
        loader.getNexradStationState(radar.identifier, tileProduct, tileVariant, (state) ->
                updateRadarState(radar, state));
    }

    private void updateRadarState(Radar radar, NexradState state)
    {
        Marker marker = findMarkerForRadar(radar);
        if(marker == null || selectedRadar == null || !selectedRadar.radar.equals(radar))
            return;

        marker.setIcon(createRadarIcon(radar, state, getIconSize()));

        // The state is applied only if this radar is still the selection, so the selected icon
        // survives zoom band changes.
        selectedRadar.state = state;
    }

    /*
     * Finding and collection
     */
    @Nullable private Radar findRadarById(String identifier)
    {
        for(Map.Entry<Marker, Radar> entry : markerRadars.entrySet())
        {
            // The match ignores case, so "kfws" finds "KFWS"; a null identifier throws here.
            if(identifier.equalsIgnoreCase(entry.getValue().identifier))
                return entry.getValue();
        }

        return null;
    }

    @Nullable private Marker findMarkerForRadar(Radar radar)
    {
        for(Map.Entry<Marker, Radar> entry : markerRadars.entrySet())
            if(radar.equals(entry.getValue()))
                return entry.getKey();

        return null;
    }

    /*
     * Listeners
     */
    public void setOnNexradStationClickListener(OnNexradStationClickListener listener)
    {
        this.clickListener = listener;
    }

    private void notifyRadarSelect(Radar radar)
    {
        if(clickListener != null)
            clickListener.onRadarSelect(radar);
    }

    private void notifyRadarDeselect()
    {
        if(clickListener != null)
            clickListener.onRadarDeselect();
    }

    /*
     * Appearance logic
     */

    private int getIconSize()
    {
        float zoom = getCameraPosition().zoom;
        // Band edges must match ZoomIconSet.iconForZoom. For example, at scale 2 and zoom 4.5 this
        // gives 12 * 2 = 24 px.
        if(zoom < 4)
            return (int)(iconSizeMin * getScale());
        if(zoom < 5)
            return (int)(iconSizeSmall * getScale());
        if(zoom < 6)
            return (int)(iconSizeMedium * getScale());

        return (int)(iconSizeLarge * getScale());
    }

    private void createIconSet(Radar radar)
    {
        BitmapDescriptor large = createRadarIcon(radar, NexradState.DEFAULT, (int)(iconSizeLarge * getScale()));
        BitmapDescriptor medium = createRadarIcon(radar, NexradState.DEFAULT, (int)(iconSizeMedium * getScale()));
        BitmapDescriptor small = createRadarIcon(radar, NexradState.DEFAULT, (int)(iconSizeSmall * getScale()));
        BitmapDescriptor tiny = createRadarIcon(radar, NexradState.DEFAULT, (int)(iconSizeMin * getScale()));

        iconSets.put(radar, new ZoomIconSet(large, medium, small, tiny));
    }

    private BitmapDescriptor getIconForZoom(Radar radar, float zoom)
    {
        ZoomIconSet set = iconSets.get(radar);
        // Throws if the radar has no icon set; every radar added through addRadarMarker has one.
        return set.iconForZoom(zoom);
    }


    private BitmapDescriptor createRadarIcon(Radar radar, NexradState state, int size)
    {
        Bitmap iconBitmap = drawRadarIcon(radar, state, size);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(iconBitmap);
        // The bitmap is not recycled here, because the descriptor keeps a reference to this Bitmap.

        return descriptor;
    }

    private Bitmap drawRadarIcon(Radar radar, NexradState state, int size)
    {
        // Measure the size of the bitmap given the parameters
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(0.8f * size);
        // The width is 20% wider than the text, leaving a 10% margin on each side. A 40 px label
        // gives a 48 px wide icon, with text starting at x = 4.8.
        int labelWidth = (int)(1.2f * paint.measureText(radar.identifier));

        // Actually now we will use the correct width to do the drawing
        Bitmap bitmap = Bitmap.createBitmap(labelWidth, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(0, 0, labelWidth, size);

        switch(state)
        {
            case UNAVAILABLE:
                paint.setColor(Color.RED);
                break;
            case SELECTED:
                paint.setColor(Color.parseColor("#C8009DFF"));
                break;
            case DEFAULT:
            default:
                paint.setColor(Color.BLACK);
        }

        canvas.drawRect(rect, paint);
        paint.setColor(Color.WHITE);

        // The baseline sits at 80% of the height, the same fraction as the text size, so the
        // glyphs fill the box from near the top.
        canvas.drawText(radar.identifier, labelWidth * 0.1f , size * 0.8f, paint);
        return bitmap;
    }

    public interface OnNexradStationCheckListener
    {
        void onStationChecked(Radar radar, long time, boolean recent);
    }

    public interface OnNexradStationClickListener
    {
        /**
         * A radar marker has been selected.
         */
        void onRadarSelect(@NonNull Radar radar);

        /**
         * The current radar marker has been deselected.
         */
        void onRadarDeselect();
    }

    // Record selected
    protected class SelectedRadar
    {
        public final Radar radar;
        public NexradState state;

        /**
         * The marker argument is accepted but not stored.
         */
        SelectedRadar(Marker marker, Radar radar, NexradState state)
        {
            this.radar = radar;
            this.state = state;
        }
    }

    // Available icon sizes
    private class ZoomIconSet
    {
        private BitmapDescriptor largeIcon;
        private BitmapDescriptor mediumIcon;
        private BitmapDescriptor smallIcon;
        private BitmapDescriptor tinyIcon;

        public ZoomIconSet(BitmapDescriptor largeIcon, BitmapDescriptor mediumIcon, BitmapDescriptor smallIcon, BitmapDescriptor tinyIcon)
        {
            this.largeIcon  = largeIcon;
            this.mediumIcon = mediumIcon;
            this.smallIcon  = smallIcon;
            this.tinyIcon   = tinyIcon;
        }

        public BitmapDescriptor iconForZoom(float zoom)
        {
            if(zoom < 4) return tinyIcon;
            if(zoom < 5) return smallIcon;
            if(zoom < 6) return mediumIcon;

            return largeIcon;
        }
    }
}
