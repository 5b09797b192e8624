package com.bradanor.velocityweather.Core.Parsers.StormVectors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses storm vectors: id (at least 6 characters, the title shows characters 5-6), type (one of
 * the StormVector type names), coordinates [lon, lat], the DataValues speed (m/s), heading
 * (degrees, where the storm comes from), max_reflectivity, height, vil, top, hail, severe_hail,
 * hail_size, shear_rate, and bti and issuetime. An item without id, known type or coordinates is
 * dropped.
 */
public class StormVectorParser extends Parser {

    private static final List<String> TYPES = Arrays.asList(StormVector.NWSHAIL, StormVector.TVS,
            StormVector.SEVEREHAIL, StormVector.HAIL, StormVector.EXTREMEHAIL, StormVector.TORNADOHIGH,
            StormVector.TORNADOLOW, StormVector.HIGHWINDS, StormVector.STORM, StormVector.MESO);

    @Nullable
    @Override
    public StormVector parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public StormVectorArray parse(@NonNull JSONArray jsonArray) {
        APIList<StormVector> data = (APIList<StormVector>) super.parse(jsonArray);
        return new StormVectorArray(data);
    }

    @Nullable
    @Override
    protected StormVector parseDataItem(@NonNull JSONObject jsonObject) {
        String id = jsonObject.optString("id");
        String type = jsonObject.optString("type");
        LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        if (id.length() < 6 || !TYPES.contains(type) || coordinate == null) {
            return null;
        }
        return StormVector.builder(coordinate, id, type)
                .speed(optDataValue(jsonObject, "speed"))
                .heading(optDataValue(jsonObject, "heading"))
                .maxReflectivity(optDataValue(jsonObject, "max_reflectivity"))
                .height(optDataValue(jsonObject, "height"))
                .vil(optDataValue(jsonObject, "vil"))
                .top(optDataValue(jsonObject, "top"))
                .hail(optDataValue(jsonObject, "hail"))
                .severeHail(optDataValue(jsonObject, "severe_hail"))
                .hailSize(optDataValue(jsonObject, "hail_size"))
                .shearRate(optDataValue(jsonObject, "shear_rate"))
                .bti(jsonObject.optDouble("bti"))
                .issueTime(optDate(jsonObject, "issuetime"))
                .build();
    }
}
