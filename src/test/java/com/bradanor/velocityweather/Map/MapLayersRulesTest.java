/*
 * Checks the rules the map layers and the legends bar follow, on WeatherMaps built by
 * WeatherMapJobsTest.weatherMap() and awaited with its until() helper. Each test gets a
 * WeatherApiServer from WeatherApi.start() in startServer, and stopServer stops it afterwards.
 * Tests that need their own instances or alerts stop that server and start another on a temporary
 * data folder. They write the new server back into the same field, so the @After stops the current
 * one. Results are read back from the shapes StandInMap.latest() records, or from the views and
 * callbacks under test, after the Robolectric main looper has run the queued work.
 */
package com.bradanor.velocityweather.Map;

import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.until;
import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.weatherMap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.PointQuery.AlertPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.FavoritePlaces.FavoritePlacesLayer;
import com.bradanor.velocityweather.Map.Layers.FavoritePlaces.FavoritePlacesLayout;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Nexrad.NexradLayerContract.NexradState;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductLayer;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductLayerOptions;
import com.bradanor.velocityweather.Map.Layers.NationalFutureProduct.NationalFutureProductWMSLoader;
import com.bradanor.velocityweather.Map.Layers.Nexrad.NexradLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductWMSLoader;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.WeatherApi;
import com.bradanor.weatherapi.WeatherApiServer;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the map layers and bars rest on: national future frames by issue time and per instance, NEXRAD staleness, visible-only alert redraws, alert point queries by type, favourite duplicates and empty searches, trio legends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapLayersRulesTest {

    /**
     * Reassigned mid-test by nationalFutureData and the alert test, so stopServer stops whichever
     * server was started last.
     */
    private WeatherApiServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherApi.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the stand-in on a folder with the national future product's tile and these instances; returns their file. */
    private File nationalFutureData(String instancesJson) throws Exception {
        // A new temporary folder on each call, so instances written by one test do not carry over
        // into another.
        File data = Files.createTempDirectory("weather-data").toFile();
        // The tile must sit at the same relative path as in stubs/weather-data, because it is
        // copied from there one file at a time.
        File tile = new File(data, "tiles/C39-0x0302-0+Mask1-Mercator/2/1/2.png");
        tile.getParentFile().mkdirs();
        // Only this one tile is copied, which is why the tests here keep the camera at (40, -60),
        // zoom 2, whenever they wait for a tile.
        Files.copy(new File("stubs/weather-data", "tiles/C39-0x0302-0+Mask1-Mercator/2/1/2.png").toPath(), tile.toPath());
        File instances = new File(data, "product_instances.json");
        Files.write(instances.toPath(), instancesJson.getBytes(StandardCharsets.UTF_8));
        // The old server is stopped before the replacement starts on the new folder; tests then
        // rewrite the returned file in place before refresh() to change the instances served.
        server.stop();
        server = WeatherApi.start(data);
        return instances;
    }

    /**
     * True once any GroundOverlay on the latest map is visible; unlike
     * WeatherMapJobsTest.shownTiles it ignores transparency, so a tile still fading in counts.
     */
    private static boolean aTileShows() {
        return StandInMap.latest().shapes("GroundOverlay").stream().anyMatch(o -> Boolean.TRUE.equals(o.get("Visible")));
    }

    /**
     * Eight moves run while the instance list is "{}": i % 2 alternates the longitude between -60
     * and -10, and 2 + i % 3 cycles the zoom through 2, 3 and 4, with 300 ms of looper time after
     * each move. Then one instance is written, and a single refresh must still bring up a tile, so
     * the earlier moves must not have left the fetchers busy.
     */
    @Test
    public void nationalFutureCameraMovesBeforeTheFirstInstanceFetchNoTilesAndLeaveTheFetchersFree() throws Exception {
        // The stand-in on a folder that has the product's tile but, until later, no instances.
        File instances = nationalFutureData("{}");

        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        NationalFutureProductLayer layer = map.addLayer(NationalFutureProductLayer.class, new NationalFutureProductLayerOptions("Future radar", 10));
        for (int i = 0; i < 8; i++) {
            map.moveCamera(new LatLng(40, -60 + 50 * (i % 2)), 2 + i % 3);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        // Back to the view the copied tile covers before the instance appears.
        map.moveCamera(new LatLng(40, -60), 2);
        // One instance with age_minutes 0, the only one the product now has.
        Files.write(instances.toPath(), "{\"C39-0x0302-0/Mask1-Mercator\": [{\"age_minutes\": 0}]}".getBytes(StandardCharsets.UTF_8));
        layer.refresh();
        until(MapLayersRulesTest::aTileShows);
    }

    @Test
    public void aNationalFutureRefreshToANewerInstanceShowsThatInstancesTiles() throws Exception {
        File instances = nationalFutureData("{\"C39-0x0302-0/Mask1-Mercator\": [{\"age_minutes\": 5}]}");
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        NationalFutureProductLayer layer = map.addLayer(NationalFutureProductLayer.class, new NationalFutureProductLayerOptions("Future radar", 10));
        until(MapLayersRulesTest::aTileShows);
        // The first overlay, from the age-5 instance; after the refresh to the age-0 instance it
        // must be removed rather than left beside the new tile.
        StandInMap.Shape old = StandInMap.latest().shapes("GroundOverlay").get(0);

        Files.write(instances.toPath(), "{\"C39-0x0302-0/Mask1-Mercator\": [{\"age_minutes\": 0}]}".getBytes(StandardCharsets.UTF_8));
        layer.refresh();
        // Both conditions must hold together: the old overlay is gone and a tile of the new
        // instance is visible.
        until(() -> old.isRemoved() && aTileShows());
    }

    @Test
    public void aNationalFutureLayerRemovedBeforeItsNewestInstanceArrivesIgnoresTheAnswer() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        // Added and removed in one step, so the removed layer's request for its newest instance is
        // still outstanding.
        map.removeLayer(map.addLayer(NationalFutureProductLayer.class, new NationalFutureProductLayerOptions("Future radar", 10)));

        // A second layer's tiles come after its own newest instance, asked after the removed layer's.
        map.addLayer(NationalFutureProductLayer.class, new NationalFutureProductLayerOptions("Future radar", 10));
        until(MapLayersRulesTest::aTileShows);
        // A final full idle runs any answer that arrives late for the removed layer; the test
        // fails if that answer throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStationIsAvailableOnlyWithAnInstanceUnderTenMinutesOld() throws Exception {
        List<NexradState> states = new ArrayList<>();
        NexradLoader loader = new NexradLoader();
        // Stations are asked one at a time, and each waits for its own callback, so the order of
        // states matches the order of stations.
        for (String station : Arrays.asList("KTLX", "KFWS", "KXXX")) {
            // The count before the request, so until() waits for exactly this station's answer to
            // be appended.
            int asked = states.size();
            loader.getNexradStationState(station, "BREF", "Standard", states::add);
            until(() -> states.size() > asked);
        }
        // KTLX's newest is current, KFWS's an hour old, KXXX has none.
        assertEquals(Arrays.asList(NexradState.SELECTED, NexradState.UNAVAILABLE, NexradState.UNAVAILABLE), states);
    }

    /**
     * Calls the WMS loaders directly, with no map: a frame before the issue time must match the
     * first product's frame, a frame after it the second product's.
     */
    @Test
    public void aNationalFutureFrameAfterTheForecastsIssueTimeComesFromTheForecastProduct() throws Exception {
        // One fixed rectangle and pixel size, so all four requests ask for the same area and frame
        // size.
        MapHelper.WMSMapRect rect = new MapHelper.WMSMapRect(new LatLng(10, -80), new LatLng(50, -10), new Rect(0, 0, 64, 64), 64, 64);
        String issued = "2026-12-17T12:00:00Z";
        // 11:50 is ten minutes before the 12:00 issue time and 12:10 ten minutes after, one frame
        // on each side of it.
        ProductInstance observed = new ProductInstance("2026-12-17T11:50:00Z", issued);
        ProductInstance forecast = new ProductInstance("2026-12-17T12:10:00Z", issued);
        NationalFutureProductWMSLoader loader = new NationalFutureProductWMSLoader("C39-0x0302-0", "C39-0x0309-0", "Mask1-Mercator");
        byte[] observedFrame = loader.requestWMSFrame(rect, observed, issued);
        byte[] forecastFrame = loader.requestWMSFrame(rect, forecast, issued);
        // The observed frame equals the first product's frame asked with a null issue time; the
        // forecast frame equals the second product's frame asked with the issue time.
        assertArrayEquals(new TileProductWMSLoader("C39-0x0302-0", "Mask1-Mercator").requestWMSFrame(rect, observed, null), observedFrame);
        assertArrayEquals(new TileProductWMSLoader("C39-0x0309-0", "Mask1-Mercator").requestWMSFrame(rect, forecast, issued), forecastFrame);
        // If both products returned the same image, the two equality checks above would prove
        // nothing.
        assertFalse(Arrays.equals(observedFrame, forecastFrame));
    }

    /**
     * With AlertPolygonsLayerOptions(true), exactly one polygon must be on the map at each view:
     * one stroked in WS.W's colour at the first view, then one in FA.W's colour at the second, so
     * the first view's polygon is not kept after the move.
     */
    @Test
    public void visibleOnlyAlertPolygonsAreRedrawnForTheNewView() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(41.9, -87.6), 7);
        map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions(true));
        until(() -> StandInMap.latest().shapes("Polygon").size() == 1);
        assertEquals(Resources.alertColors.get("WS.W"), StandInMap.latest().shapes("Polygon").get(0).get("StrokeColor"));

        map.moveCamera(new LatLng(32.75, -97.3), 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, StandInMap.latest().shapes("Polygon").size());
        assertEquals(Resources.alertColors.get("FA.W"), StandInMap.latest().shapes("Polygon").get(0).get("StrokeColor"));
    }

    @Test
    public void aPlaceAddedAgainIsSelectedNotDuplicatedAndRemovedByItsCoordinate() throws Exception {
        // Dallas comes from the geocode service, so its coordinate and fullName are whatever the
        // server returns.
        Placemark dallas = WeatherApi.<PlacemarkArray>result(cb -> VelocityWeatherAPI.geocode().getGeocodeByCityName("Dallas").executeAsync(cb)).get(0);
        WeatherMap map = weatherMap();
        map.moveCamera(dallas.coordinate, 8);
        FavoritePlacesLayer layer = map.addLayer(FavoritePlacesLayer.class, new LayerOptions());
        List<String> selected = new ArrayList<>();
        // Records the fullName of each place the listener reports.
        layer.setFavoritePlacesListener(place -> selected.add(place.placemark.fullName));
        layer.addFavoritePlaces(Arrays.asList(dallas));
        until(() -> StandInMap.latest().shapes("Marker").size() == 1);

        // Adding the same placemark again must report it once through the listener, and two
        // seconds later there must still be only one marker.
        layer.addFavoritePlace(dallas);
        assertEquals(Arrays.asList("Dallas, TX, US"), selected);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, StandInMap.latest().shapes("Marker").size());

        // 0.00005 degrees of latitude away from Dallas, yet the test requires the marker to be
        // removed, so the removal must not demand an exact coordinate match.
        layer.removeFavoritePlace(new LatLng(dallas.coordinate.latitude + 0.00005, dallas.coordinate.longitude));
        assertTrue(StandInMap.latest().shapes("Marker").isEmpty());
    }

    @Test
    public void placesStillLoadingWhenTheirLayerIsRemovedAddNothingAndAnUnnamedPlaceAddedAgainIsSelected() throws Exception {
        WeatherMap map = weatherMap();
        LatLng norman = new LatLng(35.22, -97.44);
        map.moveCamera(norman, 8);
        FavoritePlacesLayer removed = map.addLayer(FavoritePlacesLayer.class, new LayerOptions());
        // Two places queued on a layer that is removed straight away, while they are still
        // loading.
        removed.addFavoritePlaces(Arrays.asList(Placemark.builder(norman).fullName("Norman, OK, US").build(),
                Placemark.builder(new LatLng(32.78, -96.8)).fullName("Dallas, TX, US").build()));
        map.removeLayer(removed);

        // Places load one at a time, so this layer's place shows only after the removed layer's.
        FavoritePlacesLayer layer = map.addLayer(FavoritePlacesLayer.class, new LayerOptions());
        List<Object> selected = new ArrayList<>();
        layer.setFavoritePlacesListener(place -> selected.add(place.placemark.fullName));
        // Built with only a city; the assertion below expects the fullName the listener records to
        // be null.
        Placemark unnamed = Placemark.builder(norman).city("Norman").build();
        layer.addFavoritePlaces(Arrays.asList(unnamed));
        until(() -> StandInMap.latest().shapes("Marker").size() == 1);

        layer.addFavoritePlace(unnamed);
        // The cast to Object makes asList build a one-element list that holds null, instead of
        // taking null as the varargs array.
        assertEquals(Arrays.asList((Object) null), selected);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, StandInMap.latest().shapes("Marker").size());
    }

    @Test
    public void aSearchWithoutMatchesShowsNotFoundInPlaceOfTheLastResults() throws Exception {
        FavoritePlacesLayout panel = new FavoritePlacesLayout(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Starts with an empty favourites list before any search is typed.
        panel.setFavoritePlacemarks(new ArrayList<>());
        EditText search = panel.findViewById(R.id.wm_favoritePlaces_EditText);
        ListView list = panel.findViewById(R.id.wm_favoritePlaces_ListView);
        search.setText("Norman");
        // Waits for the single match; the next, unmatched search must replace it with one "Not
        // found" row instead of leaving the old row.
        until(() -> list.getCount() == 1 && "Norman, OK, US".equals(list.getItemAtPosition(0)));
        search.setText("Atlantis");
        until(() -> list.getCount() == 1 && "Not found".equals(list.getItemAtPosition(0)));
    }

    @Test
    public void aPanelMadeInCodeShowsItsListUnderTheSearchField() {
        FavoritePlacesLayout panel = new FavoritePlacesLayout(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Measured and laid out by hand at exactly 480x800, since the panel is never attached to a
        // window; the list must then span the full width and start at or below the search field's
        // bottom.
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 480, 800);
        ListView list = panel.findViewById(R.id.wm_favoritePlaces_ListView);
        assertEquals(480, list.getWidth());
        assertTrue(list.getTop() >= panel.findViewById(R.id.wm_favoritePlaces_EditText).getBottom());
    }

    /** The codes of the alerts a layer's point query finds at the point. */
    private static List<String> alertCodesAt(Layer layer, LatLng point) throws Exception {
        // A CopyOnWriteArrayList because the callback may add from another thread while until()
        // reads the list from this one.
        List<String> codes = new java.util.concurrent.CopyOnWriteArrayList<>();
        layer.getPointQuery(point, new PointQueryContract.Callback() {
            public void onPointQueriesLoaded(List<PointQuery> queries) {
                for (PointQuery query : queries) codes.add(((AlertPointQuery) query).alert.code);
                // The "done" marker comes after the codes, so a finished answer with no alerts can
                // be told apart from one still pending; the expected lists therefore end with
                // "done".
                codes.add("done");
            }

            public void onDataNotAvailable() { codes.add("no data"); }
        });
        // Returns the codes in the order the queries arrived, with the closing marker included.
        until(() -> codes.contains("done") || codes.contains("no data"));
        return codes;
    }

    @Test
    public void alertLayersPointQueriesFindTheAlertsOfTheirTypesAtThePoint() throws Exception {
        File data = Files.createTempDirectory("weather-data").toFile();
        // A shared tail for both alerts: valid until 2030 and a ring spanning lon -88..-86.5, lat
        // 41.5..42.5, which contains the query point (42, -87.3).
        String lake = ",\"valid_end\":\"2030-01-01T00:00:00Z\",\"coordinates\":[[-88,41.5],[-86.5,41.5],[-86.5,42.5],[-88,42.5]]}";
        // Two alerts on the same area; only the second is flagged marine.
        Files.write(new File(data, "alerts.json").toPath(), ("[{\"code\":\"WS.W\",\"type\":\"Winter Storm Warning\",\"text\":\"snow\"" + lake
                + ",{\"code\":\"GL.W\",\"type\":\"Gale Warning\",\"text\":\"gales\",\"marine\":true" + lake + "]").getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = WeatherApi.start(data);

        WeatherMap map = weatherMap();
        LatLng lakeMichigan = new LatLng(42, -87.3);
        map.moveCamera(lakeMichigan, 7);
        AlertPolygonsLayer polygons = map.addLayer(AlertPolygonsLayer.class, new AlertPolygonsLayerOptions());
        // A tile layer on the alert-marine product, queried at the same point as the polygon
        // layer.
        TileProductLayer marine = map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Marine alerts", "alert-marine", "Standard"));
        // The polygon layer finds both alerts in file order, the marine tile layer only the one
        // flagged marine.
        assertEquals(Arrays.asList("WS.W", "GL.W", "done"), alertCodesAt(polygons, lakeMichigan));
        assertEquals(Arrays.asList("GL.W", "done"), alertCodesAt(marine, lakeMichigan));
    }

    @Test
    public void aTrioLegendShowsEachPaletteInItsOwnThird() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LegendsBarView bar = new LegendsBarView(activity);
        activity.setContentView(bar);
        // PRECIP is registered as a trio code before its legend is added, so its three palettes
        // share the width as thirds.
        bar.setTrioLegendCodes(Arrays.asList("PRECIP"));
        List<Legend.LegendPalette> palettes = new ArrayList<>();
        for (String kind : Arrays.asList("Rain", "Mix", "Snow")) {
            // Each palette has two entries, green "light" then red "heavy", so the half of a third
            // that is touched picks the entry.
            palettes.add(new Legend.LegendPalette(Arrays.asList(new Legend.LegendEntry(Color.GREEN, kind + " light"), new Legend.LegendEntry(Color.RED, kind + " heavy"))));
        }
        bar.getLegendsBar().addLegend("Precipitation", "PRECIP", "Standard", new Legend("PRECIP", "Standard", palettes));
        shadowOf(Looper.getMainLooper()).idle();

        View pager = bar.findViewById(R.id.view_legends_bar_pager);
        long t = SystemClock.uptimeMillis();
        // At 5/6 of the width: the second half of the third palette.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 5 / 6f + 1, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The info view's second child holds the touched entry's text.
        android.widget.TextView value = (android.widget.TextView) ((android.view.ViewGroup) bar.findViewById(R.id.view_legends_bar_info)).getChildAt(1);
        assertEquals("Snow heavy", value.getText().toString());
    }
}
