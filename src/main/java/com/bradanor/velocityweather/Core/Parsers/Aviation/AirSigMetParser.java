/*
 * Converts each advisory object in an aviation response into an AirSigMet built through its
 * Builder. parse wraps the base Parser loop, which calls parseDataItem for each object element and
 * drops nulls; an item is dropped only when its "type" is not AIRMET, SIGMET or OUTLOOK. Every
 * other section (region, icao, altitude, hazard, movement, geometry) is optional: when its object
 * is absent, the matching builder setters are never called. Values inside a present section are
 * passed on as found, with null for absent text, and optDouble supplies NaN for absent numbers
 * before DataValue.build sees them. String codes for hazard type, severity and geometry become
 * integer codes, with -1 marking an unrecognised hazard type or severity.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMet;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMetArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AirSigMetParser extends Parser {
    @NonNull
    @Override
    public AirSigMetArray parse(@NonNull final JSONArray jsonArray) {
        return new AirSigMetArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public AirSigMet parseDataItem(@NonNull final JSONObject jsonObject) {
        // A missing "type" reads as an empty string and falls to the default, so untyped
        // advisories are discarded.
        final String rawType = jsonObject.optString("type");
        final int type;
        switch (rawType) {
            case "AIRMET":
                type = 0;
                break;
            case "SIGMET":
                type = 1;
                break;
            case "OUTLOOK":
                type = 2;
                break;
            default:
                return null;
        }

        final AirSigMet.Builder builder = AirSigMet.builder(type);
        // The validity times are handed over as raw strings, not parsed into Dates with the base
        // date pattern; the null fallback passes null when a key is absent.
        builder.rawText(jsonObject.optString("raw_text", null));
        builder.validBegin(jsonObject.optString("valid_begin", null));
        builder.validEnd(jsonObject.optString("valid_end", null));

        final JSONObject regionJSON = jsonObject.optJSONObject("region");
        if (regionJSON != null) {
            builder.regionId(regionJSON.optString("id", null));
            builder.regionName(regionJSON.optString("name", null));
        }

        final JSONObject idJSON = jsonObject.optJSONObject("icao");
        if (idJSON != null) {
            builder.icaoId(idJSON.optString("id", null));
        }

        final JSONObject altitudeJSON = jsonObject.optJSONObject("altitude");
        if (altitudeJSON != null) {
            final JSONObject minDVJSON = altitudeJSON.optJSONObject("min");
            if (minDVJSON != null) {
                // The min and max altitudes are read independently, so either may be set without
                // the other.
                builder.altitudeMin(DataValue.build(minDVJSON.optDouble("value"), minDVJSON.optString("units", null)));
            }

            final JSONObject maxDVJSON = altitudeJSON.optJSONObject("max");
            if (maxDVJSON != null) {
                builder.altitudeMax(DataValue.build(maxDVJSON.optDouble("value"), maxDVJSON.optString("units", null)));
            }
        }

        final JSONObject hazardJSON = jsonObject.optJSONObject("hazard");
        if (hazardJSON != null) {
            builder.hazardQualifier(hazardJSON.optString("qualifier", null));
            // Two spellings, ASH and VA, share code 5; anything unlisted, including a missing
            // type, becomes -1, so the builder always receives a hazard type once the hazard
            // object exists.
            switch (hazardJSON.optString("type")) {
                case "MTN OBSCN":
                    builder.hazardType(0);
                    break;
                case "IFR":
                    builder.hazardType(1);
                    break;
                case "TURB":
                    builder.hazardType(2);
                    break;
                case "ICE":
                    builder.hazardType(3);
                    break;
                case "CONVECTIVE":
                    builder.hazardType(4);
                    break;
                case "ASH":
                case "VA":
                    builder.hazardType(5);
                    break;
                case "DS":
                    builder.hazardType(6);
                    break;
                case "MTW":
                    builder.hazardType(7);
                    break;
                case "RDOACT CLD":
                    builder.hazardType(8);
                    break;
                case "SS":
                    builder.hazardType(9);
                    break;
                case "TC":
                    builder.hazardType(10);
                    break;
                case "TS":
                    builder.hazardType(11);
                    break;
                case "TSGR":
                    builder.hazardType(12);
                    break;
                case "UNKNOWN":
                    builder.hazardType(13);
                    break;
                default:
                    builder.hazardType(-1);
                    break;
            }
            // Severity codes rise with severity, from 0 for NONE to 4 for SEV; a missing or
            // unlisted value becomes -1.
            switch (hazardJSON.optString("severity")) {
                case "NONE":
                    builder.hazardSeverity(0);
                    break;
                case "LT-MOD":
                    builder.hazardSeverity(1);
                    break;
                case "MOD":
                    builder.hazardSeverity(2);
                    break;
                case "MOD-SEV":
                    builder.hazardSeverity(3);
                    break;
                case "SEV":
                    builder.hazardSeverity(4);
                    break;
                default:
                    builder.hazardSeverity(-1);
                    break;
            }
        }

        final JSONObject movementJSON = jsonObject.optJSONObject("movement");
        if (movementJSON != null) {
            final JSONObject directionJSON = movementJSON.optJSONObject("direction");
            if (directionJSON != null) {
                builder.movementDirection(DataValue.build(directionJSON.optDouble("value"), directionJSON.optString("units", null)));
            }

            final JSONObject speedJSON = movementJSON.optJSONObject("speed");
            if (speedJSON != null) {
                builder.movementSpeed(DataValue.build(speedJSON.optDouble("value"), speedJSON.optString("units", null)));
            }
        }

        final JSONObject geometryJSON = jsonObject.optJSONObject("geometry");
        if (geometryJSON != null) {
            // Polygon has no case of its own; it shares code 2 with the default, so a missing or
            // unknown geometry type is treated as a polygon.
            switch (geometryJSON.optString("type")) {
                case "Point":
                    builder.geometryType(0);
                    break;
                case "LineString":
                    builder.geometryType(1);
                    break;
                case "Polygon":
                default:
                    builder.geometryType(2);
                    break;
            }

            final JSONArray coordinatesJSON = geometryJSON.optJSONArray("coordinates");
            if (coordinatesJSON != null) {
                final List<LatLng> coordinates = new ArrayList<>();
                // Each element is read as a [lon, lat] pair, so index 1 becomes latitude and index
                // 0 longitude; for [-97.5, 35.2] the point is LatLng(35.2, -97.5). Elements that
                // are not arrays are skipped, while a pair with a missing number is still added
                // with NaN in that slot.
                for (int i = 0; i < coordinatesJSON.length(); i++) {
                    final JSONArray latLngJSON = coordinatesJSON.optJSONArray(i);
                    if (latLngJSON != null) {
                        coordinates.add(new LatLng(latLngJSON.optDouble(1), latLngJSON.optDouble(0)));
                    }
                }
                // An empty list is still passed when the array holds no usable pairs; the setter
                // is skipped only when "coordinates" is absent.
                builder.coordinates(coordinates);
            }
        }

        return builder.build();
    }
}
