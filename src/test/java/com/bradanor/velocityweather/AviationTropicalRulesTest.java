/*
 * Robolectric tests of the rules beneath the API jobs, run without a server. The parsers get JSON
 * directly and must drop or reject items that lack required keys. FlightCategoryHelper must rank
 * METAR strings by visibility and ceiling. A cyclone request sent to a socket that never answers
 * must, once cancelled, deliver no callback and end its mergeAsync thread, which the test finds by
 * scanning live thread stacks.
 */
package com.bradanor.velocityweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMetArray;
import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperatures;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AirSigMetParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AirportParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.TFRParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.WindsAndTemperaturesAloftParser;
import com.bradanor.velocityweather.Core.Parsers.StormVectors.StormVectorParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.HurricaneHunterParser;
import com.bradanor.velocityweather.Core.Parsers.Tropical.SpaghettiPlotParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.FlightCategoryHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;

/** The rules the aviation, tropical and storm-vector jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AviationTropicalRulesTest {

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void parsersDropItemsWithoutTheirRequiredKeys() throws Exception {
        // An airport with only an id parses to null, and so does a TFR with only an id and
        // coordinates.
        assertNull(new AirportParser().parse(json("{\"id\":\"KOKC\"}")));
        assertNull(new TFRParser().parse(json("{\"id\":\"1/1\",\"coordinates\":[[0,0],[1,1]]}")));
        // Levels come in as 9000, then one with no altitude, then 3000. The level without an
        // altitude is dropped, and the other two come back lowest first.
        WindsAndTemperatures winds = new WindsAndTemperaturesAloftParser().parse(json("{\"id\":\"OKC\",\"coordinates\":[-97,35],\"levels\":["
                + "{\"altitude\":{\"value\":9000,\"units\":\"ft\"}},{\"wind_speed\":{\"value\":9,\"units\":\"kt\"}},{\"altitude\":{\"value\":3000,\"units\":\"ft\"}}]}"));
        assertEquals(2, winds.levels.size());
        assertEquals(3000, winds.levels.get(0).altitude.getSourceValue(), 0);
        // a typed array, as APIAviation declares; an unknown type is dropped
        AirSigMetArray airSigMets = new AirSigMetParser().parse(new JSONArray("[{\"type\":\"SIGMET\"},{\"type\":\"NOTICE\"}]"));
        assertEquals(1, airSigMets.size());
        // ids shorter than 6 characters or unknown types are dropped
        assertEquals(1, new StormVectorParser().parse(new JSONArray("[{\"id\":\"KTLX1\",\"type\":\"Hail\",\"coordinates\":[-97,35]},"
                + "{\"id\":\"KTLXA1\",\"type\":\"Rain\",\"coordinates\":[-97,35]},{\"id\":\"KTLXA1\",\"type\":\"Hail\",\"coordinates\":[-97,35]}]")).size());
        // The point without a time is dropped, leaving one. A hunter left with no timed points
        // parses to null, as the next assertion shows.
        HurricaneHunter hunter = new HurricaneHunterParser().parse(json("{\"aircraft_id\":\"N42\",\"points\":[{\"coordinates\":[-75,25]},"
                + "{\"coordinates\":[-75,26],\"time\":\"2026-12-17T10:00:00Z\"}]}"));
        assertEquals(1, hunter.points.size());
        assertNull(new HurricaneHunterParser().parse(json("{\"aircraft_id\":\"N42\",\"points\":[{\"coordinates\":[-75,25]}]}")));
        // The GFS model has no points and is dropped, so the only model left is OFCL, and its code
        // joins the plot name and the model name with a space.
        SpaghettiPlot plot = new SpaghettiPlotParser().parse(json("{\"name\":\"AL01\",\"models\":[{\"name\":\"GFS\",\"points\":[]},"
                + "{\"name\":\"OFCL\",\"points\":[{\"coordinates\":[-75,25],\"time\":\"2026-12-17T10:00:00Z\"}]}]}"));
        assertEquals("AL01 OFCL", plot.models.get(0).getCode());
        assertEquals(1, plot.models.size());
    }

    @Test
    public void flightCategoryFollowsVisibilityAndCeiling() {
        // The category rises as visibility or the lowest ceiling falls. 10SM with FEW250 gives 0,
        // 4SM gives 1, and BKN025 gives 1 even at 10SM.
        assertEquals(0, FlightCategoryHelper.getFlightCategory("KOKC 171953Z 18010KT 10SM FEW250", 10));
        assertEquals(1, FlightCategoryHelper.getFlightCategory("KOKC 171953Z 18010KT 4SM SCT030", 4));
        assertEquals(1, FlightCategoryHelper.getFlightCategory("KOKC 171953Z 18010KT 10SM BKN025", 10));
        // The lower layer counts even when it is listed second: BKN008 after OVC040 gives 2. VV002
        // at 1/4SM gives 3, and so does 1/2SM under SKC.
        assertEquals(2, FlightCategoryHelper.getFlightCategory("KORD 171953Z 27015KT 10SM OVC040 BKN008", 10));
        assertEquals(3, FlightCategoryHelper.getFlightCategory("KORD 171953Z 00000KT 1/4SM VV002", 0.25));
        assertEquals(3, FlightCategoryHelper.getFlightCategory("KORD 171953Z 00000KT 1/2SM FG SKC", 0.5));
    }

    @Test
    public void aCancelledCycloneRequestDeliversNothingAndReleasesItsMergeThread() throws Exception {
        // a server that accepts and never answers, so both nested requests are pending
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // ServerSocket(0, ...) took a free loopback port, and pointing the API host there
            // keeps every request of this test pending.
            SDKConfiguration.setAPIHost("http://127.0.0.1:" + silent.getLocalPort() + "/v1/");
            TextProductRequest<TropicalCycloneArray> request = VelocityWeatherAPI.tropical().getTropicalCyclones(60);
            AtomicBoolean delivered = new AtomicBoolean();
            request.executeAsync(new APICallback<TropicalCycloneArray>() {
                @Override
                public void onResponse(TropicalCycloneArray response) {
                    delivered.set(true);
                }

                @Override
                public void onError(Error error) {
                    delivered.set(true);
                }
            });
            // First waits until some thread is inside mergeAsync, so that cancel hits a request in
            // flight.
            assertTrue(waitFor(true));
            request.cancel();
            assertTrue(request.isCanceled());
            // Then waits until no thread is in mergeAsync, and checks that neither onResponse nor
            // onError ever ran.
            assertTrue(waitFor(false));
            assertFalse(delivered.get());
        }
    }

    /** Waits up to 3 s until a merge thread is (or no longer is) running. */
    private static boolean waitFor(boolean merging) throws InterruptedException {
        // Thirty polls, 100 ms apart; the method returns false when the wanted state never shows.
        for (int i = 0; i < 30; i++) {
            boolean found = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                // Matches by method name alone, across every live thread's stack, so any method
                // named mergeAsync counts.
                for (StackTraceElement frame : stack) found |= frame.getMethodName().equals("mergeAsync");
            }
            if (found == merging) return true;
            Thread.sleep(100);
        }
        return false;
    }
}
