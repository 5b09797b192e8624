package com.bradanor.velocityweather.Map;

import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.until;
import static com.bradanor.velocityweather.Map.WeatherMapJobsTest.weatherMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.FavoritePlaces.FavoritePlacesLayer;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayer;
import com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons.AlertPolygonsLayerOptions;
import com.bradanor.velocityweather.Map.Layers.Nexrad.NexradLayerContract.NexradState;
import com.bradanor.velocityweather.Map.Layers.Nexrad.NexradLoader;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the map layers and bars rest on: NEXRAD staleness, visible-only alert redraws, favourite duplicates, trio legends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapLayersRulesTest {

    private WeatherApiServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherApi.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aStationIsAvailableOnlyWithAnInstanceUnderTenMinutesOld() throws Exception {
        List<NexradState> states = new ArrayList<>();
        NexradLoader loader = new NexradLoader();
        for (String station : Arrays.asList("KTLX", "KFWS", "KXXX")) {
            int asked = states.size();
            loader.getNexradStationState(station, "BREF", "Standard", states::add);
            until(() -> states.size() > asked);
        }
        // KTLX's newest is current, KFWS's an hour old, KXXX has none.
        assertEquals(Arrays.asList(NexradState.SELECTED, NexradState.UNAVAILABLE, NexradState.UNAVAILABLE), states);
    }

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
        Placemark dallas = WeatherApi.<PlacemarkArray>result(cb -> VelocityWeatherAPI.geocode().getGeocodeByCityName("Dallas").executeAsync(cb)).get(0);
        WeatherMap map = weatherMap();
        map.moveCamera(dallas.coordinate, 8);
        FavoritePlacesLayer layer = map.addLayer(FavoritePlacesLayer.class, new LayerOptions());
        List<String> selected = new ArrayList<>();
        layer.setFavoritePlacesListener(place -> selected.add(place.placemark.fullName));
        layer.addFavoritePlaces(Arrays.asList(dallas));
        until(() -> StandInMap.latest().shapes("Marker").size() == 1);

        layer.addFavoritePlace(dallas);
        assertEquals(Arrays.asList("Dallas, TX, US"), selected);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(1, StandInMap.latest().shapes("Marker").size());

        layer.removeFavoritePlace(new LatLng(dallas.coordinate.latitude + 0.00005, dallas.coordinate.longitude));
        assertTrue(StandInMap.latest().shapes("Marker").isEmpty());
    }

    @Test
    public void aTrioLegendShowsEachPaletteInItsOwnThird() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LegendsBarView bar = new LegendsBarView(activity);
        activity.setContentView(bar);
        bar.setTrioLegendCodes(Arrays.asList("PRECIP"));
        List<Legend.LegendPalette> palettes = new ArrayList<>();
        for (String kind : Arrays.asList("Rain", "Mix", "Snow")) {
            palettes.add(new Legend.LegendPalette(Arrays.asList(new Legend.LegendEntry(Color.GREEN, kind + " light"), new Legend.LegendEntry(Color.RED, kind + " heavy"))));
        }
        bar.getLegendsBar().addLegend("Precipitation", "PRECIP", "Standard", new Legend("PRECIP", "Standard", palettes));
        shadowOf(Looper.getMainLooper()).idle();

        View pager = bar.findViewById(R.id.view_legends_bar_pager);
        long t = SystemClock.uptimeMillis();
        // At 5/6 of the width: the second half of the third palette.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() * 5 / 6f + 1, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.widget.TextView value = (android.widget.TextView) ((android.view.ViewGroup) bar.findViewById(R.id.view_legends_bar_info)).getChildAt(1);
        assertEquals("Snow heavy", value.getText().toString());
    }
}
