/*
 * Most tests here write their own JSON into a per-test copy of the sample data, which the
 * WeatherApiServer started in startServer serves. Each test then adds one storm layer to a
 * WeatherMap built in a FragmentActivity. Because loads finish off the main thread, each test
 * polls with until(), which idles the main looper between checks, until shapes show up on
 * StandInMap.latest(). Taps are sent as real touch events at the projected screen point, and tap()
 * idles the looper afterwards so click handlers have run before the assertions read markers,
 * polygons or the info window. The server is stopped after each test.
 */
package com.bradanor.velocityweather.Map.Layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Map.WeatherMapFragment;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.FakeHurricaneHuntersProductRequest;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.HurricaneHunterLayer;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.HurricaneHunterLayerOptions;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.HurricaneHuntersContract;
import com.bradanor.velocityweather.Map.Layers.HurricaneHunters.HurricaneHuntersLoader;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotLayer;
import com.bradanor.velocityweather.Map.Layers.SpaghettiPlots.SpaghettiPlotLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.Baron.BaronStormVectorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.NWS.NWSStormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.NWS.NWSStormVectorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.FakeTropicalCycloneProductRequest;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneLayer;
import com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneLayerOptions;
import com.bradanor.velocityweather.WeatherApi;
import com.bradanor.weatherapi.WeatherApiServer;
import com.calvabex.R;
import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The hurricane-hunter, spaghetti-plot, storm-vector and tropical-cyclone layers, each added to a WeatherMap on the map stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TropicalAndStormLayersTest {

    /**
     * Directory of this test's data copy: startServer points the server at it, and write()
     * overwrites files inside it, so what a test writes is what its layers load.
     */
    private File data;
    private WeatherApiServer server;

    /**
     * The copy is made before the server starts so that the server serves this copy and sees every
     * later write().
     */
    @Before
    public void startServer() throws Exception {
        data = WeatherApi.copyOfSampleData();
        server = WeatherApi.start(data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Wraps the items in a JSON array and turns every apostrophe into a double quote, so items can
     * be written with single quotes; for example write("a.json", "{'x':1}") stores [{"x":1}]. With
     * no items it stores [], an empty array. Any apostrophe meant as text would be turned into a
     * quote as well.
     */
    private void write(String file, String... items) throws Exception {
        Files.write(new File(data, file).toPath(), ("[" + String.join(",", items) + "]").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Builds one point object with longitude first and latitude second, and a UTC time on a fixed
     * day built from the given hour and minute plus ":00Z". The text in more goes inside the
     * object, so it must be empty or begin with a comma; point(-75, 25, "18:00", "") gives
     * coordinates [-75.0,25.0].
     */
    private static String point(double lon, double lat, String time, String more) {
        return "{'coordinates':[" + lon + "," + lat + "],'time':'2026-12-17T" + time + ":00Z'" + more + "}";
    }

    /**
     * Checks up to 400 times, each round moving the main looper on by 50 ms and sleeping 25 ms of
     * real time so work on other threads can finish. That is at most about 10 s of real waiting.
     * The condition is checked once more after the loop so that the failure reads "timed out".
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * commitNow attaches the fragment at once; the map callback then arrives through the main
     * looper, so the first idle() must run before map[0] is read, or it would still be null. The
     * one-element array lets the lambda hand the map back. The second idle() applies the camera
     * move before any layer is added.
     */
    private static WeatherMap weatherMap(LatLng centre, float zoom) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeatherMapFragment fragment = new WeatherMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WeatherMap[] map = new WeatherMap[1];
        fragment.getWeatherMapAsync(weatherMap -> map[0] = weatherMap);
        shadowOf(Looper.getMainLooper()).idle();
        map[0].moveCamera(centre, zoom);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Reads the shapes of the most recently created StandInMap, which is the map from this test's
     * latest weatherMap call.
     */
    private static List<StandInMap.Shape> shapes(String kind) {
        return StandInMap.latest().shapes(kind);
    }

    /**
     * Needs an exact LatLng match, so the position must be written the same way the layer places
     * the marker; throws rather than returning null.
     */
    private static StandInMap.Shape markerAt(LatLng at) {
        for (StandInMap.Shape marker : shapes("Marker")) if (at.equals(marker.get("Position"))) return marker;
        throw new AssertionError("no marker at " + at);
    }

    /**
     * Projects the position to pixels and sends a down and an up 50 ms apart at the same spot,
     * then idles the looper so click and info-window work posted to the main thread has run.
     */
    private static void tap(WeatherMap map, LatLng at) {
        android.graphics.Point point = map.getProjection().toScreenLocation(at);
        View view = StandInMap.latest().getView();
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the subtitle of the info window now shown; with no window open this throws instead of
     * returning text.
     */
    private static String infoWindowText() {
        return ((TextView) StandInMap.latest().getInfoWindow().findViewById(R.id.wm_infoWindow_TextView_subtitle)).getText().toString();
    }

    /**
     * Builds a wind fragment in m/s whose gust is the sustained speed plus 8, with the
     * classification value and text both set to the given code; wind(40, "H1") gives gust 48.0.
     */
    private static String wind(double ms, String classification) {
        return ",'wind':{'max_sustained':" + ms + ",'gust':" + (ms + 8) + ",'units':'m/s','classification':{'value':'" + classification + "','text':'" + classification + "'}}";
    }

    // --- one test a job ---

    @Test
    public void hurricaneHuntersDrawATrackPerAircraftWithThePlaneAtItsLastPoint() throws Exception {
        // Altitude and wind values shared by most track points; the 17:00 point gets its own
        // values instead.
        String height = ",'altitude':{'value':3000,'units':'m'},'wind_speed':{'value':30,'units':'m/s'}";
        // NOAA42's points are listed 16:00, 17:00, 16:30, out of time order; AF305 has two points.
        write("hurricane_hunter.json",
                "{'aircraft_id':'NOAA42','basin':'AL','age_minutes':20,'points':[" + point(-74, 24, "16:00", height) + ","
                        + point(-75, 25, "17:00", ",'altitude':{'value':2500,'units':'m'},'wind_speed':{'value':40,'units':'m/s'}") + "," + point(-74.5, 24.5, "16:30", height) + "]}",
                "{'aircraft_id':'AF305','basin':'AL','age_minutes':40,'points':[" + point(-76, 23, "15:00", height) + "," + point(-75.5, 23, "15:30", height) + "]}");
        WeatherMap map = weatherMap(new LatLng(24, -75), 6);
        // One-element array so the click lambda can hand back the hunter it receives.
        HurricaneHunter[] clicked = new HurricaneHunter[1];
        HurricaneHunterLayer layer = map.addLayer(HurricaneHunterLayer.class, new HurricaneHunterLayerOptions());
        layer.setOnHurricaneHunterClickListener((hunter, point) -> clicked[0] = hunter);
        // Waits for one track line per aircraft.
        until(() -> shapes("Polyline").size() == 2);

        assertEquals(5, shapes("Marker").size());
        // Chosen by position: (25, -75) is the 17:00 point, the latest in time though second in
        // the list, so the plane is placed by time and not by list order.
        StandInMap.Shape plane = markerAt(new LatLng(25, -75));           // the latest point, though listed second
        // The first polyline carries three points, so it is NOAA42's whole track, out-of-order
        // point included.
        assertEquals(3, ((List<?>) shapes("Polyline").get(0).get("Points")).size());
        // Tapping the plane calls the listener with its aircraft and opens an info window holding
        // the aircraft id with altitude and wind speed lines.
        tap(map, new LatLng(25, -75));
        assertEquals("NOAA42", clicked[0].aircraftId);
        String text = infoWindowText();
        assertTrue(text, text.contains("NOAA42") && text.contains("Altitude: ") && text.contains("Wind Speed: "));
        assertNotNull(plane.get("Icon"));
    }

    @Test
    public void spaghettiPlotsDrawOneColouredTrackPerModel() throws Exception {
        // Two points shared by the first two models; the trailing comma lets each model add a
        // third point of its own.
        String three = point(-75, 25, "18:00", "") + "," + point(-76, 26, "23:00", "") + ",";
        // The storm's age of 60 minutes is inside the layer's maxAge(120) set below. OFCL and GFS
        // each have three points, while SHORT has two.
        write("spaghetti_plot.json", "{'name':'AL01','basin':'AL','age_minutes':60,'models':["
                + "{'name':'OFCL','color':'#FF0000','points':[" + three + point(-77, 27, "23:30", "") + "]},"
                + "{'name':'GFS','color':'#00A0FF','points':[" + three + point(-78, 27.5, "23:30", "") + "]},"
                + "{'name':'SHORT','color':'#00FF00','points':[" + point(-75, 25, "18:00", "") + "," + point(-75, 26, "23:00", "") + "]}]}");
        WeatherMap map = weatherMap(new LatLng(26, -76), 6);
        map.addLayer(SpaghettiPlotLayer.class, new SpaghettiPlotLayerOptions().maxAge(120));
        until(() -> !shapes("Polyline").isEmpty());

        List<Integer> colours = new ArrayList<>();
        // Colours come back as ARGB ints, so "#FF0000" in the file is read with full alpha as
        // 0xFFFF0000.
        for (StandInMap.Shape line : shapes("Polyline")) colours.add((Integer) line.get("Color"));
        assertTrue(colours.toString(), colours.contains(0xFFFF0000) && colours.contains(0xFF00A0FF));
        assertFalse("a model of two points is not drawn", colours.contains(0xFF00FF00));
    }

    @Test
    public void stormVectorsOfOneSiteAndTypeDrawAndATapListsTheCitiesUnderTheFan() throws Exception {
        // Speed and heading shared by every vector below.
        String values = ",'speed':{'value':20,'units':'m/s'},'heading':{'value':180,'units':'degrees'}";
        // Three vectors: KTLX hail, KTLX MESO and KINX hail. Only the first matches both filters
        // set in the options below.
        write("storm_vectors.json",
                "{'source':'baron','instance':'KTLX','id':'KTLXA1B2','type':'Hail','coordinates':[-97.5,35.0]" + values + "}",
                "{'source':'baron','instance':'KTLX','id':'KTLXC3D4','type':'MESO','coordinates':[-97.0,35.0]" + values + "}",
                "{'source':'baron','instance':'KINX','id':'KINXE5F6','type':'Hail','coordinates':[-96.0,35.0]" + values + "}");
        // Three places with ranks 7, 3 and 8; Elsewhere lies 2.5 degrees of longitude east of the
        // vectors.
        write("places.json",
                "{'coordinates':[-97.5,35.3],'full_name':'Northtown, OK, US','city':'Northtown','country':'US','rank':7}",
                "{'coordinates':[-97.45,35.2],'full_name':'Smallville, OK, US','city':'Smallville','country':'US','rank':3}",
                "{'coordinates':[-95.0,35.0],'full_name':'Elsewhere, OK, US','city':'Elsewhere','country':'US','rank':8}");
        WeatherMap map = weatherMap(new LatLng(35.2, -97.3), 8);
        BaronStormVectorsLayerOptions options = new BaronStormVectorsLayerOptions();
        options.nexradSite = "KTLX";
        options.displayTypes = Collections.singletonList(StormVector.HAIL);
        BaronStormVectorsLayer layer = map.addLayer(BaronStormVectorsLayer.class, options);
        List<String> cities = new ArrayList<>();
        // onReceivedPlacemarks collects the full names of the places returned for a tapped vector;
        // plain clicks are ignored.
        layer.setOnStormVectorClickListener(new StormVectorsLayer.OnStormVectorClickListener() {
            public void onClick(StormVector vector) { }

            public void onReceivedPlacemarks(StormVector vector, List<Placemark> placemarks) {
                for (Placemark city : placemarks) cities.add(city.fullName);
            }
        });
        until(() -> !shapes("Marker").isEmpty());
        // Extra idle time after the first marker appears, so a late draw of a filtered-out vector
        // would show up in the count below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("the KTLX hail vector only", 1, shapes("Marker").size());
        assertEquals((Integer) 0xFF00FFFF, shapes("Polyline").get(0).get("Color"));
        tap(map, new LatLng(35.0, -97.5));
        // The place lookup after the tap is asynchronous, so wait for the listener to fill the
        // list.
        until(() -> !cities.isEmpty());
        // Exactly Northtown and Smallville come back; Elsewhere, far to the east, does not.
        assertEquals(2, cities.size());
        assertTrue(cities.toString(), cities.contains("Northtown, OK, US") && cities.contains("Smallville, OK, US"));
        assertEquals("the fan", 1, shapes("Polygon").size());
        // Only Northtown, rank 7, gets a marker beside the vector; Smallville, rank 3, is listed
        // but not drawn.
        assertEquals("the vector and the one city of rank above 5", 2, shapes("Marker").size());

        // Tapping the Northtown marker keeps the vector selected, so its fan polygon stays.
        tap(map, new LatLng(35.3, -97.5));                              // a city dot: the vector stays selected
        assertEquals(1, shapes("Polygon").size());
    }

    @Test
    public void tappingASecondVectorOfTheSameLayerDeselectsTheFirst() throws Exception {
        String values = ",'speed':{'value':20,'units':'m/s'},'heading':{'value':180,'units':'degrees'}";
        // Two KTLX hail vectors one degree of longitude apart, so their taps cannot hit the same
        // marker.
        write("storm_vectors.json",
                "{'source':'baron','instance':'KTLX','id':'KTLXA1B2','type':'Hail','coordinates':[-97.5,35.0]" + values + "}",
                "{'source':'baron','instance':'KTLX','id':'KTLXC3D4','type':'Hail','coordinates':[-96.5,35.0]" + values + "}");
        WeatherMap map = weatherMap(new LatLng(35.0, -97.0), 8);
        BaronStormVectorsLayerOptions options = new BaronStormVectorsLayerOptions();
        options.nexradSite = "KTLX";
        // Only the site is set; every other option keeps its default.
        map.addLayer(BaronStormVectorsLayer.class, options);
        until(() -> shapes("Marker").size() == 2);

        tap(map, new LatLng(35.0, -97.5));
        tap(map, new LatLng(35.0, -96.5));
        // Lets any redraw posted after the second tap finish before polygons are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("only the second vector's fan", 1, shapes("Polygon").size());
    }

    @Test
    public void nwsStormVectorsLayerDrawsTheNwsVectors() throws Exception {
        // No file is written, so this test uses the sample data copy as it is.
        WeatherMap map = weatherMap(new LatLng(34, -97.3), 5);
        map.addLayer(NWSStormVectorsLayer.class, new NWSStormVectorsLayerOptions());
        until(() -> shapes("Marker").size() == 2);
        assertEquals((Integer) 0xFFFF00FF, shapes("Polyline").get(0).get("Color"));   // TVS
    }

    @Test
    public void tropicalCyclonesDrawHistoryConeAndForecastTrack() throws Exception {
        // Forecast for Alpha with a four-corner cone and two points; the first has a zero cone
        // radius and lies on the last history point.
        write("cone_forecast.json", "{'name':'Alpha','basin':'AL','type':'cone','age_minutes':60,'pressure':{'value':965,'units':'mb'},"
                + "'cone_polygon':[[-78.5,24.0],[-74.0,24.0],[-74.0,29.0],[-78.5,29.0]],'points':["
                + point(-75, 25, "18:00", wind(40, "H1") + ",'cone_radius':{'value':0,'units':'km','endpoints':[[-75.0,25.0],[-75.0,25.0]]}") + ","
                + point(-76, 26.5, "23:00", wind(45, "H2") + ",'cone_radius':{'value':80,'units':'km','endpoints':[[-76.8,26.5],[-75.2,26.5]]}") + "]}");
        // History of three six-hour points, 06:00 to 18:00, ending where the forecast begins.
        write("tropical_history.json", "{'name':'Alpha','basin':'AL','age_minutes':60,'points':["
                + point(-72, 22, "06:00", wind(25, "TS")) + "," + point(-73.5, 23.5, "12:00", wind(33, "H1")) + "," + point(-75, 25, "18:00", wind(40, "H1")) + "]}");
        WeatherMap map = weatherMap(new LatLng(25, -75), 5);
        // maxAge(120) keeps the 60-minute-old storm.
        map.addLayer(TropicalCycloneLayer.class, new TropicalCycloneLayerOptions().maxAge(120));
        until(() -> !shapes("Polygon").isEmpty());

        assertEquals("the cone", 1, shapes("Polygon").size());
        assertNotNull(markerAt(new LatLng(22, -72)).get("Icon"));         // history dots
        assertNotNull(markerAt(new LatLng(26.5, -76)).get("Icon"));       // the forecast point's classification icon
        assertTrue(shapes("Polyline").size() >= 3);                      // history and forecast segments
        // Tapping the forecast point opens an info window.
        tap(map, new LatLng(26.5, -76));
        assertNotNull(StandInMap.latest().getInfoWindow());
    }

    @Test
    public void fakeRequestsDeliverTheirBundledStormsOnceEach() {
        List<String> names = new ArrayList<>();
        // No until() follows, so the fake request must call back before executeAsync returns; the
        // list compare also fails if any storm arrives twice.
        new FakeTropicalCycloneProductRequest(0).executeAsync(callback(result -> {
            for (TropicalCyclone cyclone : (TropicalCycloneArray) result) names.add(cyclone.name);
        }));
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names);
        List<String> aircraft = new ArrayList<>();
        new FakeHurricaneHuntersProductRequest(0).executeAsync(callback(result -> {
            for (HurricaneHunter hunter : (List<HurricaneHunter>) result) aircraft.add(hunter.aircraftId);
        }));
        assertEquals(Arrays.asList("NOAA42", "AF305"), aircraft);
    }

    /**
     * Passes each result to the consumer as a plain Object for the caller to cast. onError throws
     * an AssertionError, so a failing request fails the test instead of going unnoticed.
     */
    private static <T> APICallback<T> callback(java.util.function.Consumer<Object> onResponse) {
        return new APICallback<T>() {
            public void onResponse(T result) { onResponse.accept(result); }

            public void onError(Error error) { throw new AssertionError(error.getMessage()); }
        };
    }

    // --- rules ---

    @Test
    public void anUnknownClassificationIsDrawnInTheDefaultColour() throws Exception {
        // The code "XX" on every forecast and history point, so no point has a known
        // classification.
        write("cone_forecast.json", "{'name':'Zulu','basin':'AL','type':'cone','age_minutes':60,'points':["
                + point(-73, 23, "12:00", wind(33, "XX")) + "," + point(-74, 24, "23:00", wind(33, "XX")) + "]}");
        write("tropical_history.json", "{'name':'Zulu','basin':'AL','age_minutes':60,'points':["
                + point(-72, 22, "06:00", wind(25, "XX")) + "," + point(-73, 23, "12:00", wind(33, "XX")) + "]}");
        weatherMap(new LatLng(22, -72), 5).addLayer(TropicalCycloneLayer.class, new TropicalCycloneLayerOptions().maxAge(120));
        until(() -> shapes("Marker").size() >= 2);
        // Every line, history and forecast alike, has to carry that one colour.
        for (StandInMap.Shape line : shapes("Polyline")) assertEquals((Integer) 0xC82D71AD, line.get("Color"));
        // Checked after the loop because an empty list would pass the loop without checking
        // anything.
        assertFalse(shapes("Polyline").isEmpty());
    }

    @Test
    public void theHurricaneHunterLoaderReportsNoData() throws Exception {
        // No items, so the file holds [], an empty array.
        write("hurricane_hunter.json");
        boolean[] none = new boolean[1];
        new HurricaneHuntersLoader(60).getHurricaneHunters(new HurricaneHuntersContract.LoadHurricaneHuntersCallback() {
            public void onHurricaneHuntersLoaded(List<HurricaneHunter> hurricaneHunters) { }

            // Only this callback ends the wait; a call to onHurricaneHuntersLoaded, even with an
            // empty list, leaves the flag unset and the test times out.
            public void onDataNotAvailable() { none[0] = true; }
        });
        until(() -> none[0]);
    }

    @Test
    public void anEmptyDisplayTypeListShowsNoVectors() throws Exception {
        WeatherMap map = weatherMap(new LatLng(35.2, -97.3), 6);
        BaronStormVectorsLayerOptions options = new BaronStormVectorsLayerOptions();
        // An empty list, not null, as the type filter.
        options.displayTypes = Collections.emptyList();
        map.addLayer(BaronStormVectorsLayer.class, options);
        // A second layer with default options on the same map, so the marker total shows what each
        // layer adds.
        map.addLayer(BaronStormVectorsLayer.class, new BaronStormVectorsLayerOptions());
        until(() -> shapes("Marker").size() == 3);                       // the default shows all three of the sample's
        // Waits a little longer so that any late markers from the empty-filter layer would raise
        // the count above three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, shapes("Marker").size());
    }
}
