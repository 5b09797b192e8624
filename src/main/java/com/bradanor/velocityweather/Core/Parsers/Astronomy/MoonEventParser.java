/*
 * Turns the "moon" section of an API response into a MoonEventArray of typed rise, transit and set
 * times. The object entry point digs out moon.events and hands that array to the array entry
 * point. The array entry point runs the base Parser loop, which calls parseDataItem once per
 * object element and keeps only the non-null results.
 */
package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEvent;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEventArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class parses Moon data from the API into client models.
 */
public class MoonEventParser extends Parser {
    @Nullable
    @Override
    public MoonEventArray parse(@NonNull final JSONObject jsonObject) {
        // Returns null when "moon" is missing or has no "events" array.
        final JSONObject moon = jsonObject.optJSONObject("moon");
        final JSONArray events = moon == null ? null : moon.optJSONArray("events");
        return events == null ? null : parse(events);
    }

    @NonNull
    @Override
    public MoonEventArray parse(@NonNull JSONArray jsonArray) {
        // The base loop skips array elements that are not objects and items whose parse returned
        // null, so the resulting list can be shorter than the input array.
        final APIList moonEvents = super.parse(jsonArray);
        return new MoonEventArray(moonEvents);
    }

    @Nullable
    @Override
    protected MoonEvent parseDataItem(@NonNull final JSONObject jsonObject) {
        // A missing "type" or "time" raises JSONException, and a time outside the base date
        // pattern raises ParseException; both are caught below and the event is dropped.
        try {
            final String rawType = jsonObject.getString("type");
            final String type;
            // Only the three lower-case API values are accepted; anything else, including other
            // casing, drops the event.
            switch (rawType) {
                case "rise":
                    type = "Rise";
                    break;
                case "transit":
                    type = "Transit";
                    break;
                case "set":
                    type = "Set";
                    break;
                default:
                    return null;
            }
            final Date date = getBaronDateParse(jsonObject.getString("time"));
            return new MoonEvent(type, date);
        } catch (final ParseException e) {
            e.printStackTrace();
        } catch (final JSONException jse) {
            jse.printStackTrace();
        }
        return null;
    }
}
