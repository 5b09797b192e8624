// Part of the weather API stand-in (see WeatherApiServer): point forecasts and astronomy.
// reports/pointforecast/hourly, /basic, /udfd and /basic/day answer the forecasts.json place
// nearest lat/lon: the hourly steps or daily forecasts from utc on, count of them, temperatures
// turned to the locale's system (…-metric °C, …-ussystem °F). reports/astronomy/sun and
// reports/astronomy/moon/phase are computed: sunrise equation (rise/set at -0.833°, dawn/dusk
// at -6°) and the moon's age in the synodic month from a known new moon.
package com.bradanor.weatherapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForecastReports implements Endpoint {

    private static final double SYNODIC_MONTH = 29.530588853;
    private static final double KNOWN_NEW_MOON = 2451550.26; // 2000-01-06 18:14 UTC, Julian day
    private static final String[] PHASES = {"New", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
            "Full", "Waning Gibbous", "Last Quarter", "Waning Crescent"};

    private final DataSet data;

    ForecastReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        switch (call.path) {
            case "reports/pointforecast/hourly":
                return call.list("pointforecast", from(call, "hourly", "valid_begin", 3600000L));
            case "reports/pointforecast/basic":
            case "reports/pointforecast/udfd":
                return call.list("pointforecast", from(call, "daily", "valid_end", 0));
            case "reports/pointforecast/basic/day":
                List<JSONObject> days = from(call, "daily", "valid_end", 0);
                return call.one("pointforecast", days.isEmpty() ? null : days.get(0));
            case "reports/astronomy/sun":
                return call.one("astronomy", new JSONObject().put("sun",
                        sun(julianDay(Call.parseTime(call.param("date"))), call.number("lat"), call.number("lon"))));
            case "reports/astronomy/moon/phase":
                return call.one("astronomy", new JSONObject().put("moon", moonPhase(julianDay(Call.parseTime(call.param("date"))))));
            default:
                return false;
        }
    }

    /** The nearest place's steps of one kind whose time key lies after utc (less slack), count of them. */
    private List<JSONObject> from(Call call, String kind, String timeKey, long slack) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONObject place = call.nearest(data.items("forecasts.json"));
        if (place == null) return found;
        long start = Call.parseTime(call.param("utc")) - slack;
        int count = call.query.containsKey("count") ? (int) call.number("count") : Integer.MAX_VALUE;
        JSONArray steps = place.getJSONArray(kind);
        for (int i = 0; i < steps.length() && found.size() < count; i++) {
            JSONObject step = steps.getJSONObject(i);
            JSONObject timed = step.has("day") ? step.getJSONObject("day") : step;
            if (Call.parseTime(timed.getString(timeKey)) > start) found.add(toSystem(step, call.param("locale")));
        }
        return found;
    }

    /** Turns every {"value", "units": F|C} to the locale's system. */
    private static JSONObject toSystem(JSONObject node, String locale) throws Exception {
        if (locale == null) return node;
        boolean metric = locale.endsWith("-metric");
        String units = node.optString("units");
        if (metric && units.equals("F")) {
            node.put("value", (node.getDouble("value") - 32) * 5 / 9).put("units", "C");
        } else if (!metric && units.equals("C")) {
            node.put("value", node.getDouble("value") * 9 / 5 + 32).put("units", "F");
        }
        for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
            JSONObject child = node.optJSONObject(keys.next());
            if (child != null) toSystem(child, locale);
        }
        return node;
    }

    static double julianDay(long millis) {
        return millis / 86400000.0 + 2440587.5;
    }

    private static String time(double julianDay) throws Exception {
        return Call.formatTime(Math.round((julianDay - 2440587.5) * 86400000.0));
    }

    static JSONObject sun(double julianDay, double lat, double lon) throws Exception {
        double n = Math.floor(julianDay - 2451544.5); // the asked UTC day, counted from 2000-01-01
        double meanSolarTime = n - lon / 360.0;
        double m = Math.toRadians((357.5291 + 0.98560028 * meanSolarTime) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = 2451545.0 + meanSolarTime + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double declination = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)));
        double riseAngle = hourAngle(-0.833, lat, declination), twilightAngle = hourAngle(-6, lat, declination);
        JSONObject sun = new JSONObject().put("noon", time(transit));
        if (riseAngle < -1) return sun.put("type", "polar_day");
        if (riseAngle > 1) {
            sun.put("type", twilightAngle > 1 ? "polar_night" : "polar_twilight");
        } else {
            double w = Math.toDegrees(Math.acos(riseAngle)) / 360;
            sun.put("type", "regular").put("rise", time(transit - w)).put("set", time(transit + w));
        }
        if (twilightAngle >= -1 && twilightAngle <= 1) {
            double w = Math.toDegrees(Math.acos(twilightAngle)) / 360;
            sun.put("dawn", time(transit - w)).put("dusk", time(transit + w));
        }
        return sun;
    }

    /** The cosine of the hour angle at which the sun stands at altitude degrees. */
    private static double hourAngle(double altitude, double lat, double declination) {
        double phi = Math.toRadians(lat);
        return (Math.sin(Math.toRadians(altitude)) - Math.sin(phi) * Math.sin(declination)) / (Math.cos(phi) * Math.cos(declination));
    }

    static JSONObject moonPhase(double julianDay) throws Exception {
        double age = ((julianDay - KNOWN_NEW_MOON) % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH;
        int phase = (int) Math.floor(age / SYNODIC_MONTH * 8 + 0.5) % 8;
        double illuminated = (1 - Math.cos(2 * Math.PI * age / SYNODIC_MONTH)) / 2 * 100;
        return new JSONObject().put("phase", PHASES[phase])
                .put("illuminated", new JSONObject().put("value", Math.round(illuminated)).put("units", "percent"))
                .put("new_moon", time(julianDay + SYNODIC_MONTH - age));
    }
}
