package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public final class HashMapHelper {

    private HashMapHelper() { }

    /**
     * The keys that map to value; a new collection, so the map may be changed while it is walked.
     */
    @NonNull
    public static <K, V> Collection<K> getKeysByValue(@NonNull Map<K, V> map, V value) {
        Collection<K> keys = new ArrayList<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) keys.add(entry.getKey());
        }
        return keys;
    }
}
