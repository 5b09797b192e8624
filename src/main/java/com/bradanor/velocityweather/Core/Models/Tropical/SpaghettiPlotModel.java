package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.List;

/**
 * The track one forecast model gives for a storm.
 */
public final class SpaghettiPlotModel extends APIModel {

    /**
     * The model's name, e.g. "OFCL".
     */
    @NonNull
    public final String name;

    @ColorInt
    public final int color;

    @NonNull
    public final List<SpaghettiPlotPoint> points;

    @NonNull
    private final String code;

    public SpaghettiPlotModel(@NonNull String code, @NonNull String name, @ColorInt int color, @NonNull List<SpaghettiPlotPoint> points) {
        this.code = code;
        this.name = name;
        this.color = color;
        this.points = points;
    }

    /**
     * The storm's code and the model's name, e.g. "AL05 OFCL".
     */
    @NonNull
    public String getCode() {
        return code;
    }
}
