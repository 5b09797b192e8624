// Part of the weather API stand-in (see WeatherApiServer): reports/astronomy/moon/events, the moon
// rise, transit and set of moon_events.json's place nearest lat/lon on the UTC day of "date".
package com.bradanor.weatherapi;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoonEvents implements Endpoint {

    private static final long DAY = 24 * 3600000L;

    private final DataSet data;

    MoonEvents(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        if (!call.path.equals("reports/astronomy/moon/events")) return false;
        JSONObject place = call.nearest(data.items("moon_events.json"));
        long day = Call.parseTime(call.param("date"));
        day -= day % DAY;
        JSONArray events = new JSONArray();
        JSONArray all = place == null ? new JSONArray() : place.getJSONArray("events");
        for (int i = 0; i < all.length(); i++) {
            long time = Call.parseTime(all.getJSONObject(i).getString("time"));
            if (time >= day && time < day + DAY) events.put(all.getJSONObject(i));
        }
        return call.one("astronomy", new JSONObject().put("moon", new JSONObject().put("events", events)));
    }
}
