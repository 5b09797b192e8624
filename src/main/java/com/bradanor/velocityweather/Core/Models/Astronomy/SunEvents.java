package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Date;

/**
 * Sun events of one day at one place; a polar day or night may lack some times.
 */
public final class SunEvents extends APIModel
{
    /** Regular, Polar day, Polar night or Polar twilight. */
    @NonNull public final String type;
    @Nullable public Date setTime;
    @Nullable public Date riseTime;
    @Nullable public Date dawnTime;
    @Nullable public Date duskTime;
    @Nullable public Date noonTime;

    public SunEvents(@NonNull String type)
    {
        this.type = type;
    }
}
