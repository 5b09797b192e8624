/*
 * Parses spaghetti plots, each a named plot holding several model tracks, into SpaghettiPlot
 * models. A model is kept only with a name and at least one usable point, and its colour comes
 * from a hex string or falls back to grey. A plot left with no models is null. The array form
 * casts the base result and wraps it in a SpaghettiPlotArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotModel;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses spaghetti plots: {"name", "models":[{"name", "color":"#RRGGBB" (grey when missing), "points":[{coordinates, time}]}]}.
 * Points without coordinates or time, models without points and plots without models are dropped.
 */
public class SpaghettiPlotParser extends Parser {

    @Nullable
    @Override
    public SpaghettiPlot parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public SpaghettiPlotArray parse(@NonNull JSONArray jsonArray) {
        APIList<SpaghettiPlot> data = (APIList<SpaghettiPlot>) super.parse(jsonArray);
        return new SpaghettiPlotArray(data);
    }

    @Nullable
    @Override
    protected SpaghettiPlot parseDataItem(@NonNull JSONObject jsonObject) {
        String name = jsonObject.optString("name", null);
        JSONArray jsonModels = jsonObject.optJSONArray("models");
        // Name and models array are required. An empty models array passes this check but ends as
        // null at the final return.
        if (name == null || jsonModels == null) return null;

        List<SpaghettiPlotModel> models = new ArrayList<>();
        for (int i = 0; i < jsonModels.length(); i++) {
            JSONObject jsonModel = jsonModels.optJSONObject(i);
            JSONArray jsonPoints = jsonModel == null ? null : jsonModel.optJSONArray("points");
            String modelName = jsonModel == null ? null : jsonModel.optString("name", null);
            // A null entry, or one missing points or a name, skips only that model.
            if (jsonPoints == null || modelName == null) continue;
            List<SpaghettiPlotPoint> points = new ArrayList<>();
            for (int j = 0; j < jsonPoints.length(); j++) {
                JSONObject jsonPoint = jsonPoints.optJSONObject(j);
                LatLng coordinate = jsonPoint == null ? null : optCoordinate(jsonPoint.optJSONArray("coordinates"));
                Date time = jsonPoint == null ? null : optDate(jsonPoint, "time");
                // Points keep their JSON order: unlike the hurricane hunter parser, nothing here
                // sorts them by time.
                if (coordinate != null && time != null) points.add(new SpaghettiPlotPoint(coordinate, time));
            }
            if (points.isEmpty()) continue;
            int color = Color.GRAY;
            String rgb = jsonModel.optString("color");
            // Only the exact #RRGGBB form reaches Color.parseColor. "#FF8000" becomes opaque
            // 0xFFFF8000, while "#F80", "red" or a missing key (an empty string) stay grey.
            if (rgb.matches("#[0-9A-Fa-f]{6}")) {
                color = Color.parseColor(rgb);
            }
            // The first name joins plot and model names, so plot "Storm" with model "A" gives
            // "Storm A", and the model's own name is passed separately.
            models.add(new SpaghettiPlotModel(name + " " + modelName, modelName, color, points));
        }
        return models.isEmpty() ? null : new SpaghettiPlot(name, models);
    }
}
