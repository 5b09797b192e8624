package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes drawable resources into bitmaps and map marker icons, and caches both by key.
 */
public final class MediaManager {

    private static final MediaManager instance = new MediaManager();

    /** Bitmaps by key, at most 8 MB of them. */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    private final Map<String, BitmapDescriptor> descriptors = new HashMap<>();

    private MediaManager() { }

    public static MediaManager getInstance() {
        return instance;
    }

    /**
     * The drawable resource as a bitmap, decoded once.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull Context context, int resourceId) {
        String key = "res:" + resourceId;
        Bitmap bitmap = getBitmapFromCache(key);
        // Icon makers recycle what they are handed once their descriptor is made; a recycled
        // entry is decoded again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            addBitmapToCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The drawable resource scaled to size pixels wide, its height in proportion.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull Context context, int resourceId, int size) {
        String key = "res:" + resourceId + ":" + size;
        Bitmap bitmap = getBitmapFromCache(key);
        Bitmap source = bitmap == null || bitmap.isRecycled() ? getBitmap(context, resourceId) : null;
        if (source != null && size > 0) {
            int height = Math.max(1, Math.round((float) size * source.getHeight() / source.getWidth()));
            bitmap = Bitmap.createScaledBitmap(source, size, height, true);
            addBitmapToCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * The scaled drawable as a map marker icon.
     */
    @Nullable
    public BitmapDescriptor getBitmapDescriptor(@NonNull Context context, int resourceId, int size) {
        String key = "res:" + resourceId + ":" + size;
        BitmapDescriptor descriptor = getBitmapDescriptorFromCache(key);
        Bitmap bitmap = descriptor == null ? getBitmap(context, resourceId, size) : null;
        if (bitmap != null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            addBitmapDescriptorToCache(key, descriptor);
        }
        return descriptor;
    }

    @Nullable
    public Bitmap getBitmapFromCache(@NonNull String key) {
        return bitmaps.get(key);
    }

    public void addBitmapToCache(@NonNull String key, @Nullable Bitmap bitmap) {
        if (bitmap != null) bitmaps.put(key, bitmap);
    }

    @Nullable
    public synchronized BitmapDescriptor getBitmapDescriptorFromCache(@NonNull String key) {
        return descriptors.get(key);
    }

    public synchronized void addBitmapDescriptorToCache(@NonNull String key, @Nullable BitmapDescriptor descriptor) {
        if (descriptor != null) descriptors.put(key, descriptor);
    }
}
