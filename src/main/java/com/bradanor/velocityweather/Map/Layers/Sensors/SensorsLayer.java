package com.bradanor.velocityweather.Map.Layers.Sensors;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.SensorArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.HashMapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is the abstract version of the Sensor layer.
 * Should be extended to give more advanced functionality or a more specific look
 * (See AdvancedSensorsLayer for example)
 */
public abstract class SensorsLayer extends Layer {

    private List<Sensor> sensors;
    /**
     * Keyed by marker, so one model can appear under several markers (a subclass may add a wind
     * barb and a label for the same sensor). Removal finds every marker that maps to a model.
     */
    private Map<Marker, SensorModel> markerModels = new ConcurrentHashMap<>();
    private OnSensorClickListener clickListener;
    private RefreshTask refreshTask;
    /**
     * A single thread runs refresh tasks one at a time, so a newer request's background pass never
     * overlaps an older one's.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /** {@inheritDoc} */
    @Override
    protected void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, SensorsLayerOptions.class);

        // The whole sensor list is loaded once at creation. Later refreshes only filter this list
        // by viewport and zoom.
        sensors = getSensors();

        LatLngBounds bounds = getProjection().getVisibleRegion().latLngBounds;
        CameraPosition position = getCameraPosition();
        ViewportRequest request = new ViewportRequest(bounds, position.zoom);
        // Loads the markers for the starting viewport without waiting for the first camera change.
        refreshSensors(request);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        if (refreshTask != null) {
            // Cancelling stops any pending result from adding markers to a layer that is being
            // torn down.
            refreshTask.cancel(true);
        }
        executor.shutdown();

        for (Marker marker : markerModels.keySet()) {
            removeMarker(marker);
        }
        markerModels.clear();

        clickListener = null;
    }

    /**
     * Get the sensors array.
     * Can be overridden if you need to modify the location data before
     * adding sensors to the map.
     * @return Sensor Array
     */
    @NonNull
    public SensorArray getSensors() {
        return VelocityWeatherAPI.miscellaneous().getSensors();
    }

    /**
     * When the map gets panned, relocated, or zoomed, get all of the sensors
     * for the latest viewport and update the icons to match.
     * @param position  New Camera Position
     * @param projection  Current Map Projection
     */
    @Override
    protected void onCameraChange(CameraPosition position, Projection projection) {
        LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
        ViewportRequest request = new ViewportRequest(bounds, position.zoom);
        refreshSensors(request);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // The model is null if the marker is not tracked here. The listener still receives that
        // null.
        SensorModel model = markerModels.get(marker);
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if (clickListener != null) {
            clickListener.onClick(model);
        }

        // Returning true marks the selection as handled by this layer.
        return true;
    }

    /**
     * Initialize the sensor data gathering task.
     * @param request  Latest request object
     */
    public void refreshSensors(ViewportRequest request) {
        // If another task was already running, force it to end because there is new data
        if (refreshTask != null) {
            // Cancelling the old task makes its onPostExecute path skip, and any METAR replies
            // still in flight are dropped by the isCancelled check before they add a marker.
            refreshTask.cancel(true);
        }

        // Start a new task using the latest request
        refreshTask = new RefreshTask();
        refreshTask.executeOnExecutor(executor, new ViewportRequest[]{request});
    }

    /**
     * Store the model for a marker in the local storage.
     * This is used to keep track of existing locations so that duplicates don't occur.
     * @param marker  Marker for SensorModel
     * @param model  SensorModel to representing the sensor object
     */
    protected void addMarkerModel(Marker marker, SensorModel model) {
        markerModels.put(marker, model);
    }

    /**
     * Loops through the given list to remove each related marker from the map.
     * @param models  Models which should be removed
     */
    private void removeModels(Collection<SensorModel> models) {
        for (SensorModel model : models) {
            removeModel(model);
        }
    }

    /**
     * Loops through all markers with the same SensorModel.
     * This will include any icons or labels.
     * @param model  Model which should be removed
     */
    private void removeModel(SensorModel model) {
        // A sensor can own several markers, so each one is removed from the map and from the
        // tracking map.
        Collection<Marker> existingMarkers = HashMapHelper.getKeysByValue(markerModels, model);
        for (Marker marker : existingMarkers) {
            removeMarker(marker);
            markerModels.remove(marker);
        }
    }

    /**
     * Collects the stale models and the new sensors for the given viewport,
     * then updates the markers on the map.
     */
    class RefreshTask extends AsyncTask {

        /**
         * These lists are filled on the background thread and read on the main thread in
         * applyResults. They are cleared when the task is cancelled.
         */
        Collection<SensorModel> staleModels = new ArrayList<>();
        List<Sensor> newSensors = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {
            return collectSensors((ViewportRequest[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background result is always null. The real output is left in staleModels and
            // newSensors.
            applyResults((Void) result);
        }

        /**
         * The heavy lifting is done in the AsyncTask to prevent lag.
         * This part will loop through all of the sensors to find the ones
         * which are in the visible region and the current priority level.<br>
         * - Remove old markers no longer in view<br>
         * - Add new markers which are in view<br>
         */
        @SuppressWarnings("WeakerAccess")
        protected Void collectSensors(ViewportRequest... requests) {
            LatLngBounds bounds = requests[0].getBounds();
            float zoom = requests[0].getZoom();

            // Remove any location which is already in the list and not in the current visible region
            for (SensorModel model : markerModels.values()) {
                Sensor station = model.station;
                // A sensor is shown only while its priority is below the zoom. For example,
                // priority 8 shows from zoom 8.1 and goes stale at zoom 8 or lower.
                if (!bounds.contains(station.coordinate) || (station.priority - zoom >= 0)) {
                    staleModels.add(model);
                }
            }

            // Add any sensor which is not already in the list and is in the current visible region
            for (Sensor sensor : sensors) {
                // This is the same visibility rule as above, written as its negation. Sensors
                // outside the bounds or at priority >= zoom are skipped.
                if (!bounds.contains(sensor.coordinate) || !(sensor.priority - zoom < 0)) {
                    continue;
                }

                boolean alreadyExists = false;
                for (SensorModel model : markerModels.values()) {
                    // Compares by reference, so it only matches the same Sensor instance taken
                    // from the sensors list.
                    if (model.station == sensor) {
                        alreadyExists = true;
                        break;
                    }
                }

                if (!alreadyExists) {
                    newSensors.add(sensor);
                }
            }

            return null;
        }

        /**
         * Remove the stale models and add the new observations to the map.
         */
        @SuppressWarnings("WeakerAccess")
        protected void applyResults(Void result) {
            super.onPostExecute(result);

            // Remove all stale markers
            removeModels(staleModels);
            // Stale markers are removed even when the task was cancelled. Only the adding of new
            // markers is skipped.
            if (this.isCancelled()) {
                return;
            }

            // Add a marker for each new location
            for(final Sensor sensor : newSensors) {
                // Each new sensor starts its own METAR request. Its marker appears only when that
                // reply arrives on the UI thread.
                VelocityWeatherAPI.observation().getMETAR(sensor.identifier).executeAsync(new UIThreadAPICallback<Condition>() {
                    @Override
                    public void onResponse(@NonNull Condition response) {
                        handleCondition(response);
                    }

                    @Override
                    public void onError(@NonNull Error error) { /* pass */ }

                    public void handleCondition(@NonNull Condition condition) {
                        // Without a temperature reading no marker is added. The sensor stays
                        // untracked and is retried on the next refresh.
                        if (condition.temperature != null && !RefreshTask.this.isCancelled()) {
                            addSensorMarker(sensor, condition);
                        }
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the lists means a cancelled task leaves nothing for applyResults to act on.
            staleModels.clear();
            newSensors.clear();
        }
    }

    /**
     * Visible bounds and zoom level used for a refresh.
     */
    private class ViewportRequest {
        private LatLngBounds bounds;
        private float zoom;

        public ViewportRequest(LatLngBounds bounds, float zoom) {
            this.bounds = bounds;
            this.zoom = zoom;
        }

        public float getZoom() {
            return zoom;
        }

        public LatLngBounds getBounds() {
            return bounds;
        }
    }

    /**
     * Add a marker to represent the given sensor object.
     * @param sensor  Sensor object
     * @param condition  Condition object
     */
    protected abstract void addSensorMarker(Sensor sensor, Condition condition);

    /**
     * Sensor click listener to monitor when the user clicks on a sensor.
     */
    public interface OnSensorClickListener {
        /**
         * The callback which returns with sensor data.
         * @param model  Model of the sensor
         */
        void onClick(SensorModel model);
    }

    /**
     * Set the click listener to receive callbacks.
     * @param listener  Custom Listener
     */
    public void setOnSensorClickListener(OnSensorClickListener listener) {
        this.clickListener = listener;
    }
}
