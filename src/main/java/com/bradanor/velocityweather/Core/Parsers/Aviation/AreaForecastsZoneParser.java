/*
 * Maps area-forecast zone objects to AreaForecastsZone models and collects array results into an
 * AreaForecastZonesArray. parseDataItem keeps a zone that has an id and forecast text, whatever
 * its polygon or issue time.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastZonesArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastsZone;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses AreaForecastsZone items. An item without id, text is dropped.
 */
public class AreaForecastsZoneParser extends Parser {

    @NonNull
    @Override
    public AreaForecastZonesArray parse(@NonNull final JSONArray jsonArray) {
        return new AreaForecastZonesArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public AreaForecastsZone parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected AreaForecastsZone parseDataItem(@NonNull final JSONObject jsonObject) {
        final String identifier = jsonObject.optString("id", null);
        final String name = jsonObject.optString("name", null);
        final String text = jsonObject.optString("text", null);
        final Date issueTime = optDate(jsonObject, "issuetime");
        // The zone outline comes from the coordinates array through the inherited optCoordinates.
        // It plays no part in the validity check below.
        final List<LatLng> polygon = optCoordinates(jsonObject.optJSONArray("coordinates"));
        // name, issueTime and polygon are passed through as read, so any of them may be missing in
        // the model.
        if (identifier == null || text == null) return null;
        return new AreaForecastsZone(identifier, name, text, issueTime, polygon);
    }
}
