/*
 * Converts station objects that carry lists of NOTAM strings into NOTAMStation models, and wraps
 * array results in a NOTAMArray. parseDataItem reads the id, the position and the notams array,
 * and a local helper turns that array into a list of strings.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMArray;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMStation;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses NOTAMStation items. An item without id, notams is dropped.
 */
public class NOTAMStationParser extends Parser {

    @NonNull
    @Override
    public NOTAMArray parse(@NonNull final JSONArray jsonArray) {
        return new NOTAMArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public NOTAMStation parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected NOTAMStation parseDataItem(@NonNull final JSONObject jsonObject) {
        final String identifier = jsonObject.optString("id", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final List<String> notams = optStrings(jsonObject.optJSONArray("notams"));
        // The coordinate is not required. An empty notams array still passes, because only a
        // missing array makes notams null.
        if (identifier == null || notams == null) return null;
        return new NOTAMStation(identifier, coordinate, notams);
    }

    /**
     * Returns null for a missing array so the caller can tell absent from empty. Each entry is
     * read with optString, so a number entry becomes its string form. A two-entry array gives a
     * two-element list.
     */
    @Nullable
    private static List<String> optStrings(@Nullable final JSONArray array) {
        if (array == null) return null;
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) result.add(array.optString(i));
        return result;
    }
}
