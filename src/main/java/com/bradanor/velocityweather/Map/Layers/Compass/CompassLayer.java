package com.bradanor.velocityweather.Map.Layers.Compass;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>Overlay that shows a compass and user position on the map.</p>
 *
 * <p>The CompassLayer uses the LocationManager class to listen for
 * location and heading (compass) changes. In the {@code COMPASS} state
 * the marker is rotated according to the device heading.</p>
 *
 * @see LocationManager
 */
public final class CompassLayer extends Layer implements LocationManager.OnHeadingUpdateListener,
        LocationManager.OnLocationUpdateListener
{
    /**
     * The marker follows the user's location and the camera is centered on it.
     */
    public static final int FOLLOWING = 0;
    /**
     * The current state of the compass layer, one of the values described by {@link State}.
     *
     * @see CompassLayer#FOLLOWING
     * @see CompassLayer#COMPASS
     * @see CompassLayer#DISABLED
     */
    @State
    private int state = DISABLED;
    /**
     * The CompassLayer updates on heading change events, i.e. updates
     * in the direction the user is facing their phone.
     */
    public static final int COMPASS = 1;
    /**
     * Disabled layers don't track the user location or display anything.
     */
    public static final int DISABLED = 2;
    /**
     * The possible values for the state of a CompassLayer.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {}
    /** The marker used in the underlying Google Map that represents the compass. */
    private Marker marker;
    /** The location used if this CompassLayer is configured with a custom location. */
    private LatLng location;
    /** Whether or not the camera follows the marker on location updates. */
    private boolean trackingModeEnabled = false;
    /** Whether or not a heading (compass) listener has been added. */
    private boolean headingListenerAdded = false;

    /**
     * The marker is created once here and reused for every state; setState only moves, rotates,
     * shows or hides it.
     */
    @Override
    protected void onCreate(final LayerOptions options)
    {
        // Only CompassLayerOptions are accepted; other option types fail the precondition before
        // the marker is made.
        location = Preconditions.checkInstanceOf(options, CompassLayerOptions.class).location;

        // Create the marker, it will be drawn when the compass is enabled.
        final MarkerOptions markerOptions = new MarkerOptions()
                .icon(CompassIcons.getCompassIcon(getContext()))
                .position(location == null ? new LatLng(0,0) : location)
                .anchor(0.5f, 0.5f)
                .zIndex(getZIndex())
                .visible(false);
        // The marker starts hidden at the custom location, or at 0,0 when none is set, so it never
        // appears before a state other than DISABLED is chosen.
        marker = addMarker(markerOptions);

        // Starting in DISABLED also clears any listeners and tracking flags, giving every later
        // state change the same clean starting point.
        setState(DISABLED);
    }

    @Override
    protected void onDestroy()
    {
        // The marker is removed before the listeners; both location and heading listeners are
        // removed even if they were never added.
        removeMarker(marker);

        // Remove our listeners from the LocationManager.
        LocationManager.getInstance()
                .removeHeadingListener(getContext(), this);
        LocationManager.getInstance()
                .removeLocationListener(getContext(), this);
    }

    /**
     * The CompassLayer should not track the location of the user
     * if they start moving the map around.
     * @param view The view being touched.
     * @param event The MotionEvent that occurred.
     * @return True if the event was handled, false if it should be passed to the component under the view.
     */
    @Override
    protected boolean onTouch(final View view, final MotionEvent event)
    {
        // Turn off tracking mode since the user is interacting with the map.
        trackingModeEnabled = false;

        // Tracking stays off after the touch even if the base class does not consume the event, so
        // the camera stops following until tracking is turned on again.
        return super.onTouch(view, event);
    }

    /**
     * Event listener that the LocationManager uses to inform us that
     * the user's location has changed.
     * @param location The user's new location.
     */
    @Override
    public void onLocationUpdate(final LatLng location)
    {
        // Update layer's location.
        marker.setPosition(location);

        // Hidden means DISABLED, so position updates still move the marker but never move the
        // camera or change heading listening.
        if (marker.isVisible())
        {
            final CameraPosition position = getCameraPosition();
            // In COMPASS the new position is checked against the current visible region so heading
            // updates start or stop as the marker enters or leaves it.
            if (state == COMPASS)
            {
                // In the compass state the marker may move in or out of the
                // visible region, so the heading listener must be updated.
                onCameraChange(position, getProjection());
            }

            final boolean tracking = trackingModeEnabled;
            if (tracking)
            {
                final CameraUpdate locationUpdate = CameraUpdateFactory
                        .newLatLng(location);
                // The camera moves on every location update while tracking; the 100 ms animation
                // keeps it close behind the marker.
                animateCamera(locationUpdate, 100, null);
            }
        }
    }

    /**
     * Determines whether the user is currently being tracked.
     * If the user has never entered tracking mode then this method
     * will return false. If the user adjusts the map then this
     * will return false as well.
     * @return True if the CompassLayer is tracking the user's location.
     */
    public boolean isTrackingModeEnabled()
    {
        return trackingModeEnabled;
    }

    /**
     * Sets whether or not the camera should follow the marker
     * on location updates.
     * @param trackingEnabled If true the camera follows the marker, otherwise not.
     */
    public void setTrackingModeEnabled(final boolean trackingEnabled)
    {
        trackingModeEnabled = trackingEnabled;
    }

    /**
     * Gets the state of this CompassLayer.
     */
    public @State int getState()
    {
        return state;
    }

    /**
     * Sets the state of this CompassLayer to {@code FOLLOWING}, {@code COMPASS} or {@code DISABLED}.
     * The {@code FOLLOWING} state keeps the camera on the user's location and doesn't
     * update with changes to device heading. The {@code COMPASS} state updates the rotation
     * of the marker based on heading changes while the marker is visible.
     * The {@code DISABLED} state hides the marker.
     * @param state One of {@code CompassLayer.FOLLOWING}, {@code CompassLayer.COMPASS}
     *              or {@code CompassLayer.DISABLED}.
     */
    public void setState(final @State int state)
    {
        // The new state is stored first because the onCameraChange call in the COMPASS branch
        // checks it.
        this.state = state;

        // Remove all listeners.
        LocationManager.getInstance()
                .removeHeadingListener(getContext(), this);
        // Listeners are always removed before the switch so no state can leave a duplicate or
        // stale registration behind.
        LocationManager.getInstance()
                .removeLocationListener(getContext(), this);

        // Remove the indicators of tracking and heading.
        trackingModeEnabled = false;
        // Cleared together with the heading listener removal above; onCameraChange relies on this
        // flag matching the real registration.
        headingListenerAdded = false;

        switch(state)
        {
            case FOLLOWING:
                // Use the custom location if one was set, otherwise the
                // last known location of the user.
                final LatLng location = this.location == null ?
                        LocationManager.getInstance().getLastKnownLocation(getContext()) :
                        this.location;
                // With no custom location and no last known fix, the marker keeps its old
                // position.
                if (location != null)
                {
                    marker.setPosition(location);
                }

                // If we're following the user then we shouldn't rotate with the
                // compass event.
                marker.setRotation(0);

                // Marker must be visible when following.
                marker.setVisible(true);
                // It should also be updated with the following icon.
                marker.setIcon(CompassIcons.getFollowIcon(getContext()));

                // We update the map to center the marker in the camera.
                trackingModeEnabled = true;
                final int TRACKING_DURATION_MS = 100;
                // The camera is only animated when a location is known.
                if (location != null)
                {
                    animateCamera(CameraUpdateFactory.newLatLng(location), TRACKING_DURATION_MS, null);
                }

                // If the user didn't set a custom location we need to start
                // listening for location updates immediately.
                if (this.location == null)
                {
                    LocationManager.getInstance()
                            .addLocationListener(getContext(), this);
                }
                break;

            case COMPASS:
                // Just like with the following case, if the user didn't provide
                // a custom location we'll use the user's location.
                final LatLng customLocation = this.location == null ?
                        LocationManager.getInstance().getLastKnownLocation(getContext()) :
                        this.location;
                if (customLocation != null)
                {
                    marker.setPosition(customLocation);
                }

                // The view won't be animated in this state because
                // the user could be moving around the map.

                // Make sure the marker shows the compass icon.
                marker.setVisible(true);
                // No rotation reset here; the marker keeps its last rotation until the first
                // heading update arrives.
                marker.setIcon(CompassIcons.getCompassIcon(getContext()));

                // If the user didn't set a custom location we need to start
                // listening for location updates immediately.
                if (this.location == null)
                {
                    LocationManager.getInstance()
                            .addLocationListener(getContext(), this);
                }

                // Start heading updates if the marker is currently visible.
                onCameraChange(getCameraPosition(), getProjection());
                break;

            case DISABLED:
                // Only hides the marker; the listeners were already removed above and tracking was
                // already cleared.
                marker.setVisible(false);
        }
    }

    /**
     * Event listener that fires when the GPS service is not enabled.
     */
    @Override
    public void gpsNotEnabled()
    {
        Log.d("CompassLayer", "gpsNotEnabled");
    }

    /**
     * Rotates the marker to the new heading while in the {@code COMPASS} state.
     * @param currentHeading The new heading.
     */
    @Override
    public void onHeadingUpdate(final float currentHeading)
    {
        // Heading events that arrive after leaving COMPASS are ignored, so the zero rotation set
        // for FOLLOWING is kept.
        if (state == COMPASS && marker != null)
        {
            marker.setRotation(currentHeading);
        }
    }

    /**
     * Listens for heading events while the marker is in the visible region
     * and stops when it is no longer visible. Valid in COMPASS state only.
     * @param cameraPosition The position of the camera.
     * @param projection     The camera's projection.
     */
    @Override
    protected void onCameraChange(final CameraPosition cameraPosition, final Projection projection)
    {
        // Outside COMPASS this does nothing, even when the marker is on screen.
        if (state == COMPASS)
        {
            final LatLngBounds visibleBounds = projection.getVisibleRegion().latLngBounds;
            // The flag stops a second registration while the marker stays in view; heading
            // listening is tied to marker visibility on screen.
            if (!headingListenerAdded && marker != null &&
                    visibleBounds.contains(marker.getPosition()))
            {
                // The marker is visible so we listen for heading events.
                LocationManager.getInstance()
                        .addHeadingListener(getContext(), this);

                headingListenerAdded = true;
            }
            else if (headingListenerAdded && marker != null &&
                    !visibleBounds.contains(marker.getPosition()))
            {
                // The marker is no longer visible so we stop listening.
                LocationManager.getInstance()
                        .removeHeadingListener(getContext(), this);

                headingListenerAdded = false;
            }
        }
    }
}
