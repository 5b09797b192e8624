/*
 * Fetches a product's colour legend from the legend host and loads bundled lists of radar sites
 * and sensor stations. requestLegend builds the legend URL, hands it to performRequestURL for an
 * asynchronous JSON fetch, and parses the "palettes" array into a Legend for the caller's
 * callback. getNexradRadars and getSensors read local JSON files and turn each row into a Radar or
 * Sensor. Parsing skips bad rows, entries and palettes after printing the stack trace; only a
 * legend with no usable palette is reported as an error.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Radar;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.SensorArray;
import com.bradanor.velocityweather.Utilities.ColorHelper;
import com.bradanor.velocityweather.Utilities.FileHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a collection of miscellaneous functions.
 */
@SuppressWarnings("WeakerAccess")
public class APIMiscellaneous extends APIBase {

    /**
     * Requests the Legend and its palettes for the specified product and configuration.
     *
     * @param productCode    {@link String} is the code of the product, e.g. "WER-USx5COMP-N0Z". Not nullable
     * @param productConfig  {@link String} is the configuration of the product, e.g. "WeatherOnDark". Not nullable.
     * @param callback       {@link APICallback} which will receive the {@link Legend} object or an {@link Error}. Not nullable.
     * @throws NullPointerException Throws a {@link NullPointerException} is any param is null.
     */
    public void requestLegend(String productCode,
                              String productConfig,
                              @NonNull final APICallback<Legend> callback) {
        // Each check throws NullPointerException before any URL is built or request started, so a
        // null argument never reaches the callback.
        Preconditions.checkNotNull(callback, "callback cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        // Keep only the leading product code part, dropping any suffix
        final String code;
        // matches() needs the whole string to fit, and the trailing (.*) accepts any suffix; only
        // the first character after the second hyphen is kept. Example: "WER-USx5COMP-N0Z" matches
        // with group 1 "WER-USx5COMP-N", so code becomes "WER-USx5COMP-N". A code without this
        // shape is used unchanged.
        if (productCode.matches("([a-zA-Z0-9]{3}-[a-zA-Z0-9]+x[a-zA-Z0-9]+-[a-zA-Z0-9])(.*)")) {
            code = productCode.replaceAll("([a-zA-Z0-9]{3}-[a-zA-Z0-9]+x[a-zA-Z0-9]+-[a-zA-Z0-9])(.*)", "$1");
        } else {
            code = productCode;
        }

        // With the trimmed example code and "WeatherOnDark", the path after the host is
        // "WER-USx5COMP-N/WeatherOnDark/legend.json"; any separator between host and code must
        // come from the host value.
        String query = String.format("%s%s/%s/legend.json", SDKConfiguration.getLegendHost(), code, productConfig);

        performRequestURL(query, new APICallback<JSONObject>() {
            @Override
            public void onResponse(@NonNull JSONObject response) {
                parseLegendResponse(response);
            }

            // A missing or non-array "palettes" key throws JSONException here, which becomes an
            // Error on the caller's callback instead of a Legend.
            public void parseLegendResponse(@NonNull JSONObject object) {
                try {
                    // Parse the json Legend
                    Legend legend = parseLegend(object.getJSONArray("palettes"), code, productConfig);

                    // Return it to the callback.
                    if (legend != null) {
                        APIBase.onResponse(callback, legend);
                    } else {
                        // parseLegend returns null only when no palette yielded at least one
                        // entry, so an empty or fully malformed palettes array ends here.
                        APIBase.onError(callback, new Error("parserLegends returns empty arrray"));
                    }
                } catch (JSONException e) {
                    APIBase.onError(callback, new Error(e.getMessage()));
                }
            }

            @Override
            public void onError(@NonNull Error error) {
                // Transport or parse failures from the JSON operation are forwarded unchanged to
                // the caller's Legend callback.
                APIBase.onError(callback, error);
            }
        });
    }

    @NonNull
    public RadarArray getNexradRadars() {
        JSONObject jsonData = FileHelper.getJSONDataFromFile("Nexrad.json");

        // The "NEXRAD" key holds an array of per-site rows that parseRadars reads positionally.
        JSONArray jsonArray = jsonData.optJSONArray("NEXRAD");

        return parseRadars(jsonArray);
    }

    @NonNull
    public SensorArray getSensors() {
        JSONObject jsonData = FileHelper.getJSONDataFromFile("Sensors.json");

        // The "stations" key holds an array of per-station rows that parseSensors reads
        // positionally.
        JSONArray jsonArray = jsonData.optJSONArray("stations");

        return parseSensors(jsonArray);
    }

    /**
     * This method is used to make an url request with {@link String}'s parameter.
     *
     * @param url       {@link String} location of the request. Not nullable.
     * @param callback  {@link APICallback} which will receive a {@link JSONObject} or an {@link Error}. Not nullable.
     */
    public void performRequestURL(@NonNull String url, @NonNull APICallback<JSONObject> callback) {
        Preconditions.checkNotNull(url, "url cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // A new operation is created per call, so concurrent requests share no operation state.
        JSONObjectOperation operation = new JSONObjectOperation();
        operation.executeAsync(url, callback);
    }

    /**
     * Each row is [id, latitude, longitude, optional priority]; optInt gives 0 when the fourth
     * element is absent. Example: ["A", 35.1, -97.4, 2] becomes a Sensor at (35.1, -97.4) with
     * priority 2. A row that is not an array or lacks an index 0–2 value is skipped.
     */
    @SuppressWarnings("ThrowableNotThrown")
    private static SensorArray parseSensors(JSONArray jsonArray) {
        SensorArray sensorArray = new SensorArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray subArray = jsonArray.getJSONArray(i);
                LatLng latLng = new LatLng(subArray.getDouble(1), subArray.getDouble(2));
                String id = subArray.getString(0);
                Sensor sensor = new Sensor(latLng, id);
                sensor.priority = subArray.optInt(3);
                sensorArray.add(sensor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sensorArray;
    }

    /**
     * Each palette object must carry an "entries" array; a palette that lacks it or whose entries
     * all fail is dropped, and null is returned when none remain.
     */
    @Nullable
    private static Legend parseLegend(@NonNull JSONArray array,
                                      @NonNull String productCode,
                                      @NonNull String productConfig) {
        Preconditions.checkNotNull(array, "json cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        List<Legend.LegendPalette> legendPalettes = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject palette = array.getJSONObject(i);
                JSONArray entries = palette.getJSONArray("entries");
                List<Legend.LegendEntry> colorPalettes = parseLegendEntries(entries);
                if(!colorPalettes.isEmpty()) {
                    legendPalettes.add(new Legend.LegendPalette(colorPalettes));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (legendPalettes.size() == 0) {
            return null;
        }

        return new Legend(productCode, productConfig, legendPalettes);
    }

    /**
     * Catches Exception rather than only JSONException so that a colour string ColorHelper cannot
     * convert skips just that entry. The value is kept as its string form, not parsed as a number.
     */
    @NonNull
    private static List<Legend.LegendEntry> parseLegendEntries(@NonNull JSONArray entries) {
        List<Legend.LegendEntry> colorPalettes = new ArrayList<>();

        for (int j = 0; j < entries.length(); j++) {
            try {
                JSONObject entry = entries.getJSONObject(j);
                String rgba = entry.getString("color");
                String value = entry.getString("value");
                @ColorInt int color = ColorHelper.colorFromRGBA(rgba);
                colorPalettes.add(new Legend.LegendEntry(color, value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return colorPalettes;
    }

    /**
     * Radar rows put longitude before latitude, the reverse of sensor rows: ["B", -97.3, 35.2]
     * gives LatLng(35.2, -97.3). Rows that fail to read are skipped, so the result may hold fewer
     * radars than the input array.
     */
    @SuppressWarnings("ThrowableNotThrown")
    private static RadarArray parseRadars(JSONArray jsonArray) {
        RadarArray radarArray = new RadarArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONArray subArray = jsonArray.getJSONArray(i);
                LatLng latLng = new LatLng(subArray.getDouble(2), subArray.getDouble(1));
                String id = subArray.getString(0);
                Radar radar = new Radar(latLng, id);
                radarArray.add(radar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return radarArray;
    }
}
