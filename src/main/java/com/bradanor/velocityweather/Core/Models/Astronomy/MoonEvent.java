/*
 * Holds one moon event of a day, its kind and its time, both set once.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Date;

/**
 * A moon rise, transit or set.
 */
public final class MoonEvent extends APIModel {

    /**
     * "Rise", "Transit" or "Set".
     */
    @NonNull
    public final String type;

    @NonNull
    public final Date time;

    public MoonEvent(@NonNull String type, @NonNull Date time) {
        this.type = type;
        this.time = time;
    }

    @Override
    public String toString() {
        // Date.toString renders the time in the JVM's default time zone, so the text varies with
        // device settings.
        return type + " " + time;
    }
}
