/*
 * Checks finer rules of the earthquake, storm-report, lightning and METAR pin code against a
 * WeatherApiServer that each test starts and stops. The earthquake test reads pixel alphas and
 * colours off marker icons through ringAlphas. The report test sets a long max age and waits for
 * markers. The lightning test drives LightningStrikesPresenter directly on a layer, and the pin
 * test cancels a MetarPinLoader request and then pumps the main looper to see that no callback
 * fires.
 */
package com.bradanor.velocityweather.Map;

import static com.bradanor.velocityweather.Map.MapLayersBJobsTest.markerAt;
import static com.bradanor.velocityweather.Map.MapLayersBJobsTest.markers;
import static com.bradanor.velocityweather.Map.MapLayersBJobsTest.untilMarkers;
import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.weatherMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayer;
import com.bradanor.velocityweather.Map.Layers.Earthquakes.EarthquakesLayerOptions;
import com.bradanor.velocityweather.Map.Layers.LSR.LSRLayer;
import com.bradanor.velocityweather.Map.Layers.LSR.LSRLayerOptions;
import com.bradanor.velocityweather.Map.Layers.LightningStrikes.LightningStrikesPresenter;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinContract;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinData;
import com.bradanor.velocityweather.Map.Layers.MetarPin.MetarPinLoader;
import com.bradanor.velocityweather.WeatherApi;
import com.bradanor.weatherapi.WeatherApiServer;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The rules under the point and report layers: ring counts, long ages, strikes' removal, a cancelled pin load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLayersBRulesTest {

    /**
     * Set fresh in startServer before every test and stopped in stopServer after it, so no test
     * sees another test's server.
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

    /** The alpha at the middle of each ring, from the centre out: one darker step per ring inside it. */
    private static List<Integer> ringAlphas(Bitmap icon, int rings) {
        // Ring offsets are in dp, so each one is scaled by the screen density to reach pixels.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        List<Integer> alphas = new ArrayList<>();
        int centre = icon.getWidth() / 2;
        // Samples the icon's horizontal midline at (5 * ring - 2.5) dp right of centre, the middle
        // of each 5 dp band; at density 1, ring 1 reads x = centre + 2 and ring 3 reads centre +
        // 12, because the cast truncates 2.5 and 12.5.
        for (int ring = 1; ring <= rings; ring++) alphas.add(Color.alpha(icon.getPixel(centre + (int) ((5 * ring - 2.5f) * density), centre)));
        return alphas;
    }

    @Test
    public void anEarthquakeHasARingPerWholeMagnitudeRedAboveFour() throws Exception {
        WeatherMap map = weatherMap();
        map.addLayer(EarthquakesLayer.class, new EarthquakesLayerOptions());
        untilMarkers(2);

        Bitmap strong = (Bitmap) markerAt(19.4, -155.3).get("Icon"), moderate = (Bitmap) markerAt(34.05, -118.25).get("Icon");
        List<Integer> five = ringAlphas(strong, 5);
        // Alpha must fall strictly from each ring to the next one out, so all five rings are drawn
        // and each is distinct.
        for (int i = 1; i < five.size(); i++) assertTrue(five.toString(), five.get(i) < five.get(i - 1));
        // Four distinct alphas mean the moderate quake's icon has four separate rings.
        assertEquals(4, new java.util.HashSet<>(ringAlphas(moderate, 4)).size());
        int centre = strong.getWidth() / 2;
        // The centre pixel's hue separates the strong quake, red over green, from the moderate
        // one, green over red.
        assertTrue(Color.red(strong.getPixel(centre, centre)) > Color.green(strong.getPixel(centre, centre)));
        centre = moderate.getWidth() / 2;
        assertTrue(Color.green(moderate.getPixel(centre, centre)) > Color.red(moderate.getPixel(centre, centre)));
    }

    @Test
    public void stormReportsOfAMaxAgeOverAThousandHoursReachBackThatFar() throws Exception {
        WeatherMap map = weatherMap();
        map.moveCamera(new LatLng(35.5, -97.5), 10);
        // maxAge is given in hours here, well past the age of the oldest report.
        map.addLayer(LSRLayer.class, new LSRLayerOptions().maxAge(1000));

        // All five reports, the 25 hours old tornado too.
        untilMarkers(5);
        // The returned marker is not used; the call stands as the check that a report sits at the
        // tornado's position.
        markerAt(35.85, -97.95);
    }

    @Test
    public void strikesWithoutATimeAreDrawnAndTheGoneOnesLeave() throws Exception {
        WeatherMap map = weatherMap();
        Layer layer = map.addLayer(WeatherMapJobsTest.PlacesLayer.class, new LayerOptions());
        // The presenter draws onto a plain PlacesLayer, so the markers counted below are only the
        // strikes it places.
        LightningStrikesPresenter presenter = new LightningStrikesPresenter(RuntimeEnvironment.getApplication(), layer, 1f);
        // Built without a date and with a positive intensity, where recent has a date and a
        // negative intensity, so both cases must still be drawn.
        LightningStrike old = LightningStrike.builder(new LatLng(35, -97)).intensity(5).build();
        LightningStrike recent = LightningStrike.builder(new LatLng(36, -97)).intensity(-5).date(new Date()).build();

        presenter.presentLightningStrikes(Arrays.asList(old, recent));
        assertEquals(2, markers().size());
        // A second call with only the recent strike must take the old strike's marker away, not
        // keep it.
        presenter.presentLightningStrikes(Collections.singletonList(recent));
        assertEquals(1, markers().size());
        assertEquals(new LatLng(36, -97), markers().get(0).get("Position"));
    }

    @Test
    public void aCancelledPinLoadDeliversNothing() throws Exception {
        List<Object> delivered = new ArrayList<>();
        MetarPinLoader loader = new MetarPinLoader();
        loader.getMetarPinData(new LatLng(35.45, -97.5), new MetarPinContract.LoadMetarPinDataCallback() {
            public void onMetarPinDataLoaded(MetarPinData data) { delivered.add(data); }
            public void onDataNotAvailable() { delivered.add("no data"); }
        });
        // Cancelled straight after the request, before the main looper has run anything the load
        // could post.
        loader.cancel();
        // Forty rounds advance the main looper 2 s in all and sleep 1 s of real time, so
        // background work can finish and any callback it posts would have run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(delivered.toString(), delivered.isEmpty());
    }
}
