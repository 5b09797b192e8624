package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * Main class that controls all the flow of the Tropical Cyclones Layer.<br/>
 *  This presenter will manage all the Tropical cyclone plotting, and reporting back when a tropical
 *  cyclone icon has been clicked.
 */
public class TropicalCyclonesPresenter implements TropicalCyclonePresenter.OnTropicalCyclonePointClickListener, TropicalCyclonesContract.Presenter {

    @Nullable
    private OnTropicalCycloneClickListener clickListener;
    private Layer layer;
    private boolean visibleRegionOnly;
    /**
     * Passed unchanged to each per-cyclone presenter created in addCyclone.
     */
    private float scale = 0;
    private Context context;
    /**
     * One child presenter per cyclone currently on the map; rebuilt on every refresh.
     */
    private List<TropicalCyclonePresenter> presenters = new ArrayList<>();
    @NonNull
    private List<TropicalCyclone> cyclones = new ArrayList<>();

    /**
     * Constructor for the Presenter.
     * @param context the context
     * @param layer This will be the layer that is using this class.
     * @param scale this will be the scale for the data.
     * @param visibleRegionOnly A boolean that says if we want to use the visible map region. <br/>
     *                             {@code true} --- only show the map icons in the current visible map region. <br/>
     *                             {@code false} --- show all the tropical cyclone icons for all the map.
     */
    public TropicalCyclonesPresenter(Context context, Layer layer, float scale, boolean visibleRegionOnly) {
        this.context = context;
        this.layer = layer;
        this.scale = scale;
        this.visibleRegionOnly = visibleRegionOnly;
    }

    /**
     * When we get a camera change we need to refresh the map so that the appropriate map icons
     * are displayed to the user.
     * @param visibleRegion The visible region the current map is in.
     */
    protected void onCameraChange(VisibleRegion visibleRegion) {
        // The given region is not used; refresh reads current bounds from the layer instead.
        refresh();
    }

    /**
     * Method to get the presenter ready to present tropical cyclones to the map.
     * @param tropicalCyclones The array of tropical cyclones you want the presenter to display.
     */
    @Override
    public void presentTropicalCyclones(@NonNull List<TropicalCyclone> tropicalCyclones) {
        // The list is kept by reference, so later changes by the caller show up on the next
        // refresh.
        cyclones = Preconditions.checkNotNull(tropicalCyclones, "tropicalCyclones cannot be null");
        refresh();
    }

    /**
     * Removes the plotted cyclones and plots them again.
     */
    private void refresh() {
        // remove the cyclones before adding
        removeTropicalCyclones();

        if (visibleRegionOnly) {
            // Only cyclones whose bounds intersect the visible region get presenters, so markers
            // off screen are not created until the camera moves.
            addCyclonesInBounds(cyclones, layer.getVisibleRegionBounds());
        } else {
            addCyclones(cyclones);
        }
    }

    /**
     * Add the cyclones that are in the bounds to the map.
     * @param cyclones A list of cyclones that we can have iterated over.
     * @param bounds  LatLngBounds of the visible region. This will let us know what part of the
     *                world map we are currently supposed to be looking at.
     */
    private void addCyclonesInBounds(@NonNull List<TropicalCyclone> cyclones, LatLngBounds bounds) {
        Preconditions.checkNotNull(cyclones, "tropicalCyclones cannot be null");

        for (TropicalCyclone cyclone : cyclones) {
            if (!MapHelper.intersects(bounds, cyclone.bounds)) {
                continue;
            }
            addCyclone(cyclone);
        }
    }

    /**
     * Add the cyclones to the map.
     * @param cyclones A list of cyclones that we can have iterated over.
     */
    private void addCyclones(@NonNull List<TropicalCyclone> cyclones) {
        Preconditions.checkNotNull(cyclones, "tropicalCyclones cannot be null");
        for (TropicalCyclone cyclone : cyclones) {
            addCyclone(cyclone);
        }
    }

    /**
     * Method that will add the individual cyclone to the map.
     * @param cyclone Cyclone to be added to the map.
     */
    private void addCyclone(TropicalCyclone cyclone) {
        TropicalCyclonePresenter presenter = new TropicalCyclonePresenter(context, layer, scale);
        // Registered before presenting so clicks on freshly placed markers are routed here.
        presenter.setOnTropicalCyclonePointClickListener(this);
        presenter.presentCyclone(cyclone);
        presenters.add(presenter);
    }

    /**
     * Method for removing all the cyclones from the map.
     */
    @Override
    public void removeTropicalCyclones(){
        for (TropicalCyclonePresenter presenter : presenters){
            // Unhooking the listener before removal stops late clicks from reaching this presenter
            // through discarded children.
            presenter.setOnTropicalCyclonePointClickListener(null);
            presenter.removeCyclone();
        }
        // Cleared after the loop; removing inside the for-each would throw a concurrent
        // modification error.
        presenters.clear();
    }

    /**
     * Method so this presenter can handle tropical cyclone map icon click actions.
     * @param presenter The presenter associated with the clicked view.
     * @param point The actual marker that was clicked.
     */
    @Override
    public void onTropicalCyclonePointClick(TropicalCyclonePresenter presenter, TropicalCyclonePoint point) {
        if (clickListener != null) {
            // The cyclone comes from the clicked child presenter, so point and cyclone always
            // belong together.
            clickListener.OnTropicalCycloneClick(presenter.getTropicalCyclone(), point);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Marker selection
    // -------------------------------------------------------------------------------------------

    protected void onSelectMarker(Marker marker) {
        // Every child gets the marker; each one decides whether the marker is its own.
        for (TropicalCyclonePresenter presenter : presenters) {
            presenter.onSelectMarker(marker);
        }
    }

    protected void onDeselectMarker(@NonNull Marker marker) {
        for (TropicalCyclonePresenter presenter : presenters) {
            presenter.onDeselectMarker(marker);
        }
    }

    // -------------------------------------------------------------------------------------------
    // Helper methods
    // -------------------------------------------------------------------------------------------

    /**
     * Gets the tropical cyclone point, associated with the marker that was clicked.
     * @param marker The marker that was clicked.
     * @return TropicalCyclonePoint from the marker's tag, null otherwise.
     */
    @Nullable
    public TropicalCyclonePoint getTropicalCyclonePoint(Marker marker) {
        // Expects the marker tag to be a TropicalCyclonePoint or null; any other tag type throws a
        // ClassCastException.
        return (TropicalCyclonePoint) marker.getTag();
    }

    /**
     * Gets the TropicalCyclone for a given point.
     * @param point The point to get the parent cyclone.
     * @return TropicalCyclone associated with a TropicalCyclonePoint.
     */
    @Nullable
    public TropicalCyclone getTropicalCyclone(TropicalCyclonePoint point) {
        for (TropicalCyclonePresenter presenter : presenters) {
            // Searches only cyclones currently plotted, so with visibleRegionOnly a point of an
            // off-screen cyclone yields null.
            if (presenter.getTropicalCyclone().containsPoint(point)) {
                return presenter.getTropicalCyclone();
            }
        }

        return null;
    }

    /**
     * The listener we can set that will call a method when a tropical cyclone icon is clicked on the map.
     * @param clickListener This is the listener you will set. This needs to be an OnTropicalCycloneClickListener.
     */
    public void setOnTropicalCycloneClickListener(OnTropicalCycloneClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Listener notified when a tropical cyclone point is clicked.
     */
    public interface OnTropicalCycloneClickListener {
        void OnTropicalCycloneClick(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point);
    }

}
