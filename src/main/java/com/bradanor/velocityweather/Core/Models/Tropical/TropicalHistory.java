/*
 * Holds one named storm's past track as a fixed name and point list, plus an issue time that can
 * be changed and may be null.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Date;
import java.util.List;

/**
 * The past track of one named storm.
 */
public final class TropicalHistory extends APIModel {

    @NonNull
    public final String name;

    @NonNull
    public final List<TropicalCyclonePoint> points;

    /**
     * The constructor does not set this, so it stays null until assigned afterwards.
     */
    @Nullable
    public Date issueTime;

    public TropicalHistory(@NonNull String name, @NonNull List<TropicalCyclonePoint> points) {
        this.name = name;
        this.points = points;
    }

    @Override
    public String toString() {
        // Returns only the name, so the track points never appear in the string form.
        return name;
    }
}
