/*
 * Reads an office record, its position and its list of marine zone ids into a MarineZone, and
 * wraps array results in a MarineZoneArray. No field is checked before building.
 */
package com.bradanor.velocityweather.Core.Parsers.MarineZone;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZone;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZoneArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's MarineZone items into MarineZones and a MarineZoneArray.
 */
public class MarineZoneParser extends Parser {

    @NonNull
    @Override
    public MarineZoneArray parse(@NonNull final JSONArray jsonArray) {
        return new MarineZoneArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public MarineZone parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected MarineZone parseDataItem(@NonNull final JSONObject jsonObject) {
        final JSONArray zoneIds = jsonObject.optJSONArray("zones");
        final List<String> zones = new ArrayList<>();
        // The null test in the loop condition makes a missing zones array give an empty list. Each
        // entry is read with optString, so a number id becomes its string form.
        for (int i = 0; zoneIds != null && i < zoneIds.length(); i++) {
            zones.add(zoneIds.optString(i));
        }
        // The coordinate may be null here, because nothing is checked before the builder runs.
        return MarineZone.builder()
                .nwsOfficeId(jsonObject.optString("nws_office_id", null))
                .coordinate(optCoordinate(jsonObject.optJSONArray("coordinates")))
                .nwsOfficeName(jsonObject.optString("nws_office_name", null))
                .zones(zones)
                .build();
    }
}
