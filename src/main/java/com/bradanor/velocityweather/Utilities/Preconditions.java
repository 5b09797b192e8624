/*
 * Static guards that return their argument unchanged when it passes, so they can wrap an
 * expression inline. They throw otherwise: NullPointerException for null, and
 * IllegalArgumentException for an empty, too short or wrong-type value.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.List;
import java.util.Set;

/**
 * Argument checking helpers.
 */
public class Preconditions
{

    public static <T> T checkNotNull(T reference)
    {
        if (reference == null)
        {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object errorMessage)
    {
        if (reference == null)
        {
            // String.valueOf accepts any message object, and a null message becomes the text
            // "null" instead of failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Only a zero-length string fails the emptiness test, so a string of spaces passes.
     */
    public static String checkNotEmpty(String string, Object errorMessage)
    {
        if (string == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        else if (string.isEmpty())
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    /**
     * Overloads are picked by the argument's compile-time type, so a Set, a List and a String each
     * reach their own check.
     */
    public static <T extends Set> T checkNotNullOrEmpty(T set, Object errorMessage)
    {
        if (set == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        if (set.isEmpty())
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return set;
    }

    public static <T extends List> T checkNotNullOrEmpty(T list, Object errorMessage)
    {
        if (list == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        if (list.isEmpty())
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return list;
    }

    /**
     * Passes when the list holds at least size elements. For example, size 3 accepts 3 or 5
     * elements and rejects 2, and a size of 0 or less accepts any non-null list.
     */
    public static <T extends List> T checkNotNullOrSize(T list, int size, Object errorMessage)
    {
        if (list == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        if (list.size() < size)
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return list;
    }

    /**
     * String is final, so T can only be String here, and this check behaves the same as
     * checkNotEmpty.
     */
    public static <T extends String> T checkNotNullOrEmpty(T string, Object errorMessage)
    {
        if (string == null)
        {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        else if (string.isEmpty())
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    @SuppressWarnings("unchecked")
    public static <T> T checkInstanceOf(Object reference, Class<T> clazz, Object errorMessage)
    {
        // A null reference raises NullPointerException with a fixed message, so errorMessage is
        // used only for a type mismatch.
        Object result = checkNotNull(reference, "reference cannot be null");
        if (!clazz.isInstance(result))
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        // The unchecked cast cannot fail, because isInstance has just confirmed that result is a
        // T.
        return (T) result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T checkInstanceOf(Object reference, Class<T> clazz)
    {
        Object result = checkNotNull(reference, "reference cannot be null");
        if (!clazz.isInstance(result))
        {
            // The message names the expected class, for example "reference must be inherited from
            // String" when clazz is String.class.
            throw new IllegalArgumentException("reference must be inherited from " + clazz.getSimpleName());
        }
        return (T) result;
    }
}
