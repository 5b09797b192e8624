/*
 * Tests the point and report layers on a WeatherMap, using the WeatherApiServer started on its
 * bundled sample data before each test, and until() and weatherMap() from WeatherMapJobsTest. The
 * static helpers, which other tests can reach, find markers on StandInMap.latest() by position
 * with a small tolerance, tap them with touch events, read info-window text by view id, and
 * compare an icon with a drawable by its centre pixel. Unlike the tap in other tests, tap() here
 * does not idle the main looper, so nothing it posts to the main thread runs until until() or
 * another idle. Several tests end with map.invalidate() and check that the layer's markers are
 * gone.
 */
package com.bradanor.velocityweather.Map;

import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.until;
import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.weatherMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Map.Layers.Buoys.BuoysLayer;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayer;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.LSR.LSRLayer;
import com.bradanor.velocityweather.Map.Layers.LSR.LSRLayerOptions;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLayer;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinData;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinLayer;
import com.bradanor.velocityweather.Map.Layers.Sensors.Advanced.AdvancedSensorsLayer;
import com.bradanor.velocityweather.Map.Layers.Sensors.Advanced.AdvancedSensorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.Basic.BasicSensorsLayer;
import com.bradanor.velocityweather.Map.Layers.Sensors.Basic.BasicSensorsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.ShearMarkers.ShearMarkersLayer;
import com.bradanor.velocityweather.Map.Layers.ShearMarkers.ShearMarkersLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Ships.ShipsLayer;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.WeatherApi;
import com.bradanor.weatherapi.WeatherApiServer;
import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The point and report layers (buoys, ships, earthquakes, storm reports, lightning, METAR pin, sensors, shear) on a WeatherMap, from the weather API stand-in's sample data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapLayersBJobsTest {

    /**
     * Used both as a camera centre and as the METAR pin's position, which the pin test checks
     * comes back unchanged.
     */
    private static final LatLng OKLAHOMA_CITY = new LatLng(35.45, -97.5);

    private WeatherApiServer server;

    @Before
    public void startServer() throws Exception {
        // Started without a data copy; no test here writes files, so all run on the same sample
        // data.
        server = WeatherApi.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static List<StandInMap.Shape> markers() {
        return StandInMap.latest().shapes("Marker");
    }

    /** Waits for the map to hold that many markers; says how many it holds when it doesn't. */
    static void untilMarkers(int count) throws InterruptedException {
        // Replaces the plain "timed out" with the marker count seen just after the wait failed,
        // which may differ from the count at the last check.
        try {
            until(() -> markers().size() == count);
        } catch (AssertionError e) {
            throw new AssertionError(markers().size() + " markers, not " + count);
        }
    }

    /**
     * Matches within 1e-6 degrees on each axis, so a position need not be bit-equal to the
     * literal; the first match wins, and the error gives the marker count.
     */
    static StandInMap.Shape markerAt(double lat, double lon) {
        for (StandInMap.Shape marker : markers()) {
            LatLng at = (LatLng) marker.get("Position");
            if (Math.abs(at.latitude - lat) < 1e-6 && Math.abs(at.longitude - lon) < 1e-6) return marker;
        }
        throw new AssertionError("no marker at " + lat + "," + lon + " in " + markers().size());
    }

    /**
     * Down and up 50 ms apart at the marker's projected screen point. The looper is not idled
     * here, so the metar pin test can tap before any posted work has run.
     */
    static void tap(WeatherMap map, StandInMap.Shape marker) {
        android.graphics.Point point = map.getProjection().toScreenLocation((LatLng) marker.get("Position"));
        View view = StandInMap.latest().getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /**
     * Returns null when no info window is open; an id missing from the window makes findViewById
     * return null, and the cast text read then throws.
     */
    static String infoText(int id) {
        View window = StandInMap.latest().getInfoWindow();
        return window == null ? null : ((TextView) window.findViewById(id)).getText().toString();
    }

    /**
     * Compares one pixel: the centre of the shown bitmap against the same relative point of the
     * decoded drawable. For a 40x40 icon and an 80x80 drawable, (20, 20) maps to (40, 40). Two
     * different images that share the centre colour count as the same.
     */
    static boolean sameImage(Object icon, int drawable) {
        Bitmap expected = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        Bitmap shown = (Bitmap) icon;
        int x = shown.getWidth() / 2, y = shown.getHeight() / 2;
        return shown.getPixel(x, y) == expected.getPixel(x * expected.getWidth() / shown.getWidth(), y * expected.getHeight() / shown.getHeight());
    }

    @Test
    public void buoysAreClusteredAndATappedBuoyShowsItsValues() throws Exception {
        WeatherMap map = weatherMap();
        // At zoom 2 the Gulf buoys lie close enough on screen to cluster.
        map.moveCamera(new LatLng(27, -92), 2);
        BuoysLayer layer = map.addLayer(BuoysLayer.class, new LayerOptions());
        List<Buoy> tapped = new ArrayList<>();
        layer.setOnBuoyClickListener((buoy, isUserLocationBuoy) -> tapped.add(buoy));

        // Five buoys: the three in the Gulf share one cluster at zoom 2; the two on the coasts stand alone.
        untilMarkers(3);
        // A cluster's title is its member count, so "3" is the Gulf cluster.
        assertTrue(markers().stream().anyMatch(m -> "3".equals(m.get("Title"))));

        tap(map, markerAt(40.25, -73.16));
        assertEquals("44025", tapped.get(0).identifier);
        assertEquals("Buoy", infoText(R.id.wm_infoWindow_TextView_title));
        String body = infoText(R.id.wm_infoWindow_TextView_subtitle);
        // The body begins with the coordinate to two decimals, then the wave and water temperature
        // lines.
        assertTrue(body, body.startsWith("Coordinate [40.25, -73.16]") && body.contains("Waves height") && body.contains("Water Temperature"));

        // A load that answers after the layer has gone adds nothing.
        map.invalidate();
        // Any list serves as the late result; the one tapped buoy is reused.
        layer.onBuoysLoaded(tapped);
        assertTrue(markers().isEmpty());
    }

    @Test
    public void everyShipIsShownWithItsIssueTimeAndGoesWithTheLayer() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(33, -97), 8);
        ShipsLayer layer = map.addLayer(ShipsLayer.class, new LayerOptions());

        // At zoom 8 none of the five ships share a cluster; the last one in the data is there too.
        untilMarkers(5);
        // The ship at (35, -125) is far west of the camera yet still drawn.
        tap(map, markerAt(35.0, -125.0));
        String body = infoText(R.id.wm_infoWindow_TextView_subtitle);
        assertTrue(body, body.startsWith("Coordinate [35.00, -125.00]") && body.contains("\nIssue time "));

        map.invalidate();
        assertTrue(markers().isEmpty());
    }

    @Test
    public void earthquakesAreFilteredByMagnitudeAndAgeAndDrawnWithARingPerMagnitude() throws Exception {
        WeatherMap map = weatherMap();
        EarthquakesLayer layer = map.addLayer(EarthquakesLayer.class, new EarthquakesLayerOptions());

        // The defaults, M4.0 or more within 72 h: us1003 (4.1) and us1005 (5.2).
        untilMarkers(2);
        // Icon widths scale with screen density and are truncated to int, 50 and 40
        // density-independent pixels for the two quakes.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        assertEquals((int) (50 * density), ((Bitmap) markerAt(19.4, -155.3).get("Icon")).getWidth());
        assertEquals((int) (40 * density), ((Bitmap) markerAt(34.05, -118.25).get("Icon")).getWidth());

        // The method name is spelled as declared. The new minimum is applied at once to the quakes
        // already loaded, so the count is asserted with no wait.
        layer.setMinMagnintude(2f);
        assertEquals(6, markers().size());
        // Within the last hour: us1001, us1005 and us1006.
        layer.setMaxAge(1);
        assertEquals(3, markers().size());
        // The age and magnitude filters change only what is drawn; all six loaded quakes stay in
        // the layer.
        assertEquals(6, layer.getEarthquakes().size());
    }

    @Test
    public void stormReportsShowTheirTypesIconAndClustersTheirCount() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(35.5, -97.7), 6);
        map.addLayer(LSRLayer.class, new LSRLayerOptions());

        // The last 24 hours hold four reports; Norman and Oklahoma City share one cluster at zoom 6.
        untilMarkers(3);
        assertTrue(markers().stream().anyMatch(m -> "2".equals(m.get("Title"))));
        // Fort Worth's report shows the flood icon, matched by centre pixel.
        assertTrue(sameImage(markerAt(32.75, -97.33).get("Icon"), R.drawable.wm_lsr_flood));
        assertTrue(sameImage(markerAt(41.88, -87.63).get("Icon"), R.drawable.wm_lsr_snow));

        tap(map, markerAt(32.75, -97.33));
        assertEquals("Fort Worth", infoText(R.id.wm_infoWindow_TextView_title));
        assertEquals("FLOOD", infoText(R.id.wm_infoWindow_TextView_subtitle));
    }

    @Test
    public void lightningInViewAppearsLeavesForAnEmptyAreaAndItsAnimationLoadsEveryFrame() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(35.4, -97.4), 7);
        map.addLayer(LightningStrikesLayer.class, new LightningStrikesLayerOptions());

        // The five strikes around Oklahoma City of the last 15 minutes; not the one near Chicago.
        untilMarkers(5);
        // These two strikes are drawn with different icon objects.
        StandInMap.Shape positive = markerAt(35.6, -97.3), negative = markerAt(35.4, -97.5);
        assertNotSame(positive.get("Icon"), negative.get("Icon"));

        // Over the Atlantic the server has no strikes and says so: the old ones go.
        map.moveCamera(new LatLng(30, -50), 7);
        until(() -> markers().isEmpty());

        // Each frame of the animation (the radar's four) is loaded, the empty ones too.
        map.addLayer(com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer.class,
                new com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions("Radar", "RADT", "CBR", 5));
        List<String> events = new ArrayList<>();
        map.setAnimationListener(new WeatherMap.AnimationListener() {
            public void onAnimationStop(WeatherMap weatherMap) { }
            public void onAnimationStart(WeatherMap weatherMap) { }
            public void onAnimationLoadingStart(WeatherMap weatherMap) { }
            public void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int loaded, int total) { }
            // Only the end of loading is recorded; the other callbacks are ignored.
            public void onAnimationLoadingFinish(WeatherMap weatherMap) { events.add("loaded"); }
            public void onAnimationProgressChanged(WeatherMap weatherMap, java.util.Date frameDate, int progress) { }
        });
        map.startAnimation();
        until(() -> events.contains("loaded"));
        // Stopped so the animation does not keep running after the test.
        map.stopAnimation();
    }

    @Test
    public void metarPinShowsThePlacesConditionsAndAlertsAndItsPanelOnTap() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(OKLAHOMA_CITY, 8);
        MetarPinLayer layer = map.addLayer(MetarPinLayer.class, new LayerOptions());
        List<MetarPinData> shown = new ArrayList<>();
        // Records every pin report; the wait below looks for a non-null one, so null reports
        // recorded earlier do not end it.
        layer.setOnMetarPinShowListener(shown::add);

        // A pin dropped and hidden at once: its data never arrives.
        layer.showMetarPin(new LatLng(32.9, -97.0));
        layer.hideMetarPin();
        layer.showMetarPin(OKLAHOMA_CITY);
        // Tapped before its data has come (nothing posted to the main thread has run yet), the pin
        // shows no window.
        tap(map, markers().get(0));
        assertNull(StandInMap.latest().getInfoWindow());

        until(() -> shown.stream().anyMatch(java.util.Objects::nonNull));
        // The pin keeps the exact position it was given.
        assertEquals(OKLAHOMA_CITY, layer.getPosition());
        assertEquals("Oklahoma City, OK, US", infoText(R.id.wm_infoWindow_TextView_title));
        assertTrue(infoText(R.id.wm_infoWindow_TextView_subtitle).endsWith(" Tornado Warning"));
        // The arrow image in the window is shown for this pin.
        assertEquals(View.VISIBLE, StandInMap.latest().getInfoWindow().findViewById(R.id.wm_infoWindow_ImageView_arrowImage).getVisibility());

        // Its window tapped, the conditions panel opens with the place and its alert.
        StandInMap.latest().getInfoWindow().performClick();
        // The tapped window opens a dialog, found as the latest one Robolectric recorded.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        String text = texts(panel.getWindow().getDecorView());
        assertTrue(text, text.contains("Oklahoma City, OK, US") && text.contains("Tornado Warning"));

        map.invalidate();
        assertTrue(markers().isEmpty());
    }

    /**
     * Walks the view tree depth-first and joins the text of every TextView, one per line; other
     * leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void sensorsShowBadgesOrStationPlotsFromTheirMetars() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(34, -97.3), 5);
        map.addLayer(BasicSensorsLayer.class, new BasicSensorsLayerOptions());

        // KOKC and KDFW are in view and their priority 1 is below the zoom; each gets a badge.
        untilMarkers(2);
        // Only asserts that KOKC's badge is present, since markerAt throws when it is missing.
        markerAt(35.3931, -97.6007);
        // Clears the basic layer's markers before a second map is built; StandInMap.latest() then
        // refers to the new map.
        map.invalidate();

        map = weatherMap();
        map.moveCamera(new LatLng(34, -97.3), 5);
        map.addLayer(AdvancedSensorsLayer.class, new AdvancedSensorsLayerOptions());
        // The station plot is two markers each: the wind barb, turned to the wind, and the label.
        untilMarkers(4);
        // One barb is rotated by exactly 90 degrees to follow its wind.
        assertTrue(markers().stream().anyMatch(m -> (Float) m.get("Rotation") == 90f));

        // Out of view, they go.
        map.moveCamera(new LatLng(30, -50), 5);
        // After the camera moves to the Atlantic, every sensor marker is removed.
        until(() -> markers().isEmpty());
    }

    @Test
    public void shearMarkersPickTheUpperIconAboveTiltTwo() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(OKLAHOMA_CITY, 7);
        map.addLayer(ShearMarkersLayer.class, new ShearMarkersLayerOptions());

        untilMarkers(3);
        assertTrue(sameImage(markerAt(36.2, -95.9).get("Icon"), R.drawable.wm_shear_upper));
        assertTrue(sameImage(markerAt(35.6, -97.3).get("Icon"), R.drawable.wm_shear_lower));
        // Both lower-tilt markers share one bitmap object, not just equal pixels.
        assertSame(markerAt(35.3, -97.5).get("Icon"), markerAt(35.6, -97.3).get("Icon"));
        // The marker at (35.3, -97.5) does not show the upper icon.
        assertFalse(sameImage(markerAt(35.3, -97.5).get("Icon"), R.drawable.wm_shear_upper));
    }
}
