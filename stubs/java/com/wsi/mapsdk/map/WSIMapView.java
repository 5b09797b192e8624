// Stand-in for the WSI map SDK (not served; a map renderer): the map view. It holds its WSIMap, becomes ready
// after onCreate, loops frames while resumed and draws nothing but a background in the map type's colour.
// A tap opens a callout for the overlays that are on and posts a Pangea MapTouchEvent on EventBus.
package com.wsi.mapsdk.map;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weather.pangea.event.MapTouchEvent;
import com.wsi.mapsdk.radar.SweepArmLength;
import com.wsi.mapsdk.radar.SweepArmSpeed;
import com.wsi.mapsdk.utils.WLatLng;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class WSIMapView extends View {
    private static final String STATE_MAP_TYPE = "wsi_map_type";
    private static String apiKey;
    private static boolean initialized;
    private static WLatLng lightningLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WSIMap map = new WSIMap(this);
    private final DataManager dataManager = new DataManager();
    private final Controller controller = new Controller();
    private WSIMapViewDelegate delegate;
    private OnWSIMapViewReadyCallback readyCallback;
    private boolean ready;
    private boolean calloutOpen;
    private PointF touch;
    private LocalRadar localRadar;

    /** The SDK's data settings. */
    public static class DataManager {
        /** Set by the app; a fast connection may load every frame. */
        public boolean isFastConnection;
    }

    /** The frame loop's limits and speed. */
    public static class Controller {
        int minFrames;
        int maxFrames;
        long refreshMs = 5 * 60_000L;
        long loopMs = 8000;
        long firstFrameDwellMs = 2000;
        long lastFrameDwellMs = 2000;

        public void setRasterLayerFrameLoopingLimit(int minFrames, int maxFrames) {
            this.minFrames = minFrames;
            this.maxFrames = maxFrames;
        }

        /** How often the loop times are worked out again, one loop's length, and the stops on its first and last frames. */
        public void setRasterLayerFrameLoopingSpeed(long refreshMs, long loopMs, long firstFrameDwellMs, long lastFrameDwellMs) {
            this.refreshMs = refreshMs;
            this.loopMs = loopMs;
            this.firstFrameDwellMs = firstFrameDwellMs;
            this.lastFrameDwellMs = lastFrameDwellMs;
        }
    }

    /** A station radar shown with a sweeping arm. */
    static class LocalRadar {
        final String id;
        final String name;
        final WLatLng center;
        final SweepArmLength length;
        final SweepArmSpeed speed;
        final float alpha;
        final int color;

        LocalRadar(String id, String name, WLatLng center, SweepArmLength length, SweepArmSpeed speed, float alpha, int color) {
            this.id = id;
            this.name = name;
            this.center = center;
            this.length = length;
            this.speed = speed;
            this.alpha = alpha;
            this.color = color;
        }
    }

    public WSIMapView(Context context) {
        this(context, null);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showMapType(WSIMapType.NORMAL);
    }

    public static void setApiKey(Context context, String key) {
        apiKey = key;
    }

    public static void initBeforeCreate(Context context) {
        initialized = true;
    }

    public static void setLightningLocation(double latitude, double longitude) {
        lightningLocation = new WLatLng(latitude, longitude);
    }

    /** The map is ready once the SDK was set up before the view's onCreate. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_MAP_TYPE)) {
            map.setMapType(WSIMapType.valueOf(savedInstanceState.getString(STATE_MAP_TYPE)));
        }
        handler.post(() -> {
            ready = initialized;
            if (ready && readyCallback != null) {
                readyCallback.onMapReady(this);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
        map.setPaused(false);
    }

    public void onPause() {
        map.setPaused(true);
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_MAP_TYPE, map.getMapType().name());
    }

    public void onDestroy() {
        ready = false;
        map.destroy();
        handler.removeCallbacksAndMessages(null);
    }

    /** The stand-in keeps no tiles to let go of. */
    public void onLowMemory() {
    }

    public boolean isReady() {
        return ready;
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        this.delegate = delegate;
    }

    /** Only null (the app shows callouts itself) is handed in. */
    public void setCalloutPresentation(Object presentation) {
    }

    public void setOnMapReadyCallback(OnWSIMapViewReadyCallback callback) {
        readyCallback = callback;
        if (ready) {
            handler.post(() -> callback.onMapReady(this));
        }
    }

    public WSIMap getWSIMap() {
        return map;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public Controller getWSIMapViewController() {
        return controller;
    }

    public void addLocalRadarLayer(String id, String name, WLatLng center, SweepArmLength length, SweepArmSpeed speed,
                                   float alpha, int color) {
        localRadar = new LocalRadar(id, name, center, length, speed, alpha, color);
        invalidate();
    }

    void showMapType(WSIMapType type) {
        setBackgroundColor(type == WSIMapType.SATELLITE ? 0xFF3E5B32 : type == WSIMapType.HYBRID ? 0xFF6B7F4E
                : type == WSIMapType.DARK ? 0xFF23272E : 0xFFE9E5DC);
    }

    void dataLoading(boolean starting) {
        handler.post(() -> {
            if (delegate != null) {
                if (starting) {
                    delegate.onDataStartLoading();
                } else {
                    delegate.onDataCompleted();
                }
            }
        });
    }

    /** The map's frame limit and the controller's largest, whichever is set and smaller; 0 for none. */
    int frameLimit(int mapLimit) {
        int max = controller.maxFrames;
        return mapLimit <= 0 ? max : max <= 0 ? mapLimit : Math.min(mapLimit, max);
    }

    long frameDelay(int frame, WSIRasterLayerLoopTimes times) {
        int count = times == null ? 1 : Math.max(1, times.frameTimes.size());
        long delay = controller.loopMs / count;
        if (times != null && frame == count - 1) {
            delay += controller.lastFrameDwellMs;
        } else if (times != null && frame == 0) {
            delay += controller.firstFrameDwellMs;
        }
        return delay;
    }

    long refreshInterval() {
        return controller.refreshMs;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touch = new PointF(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    /** A tap where the map was last touched, or at its centre. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        tap(touch != null ? touch.x : getWidth() / 2f, touch != null ? touch.y : getHeight() / 2f);
        touch = null;
        return handled;
    }

    /** Closes an open callout, or opens one for the overlays that are on; then tells EventBus. */
    private void tap(float x, float y) {
        if (delegate != null && calloutOpen) {
            calloutOpen = false;
            delegate.onDismissGeoCalloutView(null, null);
        } else if (delegate != null && ready) {
            List<WSIMapGeoOverlay> on = new ArrayList<>();
            for (WSIMapGeoOverlay overlay : map.getAllGeoOverlays()) {
                if (overlay.isTurnedOn(this)) {
                    on.add(overlay);
                }
            }
            if (!on.isEmpty()) {
                calloutOpen = true;
                delegate.onOpenGeoCalloutView(this, new WSIMapCalloutInfoList(on, System.currentTimeMillis()), null);
            }
        }
        EventBus.getDefault().post(new MapTouchEvent(new PointF(x, y)));
    }
}
