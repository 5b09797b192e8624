/*
 * Converts one station observation object into a Condition and keeps it only when it has a
 * temperature. Flat readings go through optDataValue, and weather_code is read as a nested object
 * with text and value. flight_category is mapped to the Condition constants, and the nested
 * station object becomes a Station only when it has coordinates.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Station;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * Parses a station's observation (METAR or CWOP) into a Condition; one without a temperature is
 * skipped.
 */
public class ConditionParser extends Parser {

    @Nullable
    @Override
    public Condition parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Condition parseDataItem(@NonNull final JSONObject jsonObject) {
        final DataValue temperature = optDataValue(jsonObject, "temperature");
        // Temperature is the one required reading: without it the whole observation is null,
        // whatever else is present.
        if (temperature == null) return null;
        // This is null when weather_code is absent or not an object, and then both weather code
        // fields below are set to null.
        final JSONObject weatherCode = jsonObject.optJSONObject("weather_code");
        return Condition.builder(temperature)
                .daylight(jsonObject.optBoolean("daylight"))
                .rawMetar(jsonObject.optString("raw_metar", null))
                .issueTime(jsonObject.optString("issuetime", null))
                .weatherCodeText(weatherCode == null ? null : weatherCode.optString("text", null))
                .weatherCodeValue(weatherCode == null ? null : weatherCode.optString("value", null))
                .visibility(optDataValue(jsonObject, "visibility"))
                .pressure(optDataValue(jsonObject, "pressure"))
                .dewPoint(optDataValue(jsonObject, "dew_point"))
                .windChill(optDataValue(jsonObject, "wind_chill"))
                .flightCategory(flightCategory(jsonObject.optString("flight_category")))
                .heatIndex(optDataValue(jsonObject, "heat_index"))
                .cloudCoverText(jsonObject.optString("cloud_cover_text", null))
                .cloudCover(optDataValue(jsonObject, "cloud_cover"))
                .cloudCeiling(optDataValue(jsonObject, "cloud_ceiling"))
                .relativeHumidity(optDataValue(jsonObject, "relative_humidity"))
                .windSpeed(optDataValue(jsonObject, "wind_speed"))
                .windDirection(optDataValue(jsonObject, "wind_direction"))
                .windGust(optDataValue(jsonObject, "wind_gust"))
                .station(station(jsonObject.optJSONObject("station")))
                .build();
    }

    /**
     * Matches exactly and case-sensitively: "IFR" gives IFR, while "VFR", "ifr" or an empty string
     * all fall to VFR.
     */
    @Condition.FlightCategory
    private static int flightCategory(@NonNull final String category) {
        switch (category) {
            case "MVFR": return Condition.MVFR;
            case "IFR": return Condition.IFR;
            case "LIFR": return Condition.LIFR;
            default: return Condition.VFR;
        }
    }

    /**
     * Without the nested object or its coordinates, the Condition is still built but with a null
     * station. A missing priority reads as 0 through optInt.
     */
    @Nullable
    private static Station station(@Nullable final JSONObject station) {
        if (station == null) return null;
        final LatLng coordinate = optCoordinate(station.optJSONArray("coordinates"));
        if (coordinate == null) return null;
        return Station.builder(coordinate)
                .name(station.optString("name", null))
                .stationId(station.optString("id", null))
                .elevation(optDataValue(station, "elevation"))
                .priority(station.optInt("priority"))
                .build();
    }
}
