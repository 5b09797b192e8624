package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Point;
import android.os.Binder;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the map host inside Google Play services, which this machine lacks. The served
 * play-services-maps client loads this class by name from the Play services context once the
 * availability check passes (ShadowGooglePlayServicesUtil) and asks it for the map-view delegate
 * and the camera-update and bitmap-descriptor factories. What it hands out are proxies over the
 * client's own delegate interfaces; the map itself is {@link StandInMap}. It draws nothing.
 */
public class CreatorImpl extends Binder {

    /** A call on one of the client's delegate interfaces. */
    interface Calls {
        Object call(Method method, Object[] args) throws Exception;
    }

    /** A camera update: the new position, worked out on the map it is applied to. */
    interface CameraMove {
        CameraPosition apply(StandInMap map);
    }

    private final IInterface creator = proxy(zze.class, (method, args) -> {
        switch (method.getName()) {
            case "zza":
                return args[1] instanceof GoogleMapOptions
                        ? new StandInMap((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]), (GoogleMapOptions) args[1]).viewDelegate
                        : null;
            case "zze":
                return proxy(ICameraUpdateFactoryDelegate.class, CreatorImpl::cameraUpdate);
            case "zzf":
                // Bitmap descriptors keep what they were made from (bitmap, resource id, asset, hue).
                return proxy(com.google.android.gms.internal.maps.zze.class,
                        (m, a) -> ObjectWrapper.wrap(a.length == 0 ? "default" : a[0]));
            default:
                return null;
        }
    });

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return creator;
    }

    private static Object cameraUpdate(Method method, Object[] a) {
        CameraMove move;
        switch (method.getName()) {
            case "zoomIn": move = map -> map.zoomed(map.camera.target, map.camera.zoom + 1); break;
            case "zoomOut": move = map -> map.zoomed(map.camera.target, map.camera.zoom - 1); break;
            case "zoomTo": move = map -> map.zoomed(map.camera.target, (Float) a[0]); break;
            case "zoomBy":
            case "zoomByWithFocus": move = map -> map.zoomed(map.camera.target, map.camera.zoom + (Float) a[0]); break;
            case "scrollBy": move = map -> {
                Point centre = map.projection().toScreen(map.camera.target);
                LatLng target = map.projection().fromScreen(centre.x + (Float) a[0], centre.y + (Float) a[1]);
                return map.zoomed(target, map.camera.zoom);
            }; break;
            case "newCameraPosition": move = map -> (CameraPosition) a[0]; break;
            case "newLatLng": move = map -> map.zoomed((LatLng) a[0], map.camera.zoom); break;
            case "newLatLngZoom": move = map -> map.zoomed((LatLng) a[0], (Float) a[1]); break;
            case "newLatLngBounds": move = map -> map.fit((LatLngBounds) a[0], map.width(), map.height(), (Integer) a[1]); break;
            case "newLatLngBoundsWithSize": move = map -> map.fit((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]); break;
            default: return null;
        }
        return ObjectWrapper.wrap(move);
    }

    /** An object of the client's delegate interface whose calls go to calls; a primitive result left null is 0 or false. */
    static <T> T proxy(Class<T> type, Calls calls) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, a) -> {
            Object[] args = a == null ? new Object[0] : a;
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return self == args[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            if (method.getName().equals("asBinder")) return binder;
            Object result = calls.call(method, args);
            Class<?> returns = method.getReturnType();
            if (result != null || !returns.isPrimitive() || returns == void.class) return result;
            if (returns == boolean.class) return false;
            if (returns == float.class) return 0f;
            if (returns == double.class) return 0d;
            if (returns == long.class) return 0L;
            return 0;
        }));
    }

    /** Calls the client's listener or callback method of that name and argument count; nothing when unset. */
    static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                    if (e.getCause() instanceof Error) throw (Error) e.getCause();
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no " + name + " on " + target.getClass());
    }
}
