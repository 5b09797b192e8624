/*
 * Drives WeatherMapFragment and the layers it hosts through their main jobs: handing over a
 * WeatherMap, refusing bad options, showing and refreshing tiles, point queries, animation,
 * clustering and cache trimming. startServer gives each test a server on a fresh copy of the
 * sample data, and instances() rewrites that copy's product_instances.json to set which radar
 * instances exist. until() and weatherMap() are package-visible statics, so MapLayersRulesTest
 * reuses them too. until() polls a condition while advancing the main looper, which is how most
 * asynchronous results here are awaited. Map state is checked through the shapes
 * StandInMap.latest() records.
 */
package com.bradanor.velocityweather.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;

import com.bradanor.velocityweather.Core.Models.PointQuery.EmptyPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Map.Layers.PointQuery.PointQueryLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductCache;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.PointQuery.WeatherMapPointQuery;
import com.bradanor.velocityweather.WeatherApi;
import com.bradanor.weatherapi.WeatherApiServer;
import com.calvabex.R;
import com.google.android.gms.maps.model.LatLngBounds;

import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Google-map jobs of the velocityweather SDK, through WeatherMapFragment on the Play services map stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherMapJobsTest {

    /**
     * The point where the radar value is queried and the pin placed.
     */
    private static final LatLng NORMAN = new LatLng(35.5, -97.5);

    private File data;
    private WeatherApiServer server;

    /** The weather API stand-in on a copy of the sample data, with the radar's instances set by instances(). */
    @Before
    public void startServer() throws Exception {
        // A fresh copy per test, so instances() can rewrite files without touching the shared
        // sample data.
        data = WeatherApi.copyOfSampleData();
        server = WeatherApi.start(data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Ages 0 and 5 produce {"RADT/CBR": [{"age_minutes": 0},{"age_minutes": 5}]}; with no
     * arguments the list is empty and the product has no instance.
     */
    private void instances(int... agesInMinutes) throws Exception {
        StringBuilder json = new StringBuilder("{\"RADT/CBR\": [");
        // The comma is left out only when the last character is the opening bracket, that is,
        // before the first entry.
        for (int age : agesInMinutes) json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"age_minutes\": ").append(age).append('}');
        Files.write(new File(data, "product_instances.json").toPath(), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper (and its clock) until the condition holds, while the network and tile threads work. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds, each advancing the looper clock by 50 ms and sleeping 25 ms of real
        // time: about 20 s of looper time and 10 s of wall time before failing.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // Checks once more after the loop, so a condition met during the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The tile overlays shown: on the map, visible, and faded in to the layer's opacity. */
    private static List<StandInMap.Shape> shownTiles() {
        List<StandInMap.Shape> shown = new ArrayList<>();
        for (StandInMap.Shape overlay : StandInMap.latest().shapes("GroundOverlay")) {
            // Transparency under 1 means the overlay has started to show; a layer at opacity 0.8
            // settles at transparency 0.2.
            if (Boolean.TRUE.equals(overlay.get("Visible")) && (Float) overlay.get("Transparency") < 1f) shown.add(overlay);
        }
        return shown;
    }

    /** A WeatherMapFragment on an activity, and the WeatherMap it hands over. */
    static WeatherMap weatherMap() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WeatherMapFragment fragment = new WeatherMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A one-element array, so the lambda can store the map; if the callback has not run by the
        // time the looper is idle, null is returned.
        WeatherMap[] map = new WeatherMap[1];
        fragment.getWeatherMapAsync(weatherMap -> map[0] = weatherMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void fragmentHandsOverAWeatherMap() {
        WeatherMap map = weatherMap();
        assertNotNull(map);

        map.moveCamera(new LatLng(35.4, -97.5), 6);
        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        // Read from the StandInMap itself, to confirm the move reached the underlying map and not
        // only the wrapper.
        assertEquals(6, StandInMap.latest().getCamera().zoom, 0);
        assertEquals(35.4, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        LatLng centre = map.getProjection().getVisibleRegion().latLngBounds.getCenter();
        assertEquals(-97.5, centre.longitude, 1e-6);
    }

    @Test
    public void aLayerRefusingItsOptionsLeavesNothingOnTheMap() {
        WeatherMap map = weatherMap();
        try {
            map.addLayer(TileProductLayer.class, new LayerOptions());
            fail("a tile layer took plain options");
        } catch (IllegalArgumentException expected) {
        }
        // No layer of any type remains after the refused add.
        assertTrue(map.getLayersByType(Layer.class).isEmpty());
        map.moveCamera(NORMAN, 5);
        // Moving and redrawing afterwards must still work with the refused layer absent.
        map.invalidate();
    }

    @Test
    public void tileProductLayerShowsTheNewestInstanceAndTheNextAfterARefresh() throws Exception {
        instances(5, 10);
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        // Opacity 0.8 should show up as transparency 0.2, which is checked below.
        TileProductLayer layer = map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Radar", "RADT", "CBR").opacity(0.8f));

        // The sample data holds tile 2/1/2 (TMS) of the view's range: lon -90..0, lat 0..66.5.
        until(() -> !shownTiles().isEmpty());
        StandInMap.Shape tile = shownTiles().get(0);
        LatLngBounds bounds = (LatLngBounds) tile.get("Bounds");
        assertEquals(-90, bounds.southwest.longitude, 1e-6);
        // The north edge of TMS row 2 at zoom 2 (row 1 counted from the top) is atan(sinh(pi/2)),
        // about 66.51 degrees.
        assertEquals(66.51, bounds.northeast.latitude, 0.01);
        assertEquals(0.2f, (Float) tile.get("Transparency"), 1e-6);

        // Adds a newer age-0 instance; after the refresh the old overlay must be gone and a new
        // one shown.
        instances(0, 5, 10);
        layer.refresh();
        until(() -> tile.isRemoved() && !shownTiles().isEmpty());
    }

    @Test
    public void pointQueryAtATappedPointReturnsTheLayersValueOrNoData() throws Exception {
        // An empty instance list, so the product has no instance when the first query runs.
        instances();
        WeatherMap map = weatherMap();
        map.moveCamera(NORMAN, 6);
        TileProductLayer radar = map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Radar", "RADT", "CBR"));
        PointQueryLayer pin = map.addLayer(PointQueryLayer.class, new LayerOptions());
        List<Object> answers = new ArrayList<>();
        WeatherMapPointQuery.WeatherMapPointQueryCallback callback = new WeatherMapPointQuery.WeatherMapPointQueryCallback() {
            @Override
            public void onPointQueriesLoaded(List<PointQuery> pointQueries) {
                answers.add(pointQueries);
            }

            @Override
            public void onDataNotAvailable() {
                answers.add("no data");
            }
        };

        WeatherMapPointQuery query = new WeatherMapPointQuery();
        // While the product has no instance, the query reports no data.
        query.getPointQueries(NORMAN, map.getLayersByType(Layer.class), callback);
        until(() -> answers.size() == 1);
        assertEquals("no data", answers.get(0));

        // Once an instance has loaded, the layer answers with its value there.
        instances(0);
        radar.refresh();
        // The refreshed instance may not have loaded when a query runs, so the query is repeated
        // until an answer is a list; each retry waits for its own answer with a nested until().
        until(() -> {
            Object last = answers.get(answers.size() - 1);
            if (last instanceof List) return true;
            query.getPointQueries(NORMAN, map.getLayersByType(Layer.class), callback);
            int asked = answers.size();
            try {
                until(() -> answers.size() > asked);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return answers.get(answers.size() - 1) instanceof List;
        });
        // Unchecked cast; at this point the last answer has already been seen to be a list.
        PointQuery value = ((List<PointQuery>) answers.get(answers.size() - 1)).get(0);
        assertTrue(value.getDescription(), value.getDescription().contains("42"));

        query.getPointQueries(new LatLng(10, 10), map.getLayersByType(Layer.class), callback);
        int asked = answers.size();
        until(() -> answers.size() == asked + 1);
        // Where the product has no value the server says so, and the layer reports an empty query.
        assertTrue(((List<PointQuery>) answers.get(asked)).get(0) instanceof EmptyPointQuery);

        // Pins the found value at NORMAN; the marker's position and the info window's title must
        // match that point and the value's description.
        pin.showPointQuery(NORMAN, value);
        StandInMap.Shape marker = StandInMap.latest().shapes("Marker").get(0);
        assertEquals(NORMAN, marker.get("Position"));
        TextView title = StandInMap.latest().getInfoWindow().findViewById(com.bradanor.velocityweather.R.id.wm_infoWindow_TextView_title);
        assertEquals(value.getDescription(), title.getText().toString());
    }

    @Test
    public void animationStepsThroughTheFramesOfSeveralInstancesAndReportsProgress() throws Exception {
        // Four instances five minutes apart, for four animation frames.
        instances(0, 5, 10, 15);
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Radar", "RADT", "CBR", 5));
        List<String> events = new ArrayList<>();
        List<java.util.Date> frames = new ArrayList<>();
        map.setAnimationListener(new WeatherMap.AnimationListener() {
            public void onAnimationStop(WeatherMap weatherMap) { events.add("stop"); }
            public void onAnimationStart(WeatherMap weatherMap) { events.add("start"); }
            public void onAnimationLoadingStart(WeatherMap weatherMap) { events.add("loading"); }
            public void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int loaded, int total) { events.add(loaded + "/" + total); }
            public void onAnimationLoadingFinish(WeatherMap weatherMap) { events.add("loaded"); }
            public void onAnimationProgressChanged(WeatherMap weatherMap, java.util.Date frameDate, int progress) {
                if (!frames.contains(frameDate)) frames.add(frameDate);
                events.add(progress + "%");
            }
        });

        map.startAnimation();
        until(() -> events.contains("loaded") && frames.size() == 4);
        // Over four frames progress moves in thirds: 1/3 and 2/3 show as 33 and 67 percent.
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("start", "loading", "4/4", "0%", "33%", "67%", "100%")));
        // The frames run oldest to newest, five minutes apart, on one overlay showing each frame's image.
        for (int i = 1; i < frames.size(); i++) assertEquals(5 * 60000, frames.get(i).getTime() - frames.get(i - 1).getTime());
        // The first GroundOverlay holds the current frame's bitmap while the animation runs.
        StandInMap.Shape overlay = StandInMap.latest().shapes("GroundOverlay").get(0);
        assertTrue(overlay.get("Image") instanceof android.graphics.Bitmap);
        assertEquals(Boolean.TRUE, overlay.get("Visible"));

        // Stopping must remove that overlay and report "stop" to the listener.
        map.stopAnimation();
        assertTrue(overlay.isRemoved());
        assertTrue(events.contains("stop"));
    }

    @Test
    public void animationPlaysOnWhenOneLayersInstancesFailToLoad() throws Exception {
        instances(0, 5, 10);
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(40, -60), 2);
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Satellite", "SAT", "CBR", 5));
        // Only RADT/CBR appears in the rewritten instances file, so SAT/CBR has no instances while
        // the radar has three.
        map.addLayer(TileProductLayer.class, new TileProductLayerOptions("Radar", "RADT", "CBR", 5));
        List<Integer> progress = new ArrayList<>();
        map.setAnimationListener(new WeatherMap.AnimationListener() {
            public void onAnimationStop(WeatherMap weatherMap) { }
            public void onAnimationStart(WeatherMap weatherMap) { }
            public void onAnimationLoadingStart(WeatherMap weatherMap) { }
            public void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int loaded, int total) { }
            public void onAnimationLoadingFinish(WeatherMap weatherMap) { }
            public void onAnimationProgressChanged(WeatherMap weatherMap, java.util.Date frameDate, int p) { progress.add(p); }
        });

        // SAT/CBR has no instances: its frames are none, the radar's still play.
        map.startAnimation();
        // Reaching 100 percent shows that the radar frames played through despite the satellite
        // layer having none.
        until(() -> progress.contains(100));
        map.stopAnimation();
    }

    /** A clustered layer of plain places (the SDK's own ones, buoys, ships and storm reports, are another issue's). */
    public static class PlacesLayer extends ClusterLayer<PlacesLayer.Place> {
        /**
         * Items tapped as single markers, in the order they were tapped.
         */
        final List<Place> tapped = new ArrayList<>();

        static class Place implements ClusterItem {
            final LatLng position;

            Place(double lat, double lon) {
                position = new LatLng(lat, lon);
            }

            public LatLng getPosition() { return position; }
            /**
             * Empty title and snippet; the cluster markers get their own title, the item count.
             */
            public String getTitle() { return ""; }
            public String getSnippet() { return ""; }
        }

        @Override
        protected DefaultClusterRenderer<Place> getClusterRenderer(ClusterManager<Place> manager) {
            return new DefaultClusterRenderer<>(getContext(), this, manager);
        }

        @Override
        protected void onClusterItemClick(Marker marker, Place item) {
            tapped.add(item);
        }
    }

    /**
     * Sends a down and, 50 ms later, an up at the position's screen point on the map view, then
     * idles so the click and any camera change complete.
     */
    private static void tap(WeatherMap map, LatLng at) {
        android.graphics.Point point = map.getProjection().toScreenLocation(at);
        android.view.View view = StandInMap.latest().getView();
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, point.x, point.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clusterLayerClustersItemsAndSplitsThemOnZoom() {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(34.5, -97), 6);
        // Idles first so the camera move has been applied before the items are clustered.
        shadowOf(Looper.getMainLooper()).idle();
        PlacesLayer layer = map.addLayer(PlacesLayer.class, new LayerOptions());
        PlacesLayer.Place west = new PlacesLayer.Place(35, -97.2), east = new PlacesLayer.Place(35, -96.55), south = new PlacesLayer.Place(33, -97);
        layer.addClusterItems(java.util.Arrays.asList(west, east, south));

        // At zoom 6 west and east share a 100 dp square: one cluster marker titled 2, and south alone.
        List<StandInMap.Shape> markers = StandInMap.latest().shapes("Marker");
        assertEquals(2, markers.size());
        // The cluster marker comes first in the recorded list, ahead of south.
        assertEquals("2", markers.get(0).get("Title"));

        // Tapping the cluster zooms in by two, where the squares are a quarter the size and it splits.
        tap(map, (LatLng) markers.get(0).get("Position"));
        // 6 plus the two zoom levels a cluster tap adds.
        assertEquals(8, map.getCameraPosition().zoom, 0.01);
        assertEquals(3, StandInMap.latest().shapes("Marker").size());

        // After the split, east is a single marker, so tapping it reaches onClusterItemClick.
        tap(map, east.getPosition());
        assertEquals(java.util.Collections.singletonList(east), layer.tapped);
    }

    @Test
    public void cacheTrimDeletesTheDirectoriesPastFiveMegabytes() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        File tiles = new File(context.getCacheDir(), "tiles.bin");
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(tiles, "rw")) {
            // 6 MiB of cache data, over the five-megabyte limit the trim checks.
            file.setLength(6 * 1024 * 1024);
        }
        // A file in the files directory, outside the cache, which the trim must leave in place.
        File settings = new File(context.getFilesDir(), "settings.json");
        Files.write(settings.toPath(), "{}".getBytes(StandardCharsets.UTF_8));

        TileProductCache.clearCache(context);
        assertFalse(tiles.exists());
        assertTrue(settings.exists());
    }
}
