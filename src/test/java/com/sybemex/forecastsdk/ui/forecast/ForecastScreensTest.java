/*
 * Drives the forecast SDK's screens through the news app's sections against local news, forecast
 * and weather servers. These screens are the forecast pager, the locations list, the add-location
 * search, the alert-type editor and the alerts inbox. Before each test every server and the app
 * are started, the SDK is reset and a device token is set. After each test every server is stopped
 * and the SDK singletons are dropped. Helpers save places straight into the favourites manager,
 * feed the device a location fix, register a place for alerts and open the section. Assertions
 * read the visible text, the managers and the forecast server's subscriber records.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;
import android.widget.Switch;

import androidx.viewpager.widget.ViewPager;

import com.calvabex.AppDriver;
import com.calvabex.newsserver.NewsServer;
import com.bradanor.weatherapi.WeatherApiServer;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.ForecastSdk;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.sybemex.forecastsdk.ui.maps.BSMapActivity;
import com.sybemex.forecastserver.ForecastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The forecast SDK's screens, opened from the news app's sections, on the stand-ins' sample data. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreensTest {

    private NewsServer newsServer;
    private ForecastServer forecastServer;
    /**
     * Serves the forecast and conditions the pages display; the expected temperatures and texts
     * come from its data directory.
     */
    private WeatherApiServer weatherServer;
    private AppDriver driver;

    @Before
    public void startApp() throws Exception {
        newsServer = AppDriver.startNewsServer(AppDriver.copyOfSampleData());
        forecastServer = AppDriver.startForecastServer(ForecastSdk.data());
        weatherServer = AppDriver.startWeatherServer(new File("stubs/weather-data"));
        driver = AppDriver.startApp();
        ForecastSdk.fresh();
        // Set after fresh, because fresh drops the singletons and clears the SDK's preferences.
        BaronForecast.getInstance().setDeviceToken("push-token-1");
    }

    @After
    public void stopServers() throws Exception {
        newsServer.stop();
        forecastServer.stop();
        weatherServer.stop();
        ForecastSdk.restart();
    }

    /**
     * Adds the place to the manager without registering it on the server, and returns it so a test
     * can register it later.
     */
    static BSFavoriteLocationModel save(String name, double lat, double lon) {
        BSFavoriteLocationModel place = new BSFavoriteLocationModel(lat, lon);
        place.setNickName(name);
        BSFavLocManager.getInstance().addLocation(place);
        return place;
    }

    /** Registers a saved place for alerts, as its screen does when alerts are switched on. */
    void registerForAlerts(BSLocationModel place) {
        ForecastSdk.Answer registered = new ForecastSdk.Answer();
        // The answer's done flag is set by success and by failure alike, so this waits for either;
        // it checks no error.
        place.initOnServer(registered);
        driver.until(() -> registered.done, 5000);
    }

    /** Opens the forecast section and waits for its page to show the text. */
    AppDriver openForecast(String shown) {
        // Item 7 of the sections list opens the forecast section; the wait allows up to 20 seconds
        // for the startup and the first page.
        return driver.menu("open_sections").tap("list", 7).until(() -> driver.visibleText().contains(shown), 20000);
    }

    static void deviceAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Feeds the fix through the same method a location update reaches, so the device page
        // appears as it would from GPS.
        BSDeviceManager.getInstance().locationUpdatedWith(fix);
    }

    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Keeps the manager's order, which the ordering test depends on.
        for (BSLocationModel location : BSFavLocManager.getInstance().getLocations()) {
            names.add(location.getNickName());
        }
        return names;
    }

    @Test
    public void theForecastSectionPagesThroughTheLocationsWithTheirWeather() {
        save("Oklahoma City", 35.4676, -97.5164);
        save("Chicago", 41.8781, -87.6298);
        openForecast("Sunrise");
        // The fix is given only after the section is open, so the device page is added to a pager
        // that is already showing.
        deviceAt(35.2226, -97.4395);
        driver.until(() -> driver.visibleText().contains("Current Location") && driver.visibleText().contains("Moon: "), 10000);
        // Three pages: one for the device and one for each saved place.
        assertEquals(3, ((ViewPager) driver.view("forecast_viewpager")).getAdapter().getCount());

        String page = driver.visibleText();
        // The banner reads "and 1 other" for two alerts; the remaining strings are values and
        // labels from the weather data.
        for (String shown : new String[] {"Tornado Warning and 1 other", "64º", "Clear", "Hourly", "61º", "Daily", "Sunrise", "Moon: "}) {
            assertTrue(shown + " in " + page, page.contains(shown));
        }
        driver.swipe("forecast_viewpager").until(() -> driver.visibleText().contains("Oklahoma City"), 5000);
        // One swipe from the device page lands on the first saved place, Oklahoma City.
        assertEquals(1, ((ViewPager) driver.view("forecast_viewpager")).getCurrentItem());
        shadowOf(driver.current()).clickMenuItem(com.sybemex.forecastsdk.R.id.action_share);
        // The share action starts a chooser that carries the real share intent as its
        // EXTRA_INTENT.
        Intent share = shadowOf(AppDriver.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Weather for Oklahoma City: 64º, Clear"));
        // The radar button on the current page opens the map screen.
        driver.tap("btn_radarMap", 0);
        assertTrue(driver.current() instanceof BSMapActivity);
    }

    @Test
    public void tappingTheBannerOfTheOnlyAlertShowsItsText() {
        save("Oklahoma City", 35.4676, -97.5164);
        openForecast("Sunrise").tap("ll_alertLayout", 0);
        assertEquals("Tornado warning for central Oklahoma", ((EditText) driver.view("et_alertDetails")).getText().toString());
        // With a single alert the details show directly, and the list stays laid out but invisible
        // rather than gone.
        assertEquals(View.INVISIBLE, driver.view("lv_alertList").getVisibility());
    }

    @Test
    public void theUnitsDialogSwitchesToMetricAndThePageRedraws() {
        save("Oklahoma City", 35.4676, -97.5164);
        openForecast("Sunrise").menu("action_units");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the units dialog is the metric choice, as the next assertion confirms.
        dialog.getListView().performItemClick(null, 1, 1);
        driver.settle(500);
        assertEquals(BaronForecast.BSForecastUnits.Metric, BaronForecast.getInstance().getUnits());
        String page = driver.visibleText();
        // The page shows the converted values and none of the Fahrenheit ones, so it was redrawn
        // and not merely had its setting changed.
        assertTrue(page, page.contains("18º") && page.contains("16º") && !page.contains("61º"));
    }

    @Test
    public void theLocationsListOrdersAndDeletesPlaces() {
        save("Oklahoma City", 35.4676, -97.5164);
        save("Chicago", 41.8781, -87.6298);
        // Selecting row 1, Chicago, and moving it up swaps the two places in the manager's order.
        openForecast("Sunrise").menu("action_locations").tap("lv_locations", 1).tap("btn_moveUp", 0);
        assertEquals(List.of("Chicago", "Oklahoma City"), savedNames());
        // After the move, row 1 is Oklahoma City, which this deletes.
        driver.tap("lv_locations", 1).tap("btn_deleteLocation", 0);
        assertEquals(List.of("Chicago"), savedNames());
        assertTrue(!driver.visibleText().contains("Oklahoma City"));
    }

    @Test
    public void theAddLocationScreenFindsAPlaceSavesItAndRegistersItForAlerts() {
        openForecast("No saved locations").menu("action_locations").tap("btn_addLocation", 0);
        driver.tap("btn_searchLocation", 0);
        // A search with empty input reports that nothing was found.
        assertTrue(driver.visibleText().contains("No places found"));

        driver.type("et_searchLocation", "Madison").tap("btn_searchLocation", 0).until(() -> driver.visibleText().contains("2 found"), 5000);
        // Heat Advisory (the second type by name) switched off; the others stay on.
        driver.tap("lv_searchResults", 1).tap("sw_locationAlerts", 0).tap("lv_alertTypes", 1).tap("btn_saveLocation", 0);
        driver.until(() -> !BSFavLocManager.getInstance().getLocations().isEmpty(), 5000);
        BSLocationModel madison = BSFavLocManager.getInstance().getLocations().get(0);
        assertEquals("Madison, WI", madison.getActualName());
        assertEquals(43.0731, madison.getLatitude(), 1e-4);
        ForecastServer.Subscriber subscriber = forecastServer.subscribers().values().iterator().next();
        assertEquals("Madison, WI", subscriber.locations.get(madison.getUuid()).label);
        // Switching off one type in the list leaves four codes on the server, without HTA.
        assertEquals(Set.of("FFW", "SVR", "TOR", "WSW"), subscriber.locations.get(madison.getUuid()).subscriptions);
    }

    @Test
    public void aPlaceSavedWithoutAlertsTakesTheTimeZoneOfItsPoint() {
        openForecast("No saved locations").menu("action_locations").tap("btn_addLocation", 0);
        driver.type("et_searchLocation", "Denver").tap("btn_searchLocation", 0).until(() -> driver.visibleText().contains("1 found"), 5000);
        driver.tap("lv_searchResults", 0).tap("btn_saveLocation", 0);
        // Saving without alerts skips registration; the time zone is taken from the place's
        // coordinates.
        driver.until(() -> !savedNames().isEmpty()
                && BSFavLocManager.getInstance().getLocations().get(0).getTimezone().getID().equals("America/Denver"), 5000);
    }

    @Test
    public void theLocationsListOpensASavedPlaceWhoseAlertTypeSwitchedOffLeavesTheServer() {
        BSLocationModel oklahoma = save("Oklahoma City", 35.4676, -97.5164);
        openForecast("Sunrise");
        // Registration comes first, so the editor opens with alerts switched on for this place.
        registerForAlerts(oklahoma);
        driver.menu("action_locations").tap("lv_locations", 0).tap("btn_editLocation", 0);
        assertTrue(((Switch) driver.view("sw_locationAlerts")).isChecked());

        // Tapping a type saves the change at once and confirms it with a message, without a
        // separate save button.
        driver.tap("lv_alertTypes", 3).until(() -> driver.visibleText().contains("Alert types saved"), 5000);
        ForecastServer.Subscriber subscriber = forecastServer.subscribers().values().iterator().next();
        assertEquals(Set.of("FFW", "HTA", "SVR", "WSW"), subscriber.locations.get(oklahoma.getUuid()).subscriptions);
        // The place's local map records the change as well as the server.
        assertTrue(!oklahoma.getSubscriptionMap().get("TOR").subscribed);
    }

    @Test
    public void theAlertsSectionShowsTheNoticesOfTheSavedPlaces() {
        BSLocationModel oklahoma = save("Oklahoma City", 35.4676, -97.5164);
        openForecast("Sunrise");
        registerForAlerts(oklahoma);
        // The TOR subscription is set locally and then pushed, so the server can match the place
        // against the tornado notice.
        oklahoma.setSubscribedForCode(true, "TOR");
        ForecastSdk.Answer subscribed = new ForecastSdk.Answer();
        oklahoma.updateSubscriptionsOnServer(subscribed);
        // Item 9 of the sections list opens the alerts inbox.
        driver.until(() -> subscribed.done, 5000).back().menu("open_sections").tap("list", 9);
        assertTrue(driver.current() instanceof BSAlertsInboxActivity);
        driver.until(() -> driver.visibleText().contains("1 alert"), 10000);
        // Each notice lists its text first, with the saved place's name on the next line.
        assertTrue(driver.visibleText().contains("Tornado Warning for central Oklahoma\nOklahoma City"));
    }
}
