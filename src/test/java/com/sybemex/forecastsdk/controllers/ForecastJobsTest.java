/*
 * Drives the forecast SDK's server jobs against a local forecast server and inspects the server's
 * recorded subscriber to see what each job left there. Before each test the server starts on the
 * SDK's data, ForecastSdk.fresh resets the SDK and startedScreen runs the screen startup that
 * registers the device. After each test the server stops and the SDK restarts. Calls take an
 * Answer whose await waits for the reply and returns it with its json or error, and
 * ForecastSdk.await polls a condition for jobs given no Answer or whose Answer is not awaited. The
 * tests cover alerts on and off, language, push tokens, saved places, the inbox, restarts that
 * merge or re-register places, search, device position and per-place weather.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import com.calvabex.AppDriver;
import com.calvabex.utils.SybeMexHelper;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.controllers.ForecastSdk.Answer;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.bradanor.weatherapi.WeatherApiServer;
import com.sybemex.forecastserver.ForecastServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The SDK's jobs against the alerts, keys and search stand-in, after the forecast screen's startup registered the device. */
@RunWith(RobolectricTestRunner.class)
public class ForecastJobsTest {

    /**
     * Replaced partway through by the test that has the service lose the device.
     */
    private ForecastServer server;

    @Before
    public void registerDevice() throws Exception {
        server = AppDriver.startForecastServer(ForecastSdk.data());
        ForecastSdk.fresh();
        ForecastSdk.startedScreen();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        ForecastSdk.restart();
    }

    private ForecastServer.Subscriber subscriber() {
        // Takes the first subscriber the server holds; setup has registered the one device.
        return server.subscribers().values().iterator().next();
    }

    private static BSFavoriteLocationModel place(String name, double lat, double lon) {
        // A favourite place carrying a nickname, which is neither on the server nor in the manager
        // yet.
        BSFavoriteLocationModel place = new BSFavoriteLocationModel(lat, lon);
        place.setNickName(name);
        return place;
    }

    @Test
    public void alertsTurnOffAndOnAndTheirLanguageChanges() {
        Answer off = new Answer();
        // deactivate leaves the server subscriber inactive and isBaronAlertsActive false on the
        // device.
        ServerApi.getInstance().deactivate(off);
        off.await();
        assertEquals("inactive", subscriber().status);
        assertTrue(!BaronForecast.getInstance().isBaronAlertsActive());

        Answer on = new Answer();
        // registerAndActivate turns alerts back on, and the language update then reaches the same
        // subscriber.
        ServerApi.getInstance().registerAndActivate(on);
        on.await();
        assertEquals("active", subscriber().status);
        Answer language = new Answer();
        ServerApi.getInstance().updateNewLanguageCode("es", language);
        language.await();
        assertEquals("es", subscriber().language);
    }

    @Test
    public void aNewPushTokenReachesTheServer() {
        BaronForecast.getInstance().setDeviceToken("push-token-2");
        // The token is set without an Answer, so the test polls the server until the new token
        // shows up.
        ForecastSdk.await(() -> "push-token-2".equals(subscriber().token));
    }

    @Test
    public void locationsAddedMovedDeletedAndTheirAlertTypesLeaveThatOnTheServer() {
        BSFavoriteLocationModel home = place("Home", 34.73, -86.59), cabin = place("Cabin", 39.74, -104.99);
        for (BSFavoriteLocationModel each : new BSFavoriteLocationModel[] {home, cabin}) {
            Answer added = new Answer();
            // Each place is registered on the server and awaited before it is added to the
            // manager.
            each.initOnServer(added);
            added.await();
            BSFavLocManager.getInstance().addLocation(each);
        }
        // Both alert codes are set locally and then sent in one subscription update.
        home.setSubscribedForCode(true, "TOR");
        home.setSubscribedForCode(true, "FFW");
        Answer subscribed = new Answer();
        home.updateSubscriptionsOnServer(subscribed);
        subscribed.await();
        home.setCoordinate(new LatLng(34.70, -86.75));
        // The move is sent with an Answer that is never awaited; the poll for longitude -86.75
        // further down waits for it instead.
        BSFavLocManager.getInstance().updateLocationOnServer(home, new Answer());
        Answer deleted = new Answer();
        // With true, the delete removes Cabin from both the manager's list and the server, as the
        // asserts below expect.
        BSFavLocManager.getInstance().deleteLocation(cabin, true, deleted);
        deleted.await();
        ForecastSdk.await(() -> subscriber().locations.get(home.getUuid()).lon == -86.75);

        assertEquals(1, subscriber().locations.size());
        ForecastServer.Location onServer = subscriber().locations.get(home.getUuid());
        assertEquals("Home", onServer.label);
        assertEquals(34.70, onServer.lat, 1e-9);
        // Sorted so that the comparison does not depend on the order in which the server keeps the
        // codes.
        assertEquals(List.of("FFW", "TOR"), sorted(onServer.subscriptions));
        assertEquals(List.of(home), BSFavLocManager.getInstance().getLocations());
    }

    private static List<String> sorted(java.util.Collection<String> codes) {
        // Copies into a new list and sorts it in natural order, since list.sort(null) uses the
        // elements' own compareTo.
        List<String> list = new ArrayList<>(codes);
        list.sort(null);
        return list;
    }

    @Test
    public void theInboxListsTheNoticesForTheLocationsInsideAlertPolygons() throws Exception {
        BSFavoriteLocationModel huntsville = place("Huntsville", 34.73, -86.59), denver = place("Denver", 39.74, -104.99);
        for (BSFavoriteLocationModel each : new BSFavoriteLocationModel[] {huntsville, denver}) {
            each.initOnServer(new Answer());
            // Registration is awaited before subscribing, and the poll after the loop waits until
            // each server location holds its one TOR code.
            ForecastSdk.await(each::isRegisteredOnServer);
            each.setSubscribedForCode(true, "TOR");
            each.updateSubscriptionsOnServer(new Answer());
        }
        ForecastSdk.await(() -> subscriber().locations.values().stream().allMatch(l -> l.subscriptions.size() == 1));

        Answer inbox = new Answer();
        // Only Huntsville is expected in a notice: it lies inside an alert polygon and Denver does
        // not.
        ServerApi.getInstance().retrieveAlerts(inbox);
        JSONArray notices = inbox.await().json.getJSONArray("notices");
        assertEquals(1, notices.length());
        assertEquals("Huntsville", notices.getJSONObject(0).getString("label"));
        assertEquals("Tornado Warning for Madison County", notices.getJSONObject(0).getString("title"));
    }

    /** Saves "Office" registered for alerts and "Cabin" without them, as their screen does. */
    private static BSFavoriteLocationModel saveOfficeWithAlertsAndCabinWithout() {
        // Office is registered and awaited before it is added; Cabin is only added locally and
        // never reaches the server.
        BSFavoriteLocationModel office = place("Office", 34.70, -86.75);
        office.initOnServer(new Answer());
        ForecastSdk.await(office::isRegisteredOnServer);
        BSFavLocManager.getInstance().addLocation(office);
        BSFavLocManager.getInstance().addLocation(place("Cabin", 35.00, -86.00));
        return office;
    }

    @Test
    public void aStartMergesTheServersPlacesAndRegistersAgainOnlyTheRegisteredOnesItLost() throws Exception {
        // Lake House is registered on the server but never added to the manager, so it exists only
        // on the server.
        BSFavoriteLocationModel elsewhere = place("Lake House", 43.07, -89.40);
        elsewhere.initOnServer(new Answer());
        ForecastSdk.await(elsewhere::isRegisteredOnServer);
        BSFavoriteLocationModel office = saveOfficeWithAlertsAndCabinWithout();
        BSFavLocManager.getInstance().setLocationVisible(office);
        // Removing Office from the server makes it a registered place that the server has lost.
        subscriber().locations.remove(office.getUuid());

        // restart, setBaronInstance and startedScreen act out a new app start over the same saved
        // data.
        ForecastSdk.restart();
        SybeMexHelper.setBaronInstance(AppDriver.app());
        ForecastSdk.startedScreen();

        BSFavLocManager saved = BSFavLocManager.getInstance();
        // Three places: Office and Cabin from the saved list plus Lake House merged in from the
        // server.
        assertEquals(3, saved.getLocations().size());
        assertEquals(43.07, saved.getLocationForName("Lake House").getLatitude(), 1e-9);
        BSLocationModel again = saved.getLocationForName("Office");
        // Office is registered again along with its subscriptions, Cabin stays local, and the
        // visible place is the same object as the re-registered Office.
        assertTrue(again.isRegisteredOnServer());
        assertTrue(!subscriber().locations.get(again.getUuid()).subscriptions.isEmpty());
        assertTrue(!saved.getLocationForName("Cabin").isRegisteredOnServer());
        assertTrue(subscriber().locations.values().stream().noneMatch(l -> l.label.equals("Cabin")));
        assertSame(again, saved.getVisibleLocation());
    }

    @Test
    public void whenTheServiceLostTheDeviceOnlyThePlacesRegisteredForAlertsAreRegisteredAgain() throws Exception {
        BSFavoriteLocationModel office = saveOfficeWithAlertsAndCabinWithout();
        BSFavLocManager.getInstance().setLocationVisible(office);
        server.stop();
        // A new server on the same data starts without this device, as if the service had lost it.
        server = AppDriver.startForecastServer(ForecastSdk.data());

        // A new start: MFApp sets the SDK up and hands on the push token; the key is unknown now.
        ForecastSdk.restart();
        SybeMexHelper.setBaronInstance(AppDriver.app());
        // Setting the token registers the device afresh, and the poll waits until the subscriber
        // exists and holds Office before the screen starts.
        BaronForecast.getInstance().setDeviceToken("push-token-1");
        ForecastSdk.await(() -> !server.subscribers().isEmpty()
                && subscriber().locations.containsKey(BSFavLocManager.getInstance().getLocationForName("Office").getUuid()));
        ForecastSdk.startedScreen();

        BSFavLocManager saved = BSFavLocManager.getInstance();
        assertEquals(2, saved.getLocations().size());
        assertTrue(saved.getLocationForName("Office").isRegisteredOnServer());
        assertTrue(!saved.getLocationForName("Cabin").isRegisteredOnServer());
        // Only Office is on the new server; Cabin, never registered for alerts, is not sent.
        assertEquals(List.of("Office"), subscriber().locations.values().stream().map(l -> l.label).collect(Collectors.toList()));
        assertSame(saved.getLocationForName("Office"), saved.getVisibleLocation());
    }

    @Test
    public void aPlaceSearchByNameOrZipAnswersTheGazetteersPlaces() throws Exception {
        Answer byName = new Answer();
        ServerApi.getInstance().searchLocations("madison", byName);
        // Results come under geocode.data; the name search gives two places, while the zip search
        // below gives one.
        JSONArray places = byName.await().json.getJSONObject("geocode").getJSONArray("data");
        assertEquals(2, places.length());
        assertEquals("Madison, AL, US", places.getJSONObject(0).getString("full_name"));

        Answer byZip = new Answer();
        ServerApi.getInstance().searchLocations("80202", byZip);
        places = byZip.await().json.getJSONObject("geocode").getJSONArray("data");
        assertEquals(1, places.length());
        assertEquals("Denver", places.getJSONObject(0).getString("city"));
    }

    @Test
    public void aDevicePositionReachesTheDeviceManagerItsListenersAndTheServer() throws Exception {
        final List<Double> moves = new ArrayList<>();
        // The listener records each geocoded move's change distance, and a non-empty list shows
        // that the fix was processed.
        BSDeviceManager.getInstance().addDeviceChangeListener(new BSDeviceManagerListener() {
            @Override
            protected void currentLocationGeocoded(BSDeviceLocationModel location, double changeDistance) {
                moves.add(changeDistance);
            }
        });
        Shadows.shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted on the shadow application, and the result is then fed to
        // GPSManager with grant code 0, which is PackageManager.PERMISSION_GRANTED, before a GPS
        // fix is simulated.
        GPSManager.getInstance().onRequestPermissionsResult(1, new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        LocationManager manager = (LocationManager) AppDriver.app().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.73);
        fix.setLongitude(-86.59);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(fix);
        ForecastSdk.await(() -> !moves.isEmpty());

        BSDeviceLocationModel device = BSDeviceManager.getInstance().getValidDeviceLocation();
        assertNotNull(device);
        assertEquals(34.73, device.getLatitude(), 1e-9);
        ForecastSdk.await(device::isRegisteredOnServer);
        // The device's own place is labelled "mobile" on the server.
        assertEquals("mobile", subscriber().locations.get(device.getUuid()).label);
        // The device's place takes every alert type, so the alerts over Huntsville reach the inbox.
        Answer inbox = new Answer();
        ServerApi.getInstance().retrieveAlerts(inbox);
        assertEquals("mobile", inbox.await().json.getJSONArray("notices").getJSONObject(0).getString("label"));
    }

    @Test
    public void eachLocationsWeatherLoadsAndIsKept() throws Exception {
        // A separate weather API server serves the sample weather files; it is stopped partway
        // through so that later fetches fail.
        WeatherApiServer weather = AppDriver.startWeatherServer(new File("stubs/weather-data"));
        BSFavoriteLocationModel okc = place("Oklahoma City", 35.47, -97.52);
        BSFavLocManager.getInstance().addLocation(okc);
        Answer fetched = new Answer();
        BSFavLocManager.getInstance().fetchWeatherForLocations(fetched);
        // An Answer with a null error means the fetch succeeded.
        assertEquals(null, fetched.await().error);
        assertEquals("KOKC", okc.getCondition().station.stationId);
        assertTrue(okc.getHourlyForecasts().size() > 0 && okc.getDailyForecasts().size() > 0);
        assertNotNull(okc.getSunEvents());
        assertNotNull(okc.getMoonPhase());
        int days = okc.getDailyForecasts().size(), alerts = okc.getAlerts().size();
        assertTrue(alerts > 0);
        weather.stop();

        Answer kept = new Answer();
        // With the server stopped, a refresh that is not forced still succeeds from the kept data.
        okc.refreshWeatherData(Arrays.asList(BSWeatherLocationModel.BSWeatherType.values()), false, kept);
        assertEquals(null, kept.await().error);
        assertEquals("KOKC", okc.getCondition().station.stationId);
        Answer forced = new Answer();
        // A forced refresh of these three types has to fetch, so it answers with an error.
        okc.refreshWeatherData(Arrays.asList(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS,
                BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST, BSWeatherLocationModel.BSWeatherType.ALERTS), true, forced);
        assertNotNull(forced.await().error);
        // A failed forced refresh keeps what was loaded, and so does the next refresh within the cache window.
        assertEquals(days, okc.getDailyForecasts().size());
        assertEquals(alerts, okc.getAlerts().size());
        Answer after = new Answer();
        okc.refreshWeatherData(Arrays.asList(BSWeatherLocationModel.BSWeatherType.values()), false, after);
        assertEquals(null, after.await().error);
        assertEquals(days, okc.getDailyForecasts().size());
        assertEquals(alerts, okc.getAlerts().size());
    }
}
