// Stand-in for the WSI map SDK (not served; a map renderer): the map's state (camera, map type, raster layers with
// their loop times and frame, overlays, markers) and the frame loop. Changes reach the delegates on the
// main thread. Nothing is drawn but the view's background in the map type's colour.
package com.wsi.mapsdk.map;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.wsi.mapsdk.markers.WSIMarkerViewOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class WSIMap {
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    private final WSIMapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<WSIMapRasterLayer> rasterLayers = Arrays.asList(
            new WSIMapRasterLayer("Radar", "radar", 15 * MINUTE, "legend_precip"),
            new WSIMapRasterLayer("RoadWeather", "road_weather", 60 * MINUTE, "legend_precip"),
            new WSIMapRasterLayer("Satellite", "satellite", 30 * MINUTE, "legend_clouds"),
            new WSIMapRasterLayer("TemperatureLand", "temperature_land", 60 * MINUTE, "legend_temperature"),
            new WSIMapRasterLayer("WindSpeed", "wind_speed", 60 * MINUTE, "legend_wind"),
            new WSIMapRasterLayer("Snowfall", "snowfall", 60 * MINUTE, "legend_snow"),
            new WSIMapRasterLayer("RadarOverSatellite", "radar_over_satellite", 15 * MINUTE, "legend_precip"));
    /** Overlay names by group. */
    private final Map<String, List<WSIMapGeoOverlay>> groups = new LinkedHashMap<>();
    private final List<WSIMarkerViewOptions> markers = new ArrayList<>();
    private WSIMapDelegate delegate;
    private WSIMapRasterLayer activeLayer;
    private WSIMapType mapType = WSIMapType.NORMAL;
    private CameraPosition camera;
    private int[] attributionGravityMargins;
    private WSIMapRasterLayerTimeDisplayMode timeMode = WSIMapRasterLayerTimeDisplayMode.PAST;
    private WSIMapRasterLayerDataDisplayMode dataMode = WSIMapRasterLayerDataDisplayMode.STATIC;
    private long pastLimit = TimeUnit.HOURS.toMillis(12);
    private long futureLimit = TimeUnit.HOURS.toMillis(12);
    private int frameLimit;
    private WSIRasterLayerLoopTimes loopTimes;
    private int frame;
    private boolean paused = true;
    private final Runnable nextFrame = this::nextFrame;

    WSIMap(WSIMapView view) {
        this.view = view;
        group("Overlays", "StormTracks", "Lightning", "TrafficIncidents", "TrafficFlows");
        group("Alerts", "Flood", "Marine", "Other", "Severe", "Tropical", "Winter");
        group("Tropical", "TropicalTracks");
        group("Other", "Earthquakes");
    }

    private void group(String group, String... names) {
        List<WSIMapGeoOverlay> overlays = new ArrayList<>();
        for (String name : names) {
            overlays.add(new WSIMapGeoOverlay(name));
        }
        groups.put(group, overlays);
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return new ArrayList<>(rasterLayers);
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return activeLayer;
    }

    public void setActiveRasterLayer(WSIMapRasterLayer layer, WSIMapView mapView) {
        if (layer == activeLayer) {
            return;
        }
        activeLayer = layer;
        frame = 0;
        loopTimes = null;
        mapView.dataLoading(true);
        notify(d -> d.onActiveRasterLayerChanged(layer));
        updateLoopTimes();
        mapView.dataLoading(false);
    }

    public List<WSIMapGeoOverlay> getAllGeoOverlays() {
        List<WSIMapGeoOverlay> all = new ArrayList<>();
        for (List<WSIMapGeoOverlay> overlays : groups.values()) {
            all.addAll(overlays);
        }
        return all;
    }

    /** A new map of new lists on each call, so the caller may change them. */
    public Map<String, List<WSIMapGeoOverlay>> getGeoOverlaysGroups() {
        Map<String, List<WSIMapGeoOverlay>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<WSIMapGeoOverlay>> group : groups.entrySet()) {
            copy.put(group.getKey(), new ArrayList<>(group.getValue()));
        }
        return copy;
    }

    void overlayChanged(WSIMapGeoOverlay overlay) {
        view.invalidate();
        notify(d -> d.onGeoOverlayUpdated(overlay));
    }

    /** Takes position updates (a target and zoom), the only kind the SDK is handed. */
    public void moveCamera(CameraUpdate update) {
        camera = update.getCameraPosition(null);
    }

    public void addMarker(WSIMarkerViewOptions options) {
        markers.add(options);
    }

    public void setAttributionGravityMargins(int gravity, int left, int top, int right, int bottom) {
        attributionGravityMargins = new int[] {gravity, left, top, right, bottom};
    }

    public void setDelegate(WSIMapDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMapType(WSIMapType mapType) {
        this.mapType = mapType;
        view.showMapType(mapType);
    }

    WSIMapType getMapType() {
        return mapType;
    }

    public WSIMapRasterLayerTimeDisplayMode getActiveRasterLayerTimeDisplayMode() {
        return timeMode;
    }

    public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        if (mode != timeMode) {
            timeMode = mode;
            notify(d -> d.onActiveRasterLayerTimeDisplayModeChanged(mode));
            updateLoopTimes();
        }
    }

    public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode() {
        return dataMode;
    }

    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        if (mode != dataMode) {
            dataMode = mode;
            notify(d -> d.onActiveRasterLayerDataDisplayModeChanged(mode));
            loop();
        }
    }

    public void setActiveRasterLayerTilesFrame(int index) {
        if (loopTimes != null) {
            frame = Math.max(0, Math.min(index, loopTimes.frameTimes.size() - 1));
            reportFrame();
        }
    }

    /** Shows the last frame valid at the time (the first frame when all are later). */
    public void setActiveRasterLayerTilesTime(long time) {
        if (loopTimes != null) {
            frame = frameAt(time);
            reportFrame();
        }
    }

    /** At most this many frames loop; 0 for no limit. */
    public void setFrameLimitForLooping(int limit) {
        if (limit != frameLimit) {
            frameLimit = limit;
            updateLoopTimes();
        }
    }

    public void setTimeLimitsForLooping(long past, long future) {
        if (past != pastLimit || future != futureLimit) {
            pastLimit = past;
            futureLimit = future;
            updateLoopTimes();
        }
    }

    public void updateMapOverlaysVisibility(WSIMapView mapView) {
        mapView.invalidate();
    }

    public int getActiveRasterLayerTransparency(WSIMapRasterLayer layer) {
        return layer.getTransparency();
    }

    public void setActiveRasterLayerTransparency(WSIMapRasterLayer layer, int transparency) {
        layer.setTransparency(transparency);
        view.invalidate();
    }

    /**
     * The active layer's frame times at its step, from the past limit before now to now (PAST) or to the
     * future limit after it (FUTURE), thinned evenly to the frame limits; the frame shown keeps its time.
     */
    private void updateLoopTimes() {
        if (activeLayer == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long step = activeLayer.getFrameStepMs();
        long last = (now + (timeMode == WSIMapRasterLayerTimeDisplayMode.FUTURE ? futureLimit : 0)) / step * step;
        List<Long> times = new ArrayList<>();
        for (long time = (now - pastLimit + step - 1) / step * step; time <= last; time += step) {
            times.add(time);
        }
        int limit = view.frameLimit(frameLimit);
        if (limit > 1 && times.size() > limit) {
            List<Long> thinned = new ArrayList<>();
            for (int i = 0; i < limit; i++) {
                thinned.add(times.get((int) ((long) i * (times.size() - 1) / (limit - 1))));
            }
            times = thinned;
        }
        long shown = loopTimes != null ? loopTimes.frameTimes.get(frame) : now;
        WSIRasterLayerLoopTimes newTimes = new WSIRasterLayerLoopTimes(times, now);
        loopTimes = newTimes;
        frame = frameAt(shown);
        notify(d -> d.onActveRasterLayerLoopTimesChanged(newTimes));
        notify(d -> d.onTimeChanged(TimeZone.getDefault().getID(), now));
        reportFrame();
    }

    private int frameAt(long time) {
        int index = 0;
        for (int i = 0; i < loopTimes.frameTimes.size(); i++) {
            if (loopTimes.frameTimes.get(i) <= time) {
                index = i;
            }
        }
        return index;
    }

    private void reportFrame() {
        WSIRasterLayerLoopTimes times = loopTimes;
        int index = frame;
        view.invalidate();
        notify(d -> d.onActiveRasterLayerTilesFrameChanged(index, times.frameTimes.size(),
                times.frameTimes.get(index), times.updateTime, times));
    }

    /** Runs the frame loop while LOOPING and the view is resumed. */
    private void loop() {
        handler.removeCallbacks(nextFrame);
        if (dataMode == WSIMapRasterLayerDataDisplayMode.LOOPING && !paused) {
            handler.postDelayed(nextFrame, view.frameDelay(frame, loopTimes));
        }
    }

    private void nextFrame() {
        if (loopTimes != null) {
            frame = (frame + 1) % loopTimes.frameTimes.size();
            if (frame == 0 && System.currentTimeMillis() - loopTimes.updateTime > view.refreshInterval()) {
                updateLoopTimes();
            } else {
                reportFrame();
            }
        }
        loop();
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        loop();
    }

    void destroy() {
        setPaused(true);
        delegate = null;
    }

    private void notify(java.util.function.Consumer<WSIMapDelegate> call) {
        handler.post(() -> {
            if (delegate != null) {
                call.accept(delegate);
            }
        });
    }
}
