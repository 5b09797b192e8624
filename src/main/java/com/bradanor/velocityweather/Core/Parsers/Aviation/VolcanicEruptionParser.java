/*
 * Maps volcanic eruption objects to VolcanicEruption models and wraps array results in a
 * VolcanicEruptionArray. Each eruption pairs a point position with an ash cloud outline read from
 * a separate ash_cloud array.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruption;
import com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruptionArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses VolcanicEruption items. An item without name, coordinates is dropped.
 */
public class VolcanicEruptionParser extends Parser {

    @NonNull
    @Override
    public VolcanicEruptionArray parse(@NonNull final JSONArray jsonArray) {
        return new VolcanicEruptionArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public VolcanicEruption parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected VolcanicEruption parseDataItem(@NonNull final JSONObject jsonObject) {
        final String name = jsonObject.optString("name", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final Date issueTime = optDate(jsonObject, "issuetime");
        final String text = jsonObject.optString("text", null);
        // Read with the same inherited optCoordinates as the other polygons. Its contents are not
        // checked, so an outline of any size is passed on.
        final List<LatLng> ashCloud = optCoordinates(jsonObject.optJSONArray("ash_cloud"));
        // The eruption needs a name and a point position. issueTime, text and the ash cloud may
        // all be absent.
        if (name == null || coordinate == null) return null;
        return new VolcanicEruption(name, coordinate, issueTime, text, ashCloud);
    }
}
