package com.sybemex.forecastsdk.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.weatherapi.WeatherApiServer;
import com.calvabex.AppDriver;
import com.calvabex.newsserver.NewsServer;
import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.ForecastSdk;
import com.sybemex.forecastserver.ForecastServer;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.ui.forecast.BSForecastActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The forecast SDK's map screen, opened from the news app's map section, on the stand-ins' sample data. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenJobsTest {

    private NewsServer newsServer;
    private ForecastServer forecastServer;
    private WeatherApiServer weatherServer;
    private AppDriver driver;

    @Before
    public void startApp() throws Exception {
        newsServer = AppDriver.startNewsServer(AppDriver.copyOfSampleData());
        forecastServer = AppDriver.startForecastServer(ForecastSdk.data());
        weatherServer = AppDriver.startWeatherServer(new File("stubs/weather-data"));
        driver = AppDriver.startApp();
        ForecastSdk.fresh();
        BaronForecast.getInstance().setDeviceToken("push-token-1");
        // Clearing the stored map settings keeps a camera saved by theCameraIsKeptAcrossARestart
        // from leaking into the other tests.
        AppDriver.app().getSharedPreferences("MapsConfiguration", 0).edit().clear().commit();
    }

    @After
    public void stopServers() throws Exception {
        newsServer.stop();
        forecastServer.stop();
        weatherServer.stop();
        ForecastSdk.restart();
    }

    private AdvancedMapFragment openMap() {
        // Opens the sections menu, taps the list item at index 10, and polls for up to 20000 ms
        // until the map fragment exists and its map has loaded.
        driver.menu("open_sections").tap("list", 10).until(() -> map() != null && map().isMapLoaded(), 20000);
        return map();
    }

    private AdvancedMapFragment map() {
        // Returns null while another screen is current, so until-conditions can poll through
        // screen changes without failing.
        if (!(driver.current() instanceof BSMapActivity)) return null;
        return (AdvancedMapFragment) ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.bs_map_container);
    }

    private List<String> products() {
        List<String> codes = new ArrayList<>();
        // Returns the product codes in the map's layer order, which the assertions rely on.
        for (TileProductLayer layer : map().getMap().getLayersByType(TileProductLayer.class)) codes.add(layer.getProductCode());
        return codes;
    }

    private static List<StandInMap.Shape> shownTiles() {
        List<StandInMap.Shape> shown = new ArrayList<>();
        for (StandInMap.Shape overlay : StandInMap.latest().shapes("GroundOverlay")) {
            // Counts an overlay as shown only when it is visible and not fully transparent; a
            // transparency of 1 draws nothing.
            if (Boolean.TRUE.equals(overlay.get("Visible")) && (Float) overlay.get("Transparency") < 1f) shown.add(overlay);
        }
        return shown;
    }

    private List<String> pinTitles() {
        List<String> titles = new ArrayList<>();
        // The titles are not sorted, so the equality check in the pin test also fixes their order.
        for (StandInMap.Shape marker : StandInMap.latest().shapes("Marker")) titles.add((String) marker.get("Title"));
        return titles;
    }

    @Test
    public void theMapSectionShowsThePrimaryProductWithItsLegend() {
        AdvancedMapFragment map = openMap();
        // Without the sw600dp qualifier, the phone fragment is used.
        assertEquals(BSMapFragment_Phone.class, map.getClass());
        assertEquals(List.of("RADT"), products());
        driver.until(() -> map.mLegendsBar.containsLegend("RADT") && map.isLegendsBarVisible(), 10000);
        assertTrue(driver.visibleText().contains("Radar"));
        // The sample data holds radar tiles at zoom 2 over North America, shown at the product's opacity 0.7.
        map.centerMapLocation(40, -60, 2);
        driver.until(() -> !shownTiles().isEmpty(), 10000);
        // The first shown tile's transparency is 1 - 0.7 = 0.3.
        assertEquals(0.3f, (Float) shownTiles().get(0).get("Transparency"), 0.001f);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletGetsTheTabletMapWithAReadableLayerPicker() {
        // The sw600dp qualifier switches to the tablet fragment.
        assertEquals(BSMapFragment_Tablet.class, openMap().getClass());
        driver.tap("btn_mapLayers", 0);
        for (String label : new String[] {"noSevereWeather", "normalMap", "showLegendCheckBox", "centerView", "longPress", "ok"}) {
            // A luminance below 0.5 means dark text. Each label is passed as the failure message,
            // so a failing check names its view.
            assertTrue(label, Color.luminance(((TextView) driver.view(label)).getCurrentTextColor()) < 0.5f);
        }
    }

    @Test
    public void theLayerPickerChangesThePrimaryAndSevereLayersAndTheOpacity() {
        openMap();
        // Radar's opacity is read before the picker opens, for comparison after the change.
        float radarOpacity = map().getMap().getLayersByType(TileProductLayer.class).get(0).getOpacity();
        driver.tap("btn_mapLayers", 0);
        // The layer button opens the picker as its own activity, so map() returns null until the
        // picker closes.
        assertTrue(driver.current() instanceof MapLayerSelectionV2);
        ((RadioGroup) driver.view("group1")).getChildAt(1).performClick();
        ((RadioGroup) driver.view("group2")).getChildAt(1).performClick();
        ((SeekBar) driver.view("transparencySeekBar")).setProgress(100);
        // Tapping ok returns to the map, and the test waits until two product layers exist: the
        // chosen primary layer and the chosen severe layer.
        driver.tap("ok", 0).until(() -> map() != null && products().size() == 2, 10000);
        assertEquals(List.of("SAT", "C39-0x0304-0"), products());
        assertTrue(driver.visibleText().contains("Satellite"));
        // Satellite's own opacity is 0.6; the full bias doubles it, up to 1.
        assertEquals(1f, map().getMap().getLayersByType(TileProductLayer.class).get(0).getOpacity(), 0.001f);
        assertEquals(0.7f, radarOpacity, 0.001f);
    }

    @Test
    public void lapsePlaysThroughTheInstancesAndTheBarFollows() {
        openMap();
        driver.tap("vw_animationbar_state_button", 0);
        SeekBar progress = (SeekBar) driver.view("vw_animationbar_progress_seekbar");
        List<Integer> seen = new ArrayList<>();
        // Records each distinct progress value and stops once three have been seen, which shows
        // that the lapse steps through its frames.
        driver.until(() -> {
            if (!seen.contains(progress.getProgress())) seen.add(progress.getProgress());
            return seen.size() >= 3;
        }, 15000);
        // The state button stays selected while the lapse plays, and the bar shows a time such as
        // "4:05 PM".
        assertTrue(driver.view("vw_animationbar_state_button").isSelected());
        assertTrue(driver.visibleText().matches("(?s).*\\d+:\\d\\d [AP]M.*"));
        driver.tap("vw_animationbar_state_button", 0);
        assertTrue(!driver.view("vw_animationbar_state_button").isSelected());
    }

    @Test
    public void pinsShowAndALongPressDropsANamedPinThatCanBeSaved() {
        BSFavoriteLocationModel chicago = new BSFavoriteLocationModel(41.8781, -87.6298);
        chicago.setNickName("Chicago");
        BSFavLocManager.getInstance().addLocation(chicago);
        openMap();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.2226);
        fix.setLongitude(-97.4395);
        // Feeding a GPS fix adds the "Current Location" pin after the saved Chicago pin.
        BSDeviceManager.getInstance().locationUpdatedWith(fix);
        driver.until(() -> pinTitles().equals(List.of("Chicago", "Current Location")), 10000);
        driver.tap("btn_mapLayers", 0);
        ((RadioGroup) driver.view("group7")).check(R.id.longPress);
        // The long-press option set in the picker takes effect once ok reloads the map.
        driver.tap("ok", 0).until(() -> map() != null && map().isMapLoaded(), 10000);

        View view = StandInMap.latest().getView();
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Centring on Oklahoma City at zoom 9 puts that city under the centre point of the view,
        // where the touch will land.
        map().centerMapLocation(35.4676, -97.5164, 9);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 600 ms apart form a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, y, 0));
        // The info window names the dropped place, with "1 alert" on its second line.
        driver.until(() -> StandInMap.latest().getInfoWindow() != null
                && String.valueOf(((android.widget.TextView) StandInMap.latest().getInfoWindow()).getText()).matches("Oklahoma City.*\\n1 alert.*"), 10000);
        StandInMap.latest().getInfoWindow().performClick();
        driver.until(() -> driver.visibleText().contains("Save location"), 10000);
        assertTrue(driver.visibleText().contains("Tornado Warning"));
        driver.tap("btn_conditionsSave", 0);
        List<String> saved = new ArrayList<>();
        for (BSLocationModel loc : BSFavLocManager.getInstance().getLocations()) saved.add(loc.getNickName());
        // The new place is saved second, after Chicago.
        assertTrue(saved.toString(), saved.get(1).startsWith("Oklahoma City"));
    }

    @Test
    public void aPinsMoreConditionsOpensThatPlacesForecastPage() {
        for (String name : new String[] {"Chicago", "Hills"}) {
            // Hills, at 41.7, -87.9, lies near Chicago, so both pins fit in one view.
            BSFavoriteLocationModel place = new BSFavoriteLocationModel(name.equals("Hills") ? 41.7 : 41.8781, name.equals("Hills") ? -87.9 : -87.6298);
            place.setNickName(name);
            BSFavLocManager.getInstance().addLocation(place);
        }
        // Centring between the two places at zoom 8 keeps both pins on screen.
        openMap().centerMapLocation(41.8, -87.75, 8);
        driver.until(() -> pinTitles().contains("Hills"), 10000);
        driver.marker("Hills").infoWindow().until(() -> driver.visibleText().contains("More Conditions"), 10000);
        driver.tap("btn_conditionsMore", 0).until(() -> driver.current() instanceof BSForecastActivity, 10000);
        ViewPager pager = (ViewPager) driver.view("forecast_viewpager");
        // The pager's current item indexes the saved locations list, so the forecast opens on
        // Hills.
        assertEquals("Hills", BSFavLocManager.getInstance().getLocations().get(pager.getCurrentItem()).getNickName());
    }

    @Test
    public void theCameraIsKeptAcrossARestart() throws Exception {
        openMap().centerMapLocation(41.8781, -87.6298, 7);
        // Going back twice leaves the map before the SDK restarts, so the camera must come from
        // the stored map settings.
        driver.back().back();
        ForecastSdk.restart();
        // Launching the map activity directly skips the news menu; the restored camera must match
        // the earlier centre and zoom 7.
        driver.launch(new android.content.Intent(AppDriver.app(), BSMapActivity.class)).until(() -> map() != null && map().isMapLoaded(), 20000);
        CameraPosition camera = StandInMap.latest().getCamera();
        assertEquals(41.8781, camera.target.latitude, 0.001);
        assertEquals(-87.6298, camera.target.longitude, 0.001);
        assertEquals(7, camera.zoom, 0.01);
    }
}
