package com.bradanor.velocityweather.Core.Parsers.StormVectors;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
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
        JSONArray coordinates = jsonObject.optJSONArray("coordinates");
        if (id.length() < 6 || !TYPES.contains(type) || coordinates == null || coordinates.length() < 2) {
            return null;
        }
        StormVector.Builder builder = StormVector.builder(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)), id, type)
                .speed(dataValue(jsonObject, "speed"))
                .heading(dataValue(jsonObject, "heading"))
                .maxReflectivity(dataValue(jsonObject, "max_reflectivity"))
                .height(dataValue(jsonObject, "height"))
                .vil(dataValue(jsonObject, "vil"))
                .top(dataValue(jsonObject, "top"))
                .hail(dataValue(jsonObject, "hail"))
                .severeHail(dataValue(jsonObject, "severe_hail"))
                .hailSize(dataValue(jsonObject, "hail_size"))
                .shearRate(dataValue(jsonObject, "shear_rate"))
                .bti(jsonObject.optDouble("bti"));
        try {
            builder.issueTime(getBaronDateParse(jsonObject.optString("issuetime")));
        } catch (ParseException e) {
            // no issue time
        }
        return builder.build();
    }

    @Nullable
    private static DataValue dataValue(@NonNull JSONObject jsonObject, @NonNull String key) {
        JSONObject json = jsonObject.optJSONObject(key);
        return json == null ? null : DataValue.build(json.optDouble("value"), json.optString("units", null));
    }
}
