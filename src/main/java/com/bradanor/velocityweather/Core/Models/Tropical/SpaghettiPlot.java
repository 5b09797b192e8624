package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/**
 * The model tracks of one storm; bounds span every model point.
 */
public final class SpaghettiPlot extends APIModel {

    @NonNull
    public final String name;

    @NonNull
    public final List<SpaghettiPlotModel> models;

    @NonNull
    public final LatLngBounds bounds;

    /**
     * @param models at least one model with at least one point
     */
    public SpaghettiPlot(@NonNull String name, @NonNull List<SpaghettiPlotModel> models) {
        this.name = name;
        this.models = models;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (SpaghettiPlotModel model : models) {
            for (SpaghettiPlotPoint point : model.points) builder.include(point.coordinate);
        }
        this.bounds = builder.build();
    }

    @Override
    public String toString() {
        return name;
    }
}
