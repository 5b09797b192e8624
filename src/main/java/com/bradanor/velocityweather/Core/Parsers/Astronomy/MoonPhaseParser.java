/*
 * Reads the "moon" object of a response into one MoonPhase holding the phase name, the time of the
 * new moon and the illuminated fraction as a DataValue. Both object entry points go straight to
 * parseDataItem. That method returns null at the first check that fails: no "moon" object, a phase
 * name outside the eight accepted, or a missing or malformed illumination or new-moon field.
 */
package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MoonPhaseParser extends Parser {
    @Nullable
    @Override
    public MoonPhase parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    public MoonPhase parseDataItem(@NonNull final JSONObject jsonObject) {
        final JSONObject moonPhaseJson = jsonObject.optJSONObject("moon");
        if (moonPhaseJson == null) return null;
        // optString yields an empty string for a missing key, which falls to the default case
        // below and returns null.
        final String rawPhase = moonPhaseJson.optString("phase");
        if (rawPhase == null) return null;
        final String moonPhase;
        // Names are matched exactly, so "full" or "Full Moon" would be rejected; each case maps to
        // the same string, so this switch only filters which phases are allowed through.
        switch (rawPhase) {
            case "New":
                moonPhase = "New";
                break;
            case "Waxing Crescent":
                moonPhase = "Waxing Crescent";
                break;
            case "First Quarter":
                moonPhase = "First Quarter";
                break;
            case "Waxing Gibbous":
                moonPhase = "Waxing Gibbous";
                break;
            case "Full":
                moonPhase = "Full";
                break;
            case "Waning Gibbous":
                moonPhase = "Waning Gibbous";
                break;
            case "Last Quarter":
                moonPhase = "Last Quarter";
                break;
            case "Waning Crescent":
                moonPhase = "Waning Crescent";
                break;
            default:
                return null;
        }

        try {
            final JSONObject illuminationJSON = moonPhaseJson.getJSONObject("illuminated");
            // getDouble and getString throw JSONException when "value" or "units" is missing or
            // not convertible, so the whole phase is dropped rather than built with partial
            // illumination.
            final DataValue illumination = DataValue.build(illuminationJSON.getDouble("value"), illuminationJSON.getString("units"));
            if (illumination == null) return null;
            // new_moon must match the base pattern yyyy-MM-dd'T'HH:mm:ss'Z' read as GMT, otherwise
            // ParseException drops the whole phase.
            final Date newMoon = getBaronDateParse(moonPhaseJson.getString("new_moon"));
            return new MoonPhase(moonPhase, newMoon, illumination);
        } catch (final JSONException jse) {
            jse.printStackTrace();
        } catch (final ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
