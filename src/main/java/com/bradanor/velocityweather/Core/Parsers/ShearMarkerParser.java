/*
 * Turns shear marker objects into ShearMarker models, one per object, and wraps a parsed list of
 * them in a ShearMarkerArray. Only "coordinates" is required; tilt, bti, source, shear and width
 * are copied as found.
 */
package com.bradanor.velocityweather.Core.Parsers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.ShearMarker;
import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShearMarkerParser extends Parser {

    @Nullable
    @Override
    public ShearMarker parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public ShearMarkerArray parse(@NonNull final JSONArray jsonArray) {
        final APIList apiPoints = super.parse(jsonArray);
        return new ShearMarkerArray(apiPoints);
    }

    @Nullable
    @Override
    public ShearMarker parseDataItem(@NonNull final JSONObject jsonObject) {
        final JSONArray coordinatesJson = jsonObject.optJSONArray("coordinates");
        if (coordinatesJson == null) return null;
        // Coordinates are [lon, lat], so index 1 is the latitude; a short array gives NaN in the
        // missing slot rather than rejecting the item.
        final ShearMarker.Builder builder = ShearMarker.builder(new LatLng(coordinatesJson.optDouble(1), coordinatesJson.optDouble(0)));
        // optInt gives 0 and optDouble gives NaN when the key is absent, so tilt and bti are
        // always set, falling back to those values.
        builder.tilt(jsonObject.optInt("tilt"));
        builder.bti(jsonObject.optDouble("bti"));
        builder.source(jsonObject.optString("source", null));
        final JSONObject shearJson = jsonObject.optJSONObject("shear");
        if (shearJson != null) {
            // Units use optString without a fallback, so a missing unit is passed as an empty
            // string rather than null, unlike the null fallback used for source.
            builder.shear(DataValue.build(shearJson.optDouble("value"), shearJson.optString("units")));
        }
        final JSONObject widthJson = jsonObject.optJSONObject("width");
        if (widthJson != null) {
            builder.width(DataValue.build(widthJson.optDouble("value"), widthJson.optString("units")));
        }
        return builder.build();
    }
}
