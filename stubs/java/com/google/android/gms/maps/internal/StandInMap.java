/*
 * Keeps one map's state in memory and answers the map client's calls, but draws nothing: the view
 * stays a plain coloured frame with live info-window views added to it, where Google Maps renders
 * tiles, shapes and markers.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the Google Play services map host stand-in (see CreatorImpl): one map's state in memory.
 * The camera and projection are Web Mercator over 256 dp tiles at the view's size; markers, ground
 * overlays, tile overlays, polylines, polygons and circles keep what they were made with and what is
 * set on them; one info window at a time, built through the info-window adapter. Camera moves
 * call back the camera listeners; a tap on the plain view calls the marker, info-window or map click
 * listeners, a long press the long-click one, a drag pans the camera.
 */
public class StandInMap {
    private static final int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;
    private static StandInMap latest;

    final IMapViewDelegate viewDelegate;
    final IGoogleMapDelegate map;
    CameraPosition camera;

    private final Context context;
    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Shape> shapes = new ArrayList<>();
    private final Map<String, Object> listeners = new HashMap<>();
    private final Map<String, Object> settings = new HashMap<>();
    private int mapType = 1;
    private int nextId;
    private boolean cameraEventPending;
    private int cameraReason;
    private Shape infoWindowMarker;
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    StandInMap(Context context, GoogleMapOptions options) {
        this.context = context;
        camera = options != null && options.getCamera() != null ? options.getCamera() : new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        if (options != null && options.getMapType() != -1) mapType = options.getMapType();
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        view.setOnTouchListener((v, event) -> touch(event));
        map = CreatorImpl.proxy(IGoogleMapDelegate.class, this::mapCall);
        viewDelegate = CreatorImpl.proxy(IMapViewDelegate.class, (method, args) -> {
            switch (method.getName()) {
                case "getMap": return map;
                case "getView": return ObjectWrapper.wrap(view);
                case "getMapAsync": handler.post(() -> CreatorImpl.call(args[0], "zza", map)); return null;
                default: return null;
            }
        });
        latest = this;
    }

    /** The map made last (for a host or test that wants to look at the map's state). */
    public static StandInMap latest() {
        return latest;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    /** The shapes of one kind still on the map ("Marker", "GroundOverlay", "TileOverlay", "Polyline", "Polygon", "Circle"), oldest first. */
    public List<Shape> shapes(String kind) {
        List<Shape> found = new ArrayList<>();
        for (Shape shape : shapes) if (shape.kind.equals(kind)) found.add(shape);
        return found;
    }

    public View getInfoWindow() {
        return infoWindow;
    }

    public View getView() {
        return view;
    }

    /** Where a point lies on the map's view, in pixels (for a host that taps a marker). */
    public Point toScreen(LatLng at) {
        return projection().toScreen(at);
    }

    private Object mapCall(Method method, Object[] a) {
        String name = method.getName();
        switch (name) {
            case "getCameraPosition": return camera;
            // These zoom limits are fixed, and zoomed clamps every camera to them; on Google Maps
            // the maximum depends on the map type and on where the camera is.
            case "getMaxZoomLevel": return 21f;
            case "getMinZoomLevel": return 2f;
            case "moveCamera": move(a[0], REASON_DEVELOPER_ANIMATION, null); return null;
            // Every animate call moves the camera at once and ignores any duration, where Google
            // Maps animates. The callback's onFinish is still posted, and onCancel is never
            // called.
            case "animateCamera": move(a[0], REASON_DEVELOPER_ANIMATION, null); return null;
            case "animateCameraWithCallback": move(a[0], REASON_DEVELOPER_ANIMATION, a[1]); return null;
            case "animateCameraWithDurationAndCallback": move(a[0], REASON_DEVELOPER_ANIMATION, a[2]); return null;
            case "clear": shapes.clear(); hideInfoWindow(); return null;
            case "getMapType": return mapType;
            case "setMapType": mapType = (Integer) a[0]; return null;
            case "getProjection": return projection().delegate();
            case "getUiSettings": return CreatorImpl.proxy(IUiSettingsDelegate.class, this::setting);
            case "setInfoWindowAdapter": listeners.put(name, a[0]); return null;
            // Posted at once, not after the tiles have rendered as on Google Maps.
            case "setOnMapLoadedCallback": handler.post(() -> CreatorImpl.call(a[0], "onMapLoaded")); return null;
            case "getMapAsync": handler.post(() -> CreatorImpl.call(a[0], "zza", map)); return null;
            // The padding is kept but moves neither the camera centre nor the projection, unlike
            // Google Maps.
            case "setPadding": settings.put("Padding", a); return null;
            case "setIndoorEnabled": settings.put("IndoorEnabled", a[0]); return true;
            // Answers true and applies nothing, even for a style that Google Maps would reject
            // with false.
            case "setMapStyle": return true;
        }
        if (name.startsWith("add")) return add(name.substring(3), a[0], method.getReturnType());
        if (name.startsWith("setOn")) {
            listeners.put(name, a[0]);
            return null;
        }
        return setting(method, a);
    }

    /** Flags kept as set (traffic, my location, gestures, zoom controls ...). */
    private Object setting(Method method, Object[] a) {
        String name = method.getName();
        if (name.startsWith("set") && a.length == 1) settings.put(name.substring(3), a[0]);
        if (name.startsWith("is")) return settings.getOrDefault(name.substring(2) + "Enabled", settings.get(name.substring(2)));
        return null;
    }

    private Object add(String kind, Object options, Class<?> type) {
        Shape shape = new Shape(kind, options);
        shape.id = kind.substring(0, 1).toLowerCase() + (nextId++);
        shape.delegate = CreatorImpl.proxy(type, shape::call);
        shapes.add(shape);
        return shape.delegate;
    }

    private void move(Object update, int reason, Object callback) {
        CreatorImpl.CameraMove move = (CreatorImpl.CameraMove) ObjectWrapper.unwrap((IObjectWrapper) update);
        camera = move.apply(this);
        cameraChanged(reason);
        if (callback != null) handler.post(() -> CreatorImpl.call(callback, "onFinish"));
    }

    /** Tells the camera listeners once, on the main thread, after the moves made until then. */
    private void cameraChanged(int reason) {
        cameraReason = reason;
        if (cameraEventPending) return;
        cameraEventPending = true;
        // One post per batch of moves calls started, move, change and idle in that order. Google
        // Maps instead calls onCameraMove repeatedly while the camera travels, and idle when it
        // stops.
        handler.post(() -> {
            cameraEventPending = false;
            CreatorImpl.call(listeners.get("setOnCameraMoveStartedListener"), "onCameraMoveStarted", cameraReason);
            CreatorImpl.call(listeners.get("setOnCameraMoveListener"), "onCameraMove");
            CreatorImpl.call(listeners.get("setOnCameraChangeListener"), "onCameraChange", camera);
            CreatorImpl.call(listeners.get("setOnCameraIdleListener"), "onCameraIdle");
        });
    }

    CameraPosition zoomed(LatLng target, float zoom) {
        return new CameraPosition(target, Math.max(2f, Math.min(21f, zoom)), camera.tilt, camera.bearing);
    }

    /** The camera that shows bounds whole in a width x height view less padding on each side. */
    CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double world = 256 * density();
        double[] sw = Projection.world(bounds.southwest, world), ne = Projection.world(bounds.northeast, world);
        double spanX = ne[0] - sw[0] < 0 ? ne[0] - sw[0] + world : ne[0] - sw[0];
        double spanY = sw[1] - ne[1];
        double scale = Math.min((width - 2 * padding) / Math.max(spanX, 1e-9), (height - 2 * padding) / Math.max(spanY, 1e-9));
        float zoom = (float) (Math.log(scale) / Math.log(2));
        LatLng centre = Projection.latLng(sw[0] + spanX / 2, (sw[1] + ne[1]) / 2, world);
        return zoomed(centre, zoom);
    }

    /**
     * Before layout the display size is used, so a newLatLngBounds update without a size works
     * here; Google Maps throws IllegalStateException until the map has been laid out.
     */
    int width() {
        return view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return context.getResources().getDisplayMetrics().density;
    }

    Projection projection() {
        // This projection ignores bearing and tilt, so screen points and the visible region are
        // those of a flat, north-up map.
        return new Projection(camera, width(), height(), 256 * density() * Math.pow(2, camera.zoom));
    }

    private boolean touch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > 8 * density()) dragging = true;
                // A drag only pans; there are no pinch, double-tap or fling zoom gestures as on
                // Google Maps.
                if (dragging && !Boolean.FALSE.equals(settings.get("ScrollGesturesEnabled"))) {
                    Point centre = projection().toScreen(camera.target);
                    camera = zoomed(projection().fromScreen(centre.x - (event.getX() - lastX), centre.y - (event.getY() - lastY)), camera.zoom);
                    cameraChanged(REASON_GESTURE);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A long press is decided only when the finger lifts, where Google Maps
                    // reports it while the finger is still down.
                    boolean longPress = event.getEventTime() - event.getDownTime() >= 500;
                    tap(event.getX(), event.getY(), longPress);
                }
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y, boolean longPress) {
        LatLng at = projection().fromScreen(x, y);
        if (longPress) {
            CreatorImpl.call(listeners.get("setOnMapLongClickListener"), "onMapLongClick", at);
            return;
        }
        Shape hit = null;
        double nearest = 24 * density();
        // A marker is hit within 24 dp of its position, whatever the icon's size and anchor.
        for (Shape shape : shapes(("Marker"))) {
            if (!Boolean.TRUE.equals(shape.get("Visible"))) continue;
            Point p = projection().toScreen((LatLng) shape.get("Position"));
            double distance = Math.hypot(p.x - x, p.y - y);
            if (distance <= nearest) {
                nearest = distance;
                hit = shape;
            }
        }
        if (hit == null) {
            hideInfoWindow();
            CreatorImpl.call(listeners.get("setOnMapClickListener"), "onMapClick", at);
            return;
        }
        Object clickListener = listeners.get("setOnMarkerClickListener");
        boolean consumed = clickListener != null && (Boolean) CreatorImpl.call(clickListener, "zza", hit.delegate);
        if (!consumed) showInfoWindow(hit);
    }

    private void showInfoWindow(Shape marker) {
        hideInfoWindow();
        Object adapter = listeners.get("setInfoWindowAdapter");
        View window = null;
        if (adapter != null) {
            IObjectWrapper own = (IObjectWrapper) CreatorImpl.call(adapter, "zzh", marker.delegate);
            window = own != null ? (View) ObjectWrapper.unwrap(own) : null;
            if (window == null) {
                IObjectWrapper contents = (IObjectWrapper) CreatorImpl.call(adapter, "zzi", marker.delegate);
                window = contents != null ? (View) ObjectWrapper.unwrap(contents) : null;
            }
        }
        if (window == null && marker.get("Title") == null) return;
        if (window == null) {
            android.widget.TextView title = new android.widget.TextView(context);
            title.setText((String) marker.get("Title"));
            title.setBackgroundColor(Color.WHITE);
            window = title;
        }
        infoWindowMarker = marker;
        infoWindow = window;
        window.setOnClickListener(v -> CreatorImpl.call(listeners.get("setOnInfoWindowClickListener"), "zze", marker.delegate));
        // The info window is a live view at the frame's top-left corner, not drawn above the
        // marker.
        if (window.getParent() == null) view.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            CreatorImpl.call(listeners.get("setOnInfoWindowCloseListener"), "zzg", infoWindowMarker.delegate);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** A marker, overlay or shape: the getters of the options it was made with, then what was set on it. */
    public final class Shape {
        public final String kind;
        private final Map<String, Object> properties = new HashMap<>();
        private Object delegate;
        private String id;

        Shape(String kind, Object options) {
            this.kind = kind;
            for (Method getter : options.getClass().getMethods()) {
                String name = getter.getName();
                if (getter.getParameterCount() != 0 || getter.getDeclaringClass() == Object.class) continue;
                if (!name.startsWith("get") && !name.startsWith("is")) continue;
                try {
                    Object value = getter.invoke(options);
                    if (value instanceof BitmapDescriptor) value = ObjectWrapper.unwrap(((BitmapDescriptor) value).zzb());
                    properties.put(name.substring(name.startsWith("is") ? 2 : 3), value);
                } catch (ReflectiveOperationException ignored) {
                }
            }
            if (properties.get("Position") == null && properties.get("Location") != null) properties.put("Position", properties.get("Location"));
            if (properties.get("Position") == null && properties.get("Bounds") != null) properties.put("Position", ((LatLngBounds) properties.get("Bounds")).getCenter());
        }

        /** A property by the name of its getter less get/is: "Position", "Bounds", "Transparency", "Visible", "Image", "Icon", "Title" ... */
        public Object get(String property) {
            return properties.get(property);
        }

        public boolean isRemoved() {
            return !shapes.contains(this);
        }

        private Object call(Method method, Object[] a) {
            String name = method.getName();
            switch (name) {
                case "remove":
                    if (infoWindowMarker == this) hideInfoWindow();
                    shapes.remove(this);
                    return null;
                case "getId": return id;
                case "showInfoWindow": showInfoWindow(this); return null;
                case "hideInfoWindow": if (infoWindowMarker == this) hideInfoWindow(); return null;
                case "isInfoWindowShown": return infoWindowMarker == this;
                case "setPositionFromBounds":
                    properties.put("Bounds", a[0]);
                    properties.put("Position", ((LatLngBounds) a[0]).getCenter());
                    return null;
                case "zze": properties.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) a[0])); return null;
                case "zzk": return ObjectWrapper.wrap(properties.get("Tag"));
            }
            if (a.length == 1 && method.getParameterTypes()[0] == method.getDeclaringClass()) return a[0] == delegate;
            if (name.startsWith("zz") && a.length == 0) return System.identityHashCode(this);
            if (name.startsWith("zz") && a.length == 1 && a[0] instanceof IObjectWrapper) {
                properties.put(kind.equals("Marker") ? "Icon" : "Image", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                return null;
            }
            if (name.startsWith("zz") && a.length == 2) {
                properties.put("Width", a[0]);
                properties.put("Height", a[1]);
                return null;
            }
            if (name.startsWith("set")) {
                properties.put(name.substring(3), a.length == 1 ? a[0] : a);
                return null;
            }
            if (name.startsWith("get")) return properties.get(name.substring(3));
            if (name.startsWith("is")) return properties.get(name.substring(2));
            return null;
        }
    }

    /** Web Mercator for one camera: world pixels (0..size) to screen pixels around the view's centre. */
    static final class Projection {
        final CameraPosition camera;
        final int width, height;
        final double size;

        Projection(CameraPosition camera, int width, int height, double size) {
            this.camera = camera;
            this.width = width;
            this.height = height;
            this.size = size;
        }

        static double[] world(LatLng at, double size) {
            double lat = Math.max(-85.05112878, Math.min(85.05112878, at.latitude));
            double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) / (2 * Math.PI);
            return new double[]{(at.longitude + 180) / 360 * size, y * size};
        }

        static LatLng latLng(double x, double y, double size) {
            double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / size) * 2 * Math.PI)) - Math.PI / 2);
            return new LatLng(lat, x / size * 360 - 180);
        }

        Point toScreen(LatLng at) {
            double[] centre = world(camera.target, size), p = world(at, size);
            double dx = p[0] - centre[0];
            if (dx > size / 2) dx -= size;
            if (dx < -size / 2) dx += size;
            return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(p[1] - centre[1] + height / 2.0));
        }

        LatLng fromScreen(double x, double y) {
            double[] centre = world(camera.target, size);
            return latLng(centre[0] + x - width / 2.0, centre[1] + y - height / 2.0, size);
        }

        IProjectionDelegate delegate() {
            return CreatorImpl.proxy(IProjectionDelegate.class, (method, a) -> {
                switch (method.getName()) {
                    case "fromScreenLocation": {
                        Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                        return fromScreen(p.x, p.y);
                    }
                    case "toScreenLocation": return ObjectWrapper.wrap(toScreen((LatLng) a[0]));
                    case "getVisibleRegion": {
                        LatLng nearLeft = fromScreen(0, height), nearRight = fromScreen(width, height);
                        LatLng farLeft = fromScreen(0, 0), farRight = fromScreen(width, 0);
                        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                    }
                    default: return null;
                }
            });
        }
    }
}
