package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import java.util.Date;

/**
 * Time between two dates.
 */
public final class Duration
{
    private Duration() { }

    /**
     * a − b in milliseconds: positive when a is later than b.
     */
    public static long between(@NonNull Date a, @NonNull Date b)
    {
        return a.getTime() - b.getTime();
    }
}
