/*
 * Starts the local weather API server on the sample data, builds a storm vector near Oklahoma
 * City, and asks StormVectorInfoLoader for the cities under its fan. The callback writes each
 * place's full name, or "failure", into a shared list. The test then polls until that list is
 * non-empty. On each round it sleeps, then idles the Robolectric main looper so that work posted
 * there can run. The server is stopped in the finally block, so a failed assertion still frees its
 * port.
 */
package com.bradanor.velocityweather.UI.StormVectors;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.WeatherApi;
import com.bradanor.weatherapi.WeatherApiServer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The cities under a storm vector's fan, from the weather API stand-in's places. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StormVectorInfoLoaderTest {

    @Test
    public void loaderReturnsTheCitiesUnderTheFan() throws Exception {
        WeatherApiServer server = WeatherApi.start();
        try {
            // A cell south-west of Oklahoma City moving north-north-east at 12 m/s: its hour's fan
            // covers Oklahoma City, not Norman to its east-south-east.
            StormVector vector = StormVector.builder(new LatLng(35.3, -97.6), "KTLXA1", "Hail")
                    .speed(DataValue.build(12, "m/s")).heading(DataValue.build(210, "degrees")).build();
            // Filled only by the callback. The "failure" entry also ends the wait loop, and it
            // makes the assertion print the failure instead of an empty list.
            List<String> cities = new ArrayList<>();
            new StormVectorInfoLoader().requestCities(vector, new StormVectorInfoLoader.LoadCitiesCallback() {
                public void onSuccess(StormVector stormVector, List<Placemark> places) {
                    for (Placemark place : places) cities.add(place.fullName);
                }

                public void onFailure() {
                    cities.add("failure");
                }
            });
            // Runs at most 200 rounds of 50 ms, about ten seconds. If no callback arrives, the
            // list stays empty and the assertion fails on "[]".
            for (int i = 0; i < 200 && cities.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Requires exactly one place, so any extra city under the fan also fails this check.
            assertEquals("[Oklahoma City, OK, US]", cities.toString());
        } finally {
            server.stop();
        }
    }
}
