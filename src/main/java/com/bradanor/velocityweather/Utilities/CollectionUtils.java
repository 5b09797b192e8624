/*
 * Returns null in place of an exception when a list is null or empty, so callers need only one
 * null check.
 */
package com.bradanor.velocityweather.Utilities;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public final class CollectionUtils
{
    private CollectionUtils() { }

    @Nullable
    public static <T> T getFirst(@Nullable List<T> list)
    {
        return isEmpty(list) ? null : list.get(0);
    }

    @Nullable
    public static <T> T getLast(@Nullable List<T> list)
    {
        // On an empty list size() - 1 is -1; the isEmpty check returns null first.
        return isEmpty(list) ? null : list.get(list.size() - 1);
    }

    public static boolean isEmpty(@Nullable Collection collection)
    {
        return collection == null || collection.isEmpty();
    }

    public static boolean notEmpty(@Nullable Collection collection)
    {
        return !isEmpty(collection);
    }
}
