/*
 * Wraps a GoogleMap: the constructor registers one listener of each kind and forwards its events
 * to the layers in addLayer order. Clicks, long clicks, camera idle and gesture starts go to every
 * layer, while marker clicks, info windows and drag ends go only to the first layer that reports
 * owning the marker. The layer list is the shared state: layers join it after attach and leave it
 * on removeLayer or invalidate. An AnimationController asks this map for the animations of its
 * AnimationLayers and reports back, and those reports are passed on to the single
 * AnimationListener.
 */
package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.AnimationController;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerDataSource;
import com.bradanor.velocityweather.Map.Animation.AnimationControllerListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A Google map with weather layers: it creates the layers, hands each the map's camera changes,
 * touches, marker clicks and info windows of the markers it added, and plays the animated layers
 * over one timeline.
 */
public class WeatherMap implements AnimationControllerDataSource, AnimationControllerListener {

    /**
     * Told of the animation's state, frame loading and progress (0 to 100).
     */
    public interface AnimationListener {
        void onAnimationStop(WeatherMap weatherMap);
        void onAnimationStart(WeatherMap weatherMap);
        void onAnimationLoadingStart(WeatherMap weatherMap);
        void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int loaded, int total);
        void onAnimationLoadingFinish(WeatherMap weatherMap);
        void onAnimationProgressChanged(WeatherMap weatherMap, Date frameDate, int progress);
    }

    private final GoogleMap googleMap;
    private final Context context;
    private final List<Layer> layers = new ArrayList<>();
    private final AnimationController animationController;
    private AnimationListener animationListener;

    public WeatherMap(GoogleMap googleMap, Context context) {
        this.googleMap = googleMap;
        this.context = context;
        this.animationController = new AnimationController(this, this);

        googleMap.setOnMarkerClickListener(this::onMarkerClick);
        googleMap.setOnMapClickListener(latLng -> {
            // Clears the selection before the layers see the click, so a layer that selects
            // something in onMapClick keeps it.
            deselectMarkers();
            // Each broadcast loops over a copy of the list, so a layer that adds or removes layers
            // while handling the event does not cause a ConcurrentModificationException.
            for (Layer layer : new ArrayList<>(layers)) layer.onMapClick(latLng);
        });
        googleMap.setOnMapLongClickListener(latLng -> {
            for (Layer layer : new ArrayList<>(layers)) layer.onMapLongClick(latLng);
        });
        googleMap.setOnInfoWindowClickListener(marker -> {
            // Marker events go only to the owning layer; a marker that no layer claims is ignored.
            Layer layer = layerOf(marker);
            if (layer != null) layer.onInfoWindowClick(marker);
        });
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                Layer layer = layerOf(marker);
                // A null view makes the map fall back to getInfoContents, and a null there to its
                // default window, so markers no layer claims keep the standard look.
                return layer != null ? layer.getInfoWindow(WeatherMap.this.context, marker) : null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                Layer layer = layerOf(marker);
                return layer != null ? layer.getInfoContents(WeatherMap.this.context, marker) : null;
            }
        });
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) { }

            @Override
            public void onMarkerDrag(Marker marker) { }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Layer layer = layerOf(marker);
                if (layer != null) layer.onMarkerDragEnd(marker);
            }
        });
        googleMap.setOnCameraMoveStartedListener(reason -> {
            // A gesture is the user touching the map.
            if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) return;
            // The map exposes no raw touches here, so layers receive a built ACTION_MOVE event at
            // (0, 0) with a null view; only its action and time carry meaning.
            long now = SystemClock.uptimeMillis();
            MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0);
            for (Layer layer : new ArrayList<>(layers)) layer.onTouch(null, touch);
            // Events from obtain come from a shared pool and are recycled once every layer has had
            // this one, so layers must not keep it.
            touch.recycle();
        });
        googleMap.setOnCameraIdleListener(() -> {
            CameraPosition position = googleMap.getCameraPosition();
            Projection projection = googleMap.getProjection();
            for (Layer layer : new ArrayList<>(layers)) layer.onCameraChange(position, projection);
        });
    }

    public <T extends Layer> T addLayer(Class<T> type, LayerOptions options) {
        T layer;
        try {
            // Needs an accessible no-argument constructor; a missing, inaccessible or throwing one
            // surfaces as an IllegalArgumentException naming the class.
            layer = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + type.getName(), e);
        }
        // Listed only once created, so a layer that refuses its options leaves nothing behind.
        layer.attach(this, googleMap, options);
        layers.add(layer);
        return layer;
    }

    /**
     * Takes a layer off the map and destroys it.
     */
    public void removeLayer(Layer layer) {
        // Only a listed layer is destroyed, so removing the same layer twice destroys it once.
        if (layers.remove(layer)) layer.destroy();
    }

    public <T extends Layer> List<T> getLayersByType(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Layer layer : layers) {
            // isInstance matches subclasses too, so asking for Layer.class returns every layer, in
            // the order they were added.
            if (type.isInstance(layer)) found.add(type.cast(layer));
        }
        return found;
    }

    /**
     * Stops the animation and destroys every layer; the map is not used after this.
     */
    public void invalidate() {
        // Stopped first, while the layers whose animations it plays still exist.
        animationController.stopAnimation();
        // Destroyed from a copy in case destroy calls back into removeLayer; the clear afterwards
        // empties the list either way.
        for (Layer layer : new ArrayList<>(layers)) layer.destroy();
        layers.clear();
    }

    public void startAnimation() {
        animationController.startAnimation();
    }

    public void pauseAnimation() {
        animationController.pauseAnimation();
    }

    public void stopAnimation() {
        animationController.stopAnimation();
    }

    public void setAnimationProgress(int progress) {
        animationController.setAnimationProgress(progress);
    }

    /**
     * @param step milliseconds between frames
     */
    public void setAnimationStep(int step) {
        animationController.animationStep = step;
    }

    /**
     * There is only one listener: a second call replaces the first, and null stops the
     * notifications.
     */
    public void setAnimationListener(AnimationListener listener) {
        this.animationListener = listener;
    }

    public int getMapType() {
        return googleMap.getMapType();
    }

    public void setMapType(int mapType) {
        googleMap.setMapType(mapType);
    }

    public void moveCamera(LatLng target, float zoom) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
    }

    public void animateCamera(LatLng target, float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
    }

    public CameraPosition getCameraPosition() {
        return googleMap.getCameraPosition();
    }

    public Projection getProjection() {
        return googleMap.getProjection();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        googleMap.setPadding(left, top, right, bottom);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        googleMap.getUiSettings().setScrollGesturesEnabled(enabled);
    }

    Context getContext() {
        return context;
    }

    GoogleMap getGoogleMap() {
        return googleMap;
    }

    /**
     * The opacity every layer's own opacity is multiplied by.
     */
    float getMapLayersOpacity() {
        // Fixed at 1, so a layer opacity of 0.6 multiplied by this stays 0.6.
        return 1f;
    }

    void deselectMarkers() {
        // Iterates the live list, so hasSelectedMarker, getSelectedMarker and deselectMarker must
        // not add or remove layers.
        for (Layer layer : layers) {
            if (!layer.hasSelectedMarker()) continue;
            // The window is hidden before deselecting, while getSelectedMarker still returns the
            // marker.
            layer.getSelectedMarker().hideInfoWindow();
            layer.deselectMarker();
        }
    }

    /**
     * The first match wins: if two layers claim one marker, the earlier-added layer gets all its
     * events. Returns null when no layer claims it.
     */
    private Layer layerOf(Marker marker) {
        for (Layer layer : layers) {
            if (layer.isContainsMarker(marker)) return layer;
        }
        return null;
    }

    private boolean onMarkerClick(Marker marker) {
        Layer owner = layerOf(marker);
        // Returning false hands the click back to the map, which then does its default: it centres
        // on the marker and opens its info window.
        if (owner == null) return false;
        for (Layer layer : layers) {
            // The other layers drop their selection, so at most one layer other than the owner
            // keeps a selected marker after this click.
            if (layer != owner && layer.hasSelectedMarker()) layer.deselectMarker();
        }
        // The return value goes to the map: true consumes the click, and false lets the default
        // behaviour run.
        return owner.selectMarker(marker);
    }

    @Override
    public List<Animation> getAnimations(AnimationController controller) {
        List<Animation> animations = new ArrayList<>();
        for (AnimationLayer layer : getLayersByType(AnimationLayer.class)) {
            // Layers with nothing to animate return null and are left out; the list follows
            // addLayer order.
            Animation animation = layer.getAnimation();
            if (animation != null) animations.add(animation);
        }
        return animations;
    }

    @Override
    public void onAnimationStart(AnimationController controller) {
        // Each controller event is passed on only when a listener is set; with none, events are
        // dropped rather than queued.
        if (animationListener != null) animationListener.onAnimationStart(this);
    }

    @Override
    public void onAnimationStop(AnimationController controller) {
        if (animationListener != null) animationListener.onAnimationStop(this);
    }

    @Override
    public void onAnimationPrepare(AnimationController controller) { }

    @Override
    public void onAnimationLoadingStart(AnimationController controller) {
        if (animationListener != null) animationListener.onAnimationLoadingStart(this);
    }

    @Override
    public void onAnimationLoadingProgressChanged(AnimationController controller, int loaded, int total) {
        if (animationListener != null) animationListener.onAnimationLoadingProgressChanged(this, loaded, total);
    }

    @Override
    public void onAnimationLoadingFinish(AnimationController controller) {
        if (animationListener != null) animationListener.onAnimationLoadingFinish(this);
    }

    @Override
    public void onAnimationProgressChanged(AnimationController controller, Date time, int progress) {
        if (animationListener != null) animationListener.onAnimationProgressChanged(this, time, progress);
    }
}
