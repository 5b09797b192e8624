package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Date;

/**
 * The moon's phase on a day, the next new moon and the lit fraction.
 */
public final class MoonPhase extends APIModel
{
    @NonNull public final String phase;
    @NonNull public final Date newMoon;
    @NonNull public final DataValue illumination;

    public MoonPhase(@NonNull String phase, @NonNull Date newMoon, @NonNull DataValue illumination)
    {
        this.phase = phase;
        this.newMoon = newMoon;
        this.illumination = illumination;
    }
}
