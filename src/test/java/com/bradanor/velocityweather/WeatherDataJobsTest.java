/*
 * Runs each SDK request family against a local weather API server. @Before starts a fresh server
 * on the sample data and @After stops it. Most requests go through WeatherApi.result or
 * WeatherApi.error, which block on a latch until the callback fires and then return the response
 * or the Error. The UI-thread test instead pumps the main looper itself. The counts, codes and
 * values asserted here come from the sample data, so a change to that data means changing these
 * numbers too.
 */
package com.bradanor.velocityweather;

import static com.bradanor.velocityweather.WeatherApi.error;
import static com.bradanor.velocityweather.WeatherApi.result;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.AuthAPIClient;
import com.bradanor.velocityweather.Core.Client.APIClient;
import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Core.Client.Operations.TextProductOperation;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecastArray;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZoneArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.PointDataRequest;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.Requests.TileProductRequest;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.weatherapi.WeatherApiServer;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/** Each job of the weather-data SDK core, through its own calls, against the stand-in on stubs/weather-data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherDataJobsTest {

    /**
     * The north-west and south-east corners of a one-degree box over central Oklahoma. The alert,
     * lightning and storm-report tests use it as their bounding box.
     */
    private static final LatLng OKLAHOMA_NW = new LatLng(36.0, -98.0), OKLAHOMA_SE = new LatLng(35.0, -97.0);
    private static final LatLng NORMAN = new LatLng(35.22, -97.44);

    private WeatherApiServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherApi.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Used where the server's order isn't asserted. Duplicates collapse, so two equal items would
     * make a one-element set and fail against a two-element one.
     */
    private static <T> Set<T> setOf(T... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    @Test
    public void signedRequestsAreAnsweredAndAWrongSecretIsRefused() throws Exception {
        // With no parameters the query is empty, so "?" is followed straight by "&sig=". The key
        // sits in the path after "/v1/".
        String url = SDKConfiguration.getAPIClient().signURL(SDKConfiguration.getAPIHosts().get(0), "reports/buoy/all", new APIParameters());
        assertTrue(url, url.contains("/v1/test-key/reports/buoy/all?&sig="));
        // Five is the number of buoys in the sample data.
        assertEquals(5, WeatherApi.<BuoyArray>result(VelocityWeatherAPI.observation().getBuoys()::executeAsync).size());

        TextProductRequest<BuoyArray> forged = VelocityWeatherAPI.observation().getBuoys();
        // This client has the right key but a wrong secret. Its signature won't match, so the
        // request must end in onError; error() fails if a result comes back.
        APIClient wrong = new APIClient(new Credential());
        wrong.setKeyAndSecret(WeatherApi.KEY, "not-the-secret");
        forged.setAPIClient(wrong);
        error(forged::executeAsync);
    }

    /**
     * Adapts the two-value auth callback to APICallback<String> by joining key and secret with
     * ":". That lets result and error wait on it like any other request.
     */
    private static Consumer<APICallback<String>> trade(String openSecret) {
        return cb -> new AuthAPIClient().requestAuth("app-key", openSecret, new AuthAPIClient.Callback() {
            public void onResponse(String key, String secret) { cb.onResponse(key + ":" + secret); }
            public void onError(Error error) { cb.onError(error); }
        });
    }

    @Test
    public void anAppKeyIsTradedForTheKeyAndSecretAtTheAuthHostSetting() throws Exception {
        // requestAuth goes to the auth host setting, so it is pointed at the local server first.
        SDKConfiguration.setAuthHost(SDKConfiguration.getAPIHosts().get(0));
        assertEquals(WeatherApi.KEY + ":" + WeatherApi.SECRET, result(trade(WeatherApi.SECRET)));
        assertEquals("Invalid key and secret", error(trade("not-the-secret")).getMessage());
    }

    @Test
    public void uiThreadCallbacksArePostedToTheMainLooper() throws Exception {
        // A one-slot array, because the anonymous callback can't assign a local variable.
        Thread[] ranOn = new Thread[1];
        VelocityWeatherAPI.observation().getBuoy("42001").executeAsync(new UIThreadAPICallback<Buoy>() {
            @Override
            public void onResponse(Buoy buoy) {
                ranOn[0] = Thread.currentThread();
            }

            @Override
            public void onError(Error error) {
            }
        });
        // Posts to the main looper run only when the looper is idled. This loop waits up to about
        // ten seconds.
        for (int i = 0; i < 200 && ranOn[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // onError records nothing, so an error response leaves null here and fails this check.
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void rawGetPostAndPagedReportsAreMerged() throws Exception {
        // Fetches a raw JSON URL on the legend host, bypassing the typed legend parser.
        JSONObject legend = result(cb -> VelocityWeatherAPI.miscellaneous().performRequestURL(SDKConfiguration.getLegendHost() + "RADT/CBR/legend.json", cb));
        assertEquals(2, legend.getJSONArray("palettes").getJSONObject(0).getJSONArray("entries").length());

        String base = SDKConfiguration.getAPIHosts().get(0);
        JSONObject payload = new JSONObject().put("open_shared_key_secret", WeatherApi.SECRET);
        // Posting the open secret to app-key/sharedkey returns the matching key.
        JSONObject keys = result(cb -> new JSONObjectOperation().postJsonRequestAsync(base + "app-key/sharedkey", payload, cb));
        assertEquals(WeatherApi.KEY, keys.getString("key"));

        // six strikes, four a page: the second page is fetched and merged
        String lightning = base + "reports/lightning/region?n_lat=90&s_lat=-90&w_lon=-180&e_lon=180";
        JSONObject merged = result(cb -> new TextProductOperation().executeAsync(lightning, cb));
        assertEquals(6, merged.getJSONObject("lightning").getJSONArray("data").length());
    }

    /**
     * Writes a data folder that holds only a 100-strike lightning file, with strike i having
     * intensity i. The array position of each intensity then shows whether pages kept their order.
     * The server restarts on this folder.
     */
    @Test
    public void everyPageOfALongReportIsMergedInPageOrder() throws Exception {
        File data = Files.createTempDirectory("weather-data").toFile();
        StringBuilder strikes = new StringBuilder("[");
        // The comma is added before every strike except the first, which keeps the JSON array
        // valid.
        for (int i = 1; i <= 100; i++) strikes.append(i > 1 ? "," : "").append("{\"coordinates\":[-97.5,35.4],\"age_minutes\":1,\"intensity\":").append(i).append('}');
        Files.write(new File(data, "lightning.json").toPath(), strikes.append(']').toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = WeatherApi.start(data);

        // 25 pages, fetched at once, each kept at its number
        LightningStrikeArray all = result(VelocityWeatherAPI.observation().getLightningStrikes()::executeAsync);
        assertEquals(100, all.size());
        // At four strikes a page, 100 strikes make 25 pages. Index i must hold intensity i + 1, so
        // the merge follows page number, not the order in which responses arrive.
        for (int i = 0; i < 100; i++) assertEquals(i + 1, all.get(i).intensity);
    }

    @Test
    public void geocoding() throws Exception {
        // The prefix "new" matches two cities. Only their set is checked.
        PlacemarkArray named = result(VelocityWeatherAPI.geocode().getGeocodeByCityName("new")::executeAsync);
        assertEquals(setOf("New York", "Newcastle"), setOf(named.get(0).city, named.get(1).city));
        // The city name contains a space, and the state comes back with a short name.
        PlacemarkArray spaced = result(VelocityWeatherAPI.geocode().getCities("Oklahoma City", "US")::executeAsync);
        assertEquals("OK", spaced.get(0).state.getShortName());
        assertEquals("Boston", WeatherApi.<PlacemarkArray>result(VelocityWeatherAPI.geocode().getGeocodeByZip(2108)::executeAsync).get(0).city); // 02108
        // An IP lookup of the test machine resolves to Oklahoma City in the sample data.
        assertEquals("Oklahoma City", WeatherApi.<PlacemarkArray>result(VelocityWeatherAPI.geocode().getGeocodeByIpAddress()::executeAsync).get(0).city);
        assertEquals("Norman", WeatherApi.<PlacemarkArray>result(VelocityWeatherAPI.geocode().getCities(new LatLng(35.2, -97.4))::executeAsync).get(0).city);
        // A polygon made of the four corners of the 35–36 latitude, −98 to −97 longitude square.
        // Two cities fall inside it.
        PlacemarkArray inside = result(VelocityWeatherAPI.geocode().getCities(Arrays.asList(new LatLng(35, -98), new LatLng(35, -97),
                new LatLng(36, -97), new LatLng(36, -98)))::executeAsync);
        assertEquals(2, inside.size());

        UTCOffset july = result(VelocityWeatherAPI.geocode().getUTCOffset(NORMAN, new Date(1782907200000L))::executeAsync); // 2026-07-01
        // Norman in July is five hours behind UTC, with daylight saving in effect.
        assertEquals("-05:00", july.utcOffset);
        assertTrue(july.isDst);
    }

    @Test
    public void marineZonesAndForecasts() throws Exception {
        // All US marine zones in the sample data number three. Filtering by "OKX" gives an entry
        // whose zones list holds two zone ids.
        assertEquals(3, WeatherApi.<MarineZoneArray>result(VelocityWeatherAPI.marineZone().getUSMarineZones()::executeAsync).size());
        assertEquals(Arrays.asList("ANZ330", "ANZ335"),
                WeatherApi.<MarineZoneArray>result(VelocityWeatherAPI.marineZone().getUSMarineZones("OKX")::executeAsync).get(0).zones);
        // Exactly one forecast covers this point, and it is for zone ANZ335.
        MarineForecastArray atPoint = result(VelocityWeatherAPI.marineZone().getUSMarineForecasts(new LatLng(40.6, -73.2))::executeAsync);
        assertEquals(1, atPoint.size());
        assertEquals("ANZ335", atPoint.get(0).zoneId);
    }

    @Test
    public void legendsRadarSitesAndSensors() throws Exception {
        // The legend comes back with a product code that differs from the code requested, and its
        // first palette holds three colours.
        Legend legend = result(cb -> VelocityWeatherAPI.miscellaneous().requestLegend("WER-USx5COMP-N0Z", "Standard", cb));
        assertEquals("WER-USx5COMP-N", legend.productCode);
        assertArrayEquals(new int[] {0xFF00FF00, 0xFFFFFF00, 0x80FF0000}, legend.palettes.get(0).getColors());
        // getNexradRadars and getSensors return lists directly, without a callback.
        assertEquals(-97.2778, VelocityWeatherAPI.miscellaneous().getNexradRadars().get(0).coordinate.longitude, 1e-9);
        assertEquals(35.3931, VelocityWeatherAPI.miscellaneous().getSensors().get(0).coordinate.latitude, 1e-9);
    }

    @Test
    public void alertPolygonsInABoxAndAlertsAtAPoint() throws Exception {
        // The box holds two polygons, one tornado-coded and one severe-coded, in no fixed order.
        // The next line picks whichever one is TO.W to check its stroke colour.
        AlertPolygonArray polygons = result(VelocityWeatherAPI.nwsAlerts().getPolyAlerts(OKLAHOMA_NW, OKLAHOMA_SE)::executeAsync);
        assertEquals(setOf("TO.W", "SV.W"), setOf(polygons.get(0).code, polygons.get(1).code));
        assertEquals(0xFFFF0000, polygons.get(polygons.get(0).code.equals("TO.W") ? 0 : 1).strokeColor);
        // With no box, all four polygons come back.
        assertEquals(4, WeatherApi.<AlertPolygonArray>result(VelocityWeatherAPI.nwsAlerts().getPolyAlerts()::executeAsync).size());
        // Two alerts cover Norman. Passing a code narrows them to that code.
        AlertArray atNorman = result(VelocityWeatherAPI.nwsAlerts().getAlerts(NORMAN)::executeAsync);
        assertEquals(2, atNorman.size());
        assertEquals("SV.W", WeatherApi.<AlertArray>result(VelocityWeatherAPI.nwsAlerts().getAlerts("SV.W", NORMAN)::executeAsync).get(0).code);
    }

    @Test
    public void observations() throws Exception {
        // The corners are given north-west first, then south-east. Three buoys fall in this Gulf
        // box.
        BuoyArray gulf = result(VelocityWeatherAPI.observation().getBuoys(new LatLng(30, -100), new LatLng(20, -85))::executeAsync);
        assertEquals(3, gulf.size());
        Buoy buoy = result(VelocityWeatherAPI.observation().getBuoy("46026")::executeAsync);
        assertEquals(2.6, buoy.waveHeight.getSourceValue(), 0);
        // An unknown buoy id ends in onError.
        error(VelocityWeatherAPI.observation().getBuoy("NO-SUCH")::executeAsync);
        // This box's ships request ends in onError.
        error(VelocityWeatherAPI.observation().getShips(new LatLng(10, 10), new LatLng(9, 11))::executeAsync);

        LightningStrikeArray strikes = result(VelocityWeatherAPI.observation().getLightningStrikes()::executeAsync);
        assertEquals(6, strikes.size());
        // The start time is five minutes ago and the end is null. Of the six strikes, two are in
        // the box and that recent.
        LightningStrikeArray recent = result(VelocityWeatherAPI.observation().getLightningStrikes(OKLAHOMA_NW, OKLAHOMA_SE,
                new Date(System.currentTimeMillis() - 5 * 60000), null)::executeAsync);
        assertEquals(2, recent.size());

        // Two ships lie within the 150 radius of this point. getShip returns the single ship
        // nearest the point given.
        ShipArray near = result(VelocityWeatherAPI.observation().getShips(new LatLng(27, -90.5), 150f)::executeAsync);
        assertEquals(2, near.size());
        assertEquals(-88.0, WeatherApi.<com.bradanor.velocityweather.Core.Models.Observation.Ship>result(
                VelocityWeatherAPI.observation().getShip(new LatLng(28.4, -88.1))::executeAsync).coordinate.longitude, 0);

        // The nearest station to this point is KOKC, and the lookup by id for KORD reports IFR.
        Condition metar = result(VelocityWeatherAPI.observation().getMETAR(new LatLng(35.4, -97.5))::executeAsync);
        assertEquals("KOKC", metar.station.stationId);
        assertEquals(Condition.IFR, WeatherApi.<Condition>result(VelocityWeatherAPI.observation().getMETAR("KORD")::executeAsync).flightCategory);
        // Tulsa's observation is ten hours old: too old for a 90-minute max age
        assertEquals("KOKC", WeatherApi.<Condition>result(VelocityWeatherAPI.observation().getMETAR(new LatLng(36.2, -95.9), 90)::executeAsync).station.stationId);
        // The nearest CWOP station to Norman is C1234, and two stations fall within the 40 radius.
        // The result is cast to a raw List because only its size is checked.
        assertEquals("C1234", WeatherApi.<Condition>result(VelocityWeatherAPI.observation().getCWOP(NORMAN)::executeAsync).station.stationId);
        assertEquals(2, ((java.util.List) result(VelocityWeatherAPI.observation().getCWOP(new LatLng(35.4, -97.45), 40f)::executeAsync)).size());

        // Three storm reports fall in the Oklahoma box. Three quake ids lie within 100 of the
        // point, in no fixed order.
        LocalStormReportArray oklahoma = result(VelocityWeatherAPI.observation().getLocalStormReports(OKLAHOMA_NW, OKLAHOMA_SE)::executeAsync);
        assertEquals(3, oklahoma.size());
        EarthquakeArray within = result(VelocityWeatherAPI.observation().getEarthquakes(new LatLng(35.5, -97.5), 100f)::executeAsync);
        assertEquals(setOf("us1001", "us1006", "us1002"), setOf(within.get(0).identifier, within.get(1).identifier, within.get(2).identifier));
        // The overload taking 60 also yields three earthquakes.
        assertEquals(3, WeatherApi.<EarthquakeArray>result(VelocityWeatherAPI.observation().getEarthquakes(60)::executeAsync).size());
    }

    @Test
    public void tilesInstancesAndPointData() throws Exception {
        // A synchronous tile fetch returns raw bytes. 0x89 is the first byte of the PNG signature.
        byte[] tile = new TileProductRequest("RADT", "CBR", 1, 0, 1, "2026-12-17T18:00:00Z").executeSync();
        assertNotNull(tile);
        assertEquals((byte) 0x89, tile[0]);

        // The three newest instances come back newest first. The 0, 20 form returns all four.
        ProductInstanceArray newest = result(new ProductInstancesRequest("RADT", "central", 3)::executeAsync);
        assertEquals(3, newest.size());
        assertTrue(newest.get(0).date.after(newest.get(1).date));
        assertEquals(4, WeatherApi.<ProductInstanceArray>result(new ProductInstancesRequest("RADT", "central", 0, 20)::executeAsync).size());

        // A point query at Norman describes the value there. A point outside the data still
        // answers through onResponse, with "No data".
        PointQuery value = result(new PointDataRequest("RADT", "CBR", "2026-12-17T18:00:00Z", null, NORMAN)::executeAsync);
        assertEquals("Reflectivity 42 dBZ", value.getDescription());
        assertEquals("No data", WeatherApi.<PointQuery>result(VelocityWeatherAPI.pointQuery().getPointQuery("RADT", "CBR", "t", null, new LatLng(0, 0))::executeAsync).getDescription());
    }

    @Test
    public void anEmptyForecastTimeAsksForTheTimeCodesTileAndFrameWithoutValidTime() throws Exception {
        String time = "2026-12-17T18:00:00Z";
        // The extra empty argument is the forecast time. With it, the tile path carries only
        // product, layer and time, and no query parameters.
        TileProductRequest tile = new TileProductRequest("RADT", "CBR", 1, 0, 1, time, "");
        assertEquals("tms/1.0.0/RADT+CBR+" + time + "/1/0/1.png", tile.path);
        assertEquals("", tile.getParameters().toString());
        byte[] png = tile.executeSync();
        assertNotNull(png);
        assertEquals((byte) 0x89, png[0]);

        // The same empty forecast time leaves valid_time out of the WMS parameters.
        WMSProductRequest frame = new WMSProductRequest("RADT", "CBR", time, "", new LatLng(35, -98), new LatLng(36, -97), 64, 64);
        assertEquals("wms/RADT+CBR+" + time, frame.path);
        assertFalse(frame.getParameters().toString(), frame.getParameters().toString().contains("valid_time"));
    }

    @Test
    public void pointForecastsAndAstronomy() throws Exception {
        Date now = new Date();
        // Three hourly forecasts come back, and the first has a source temperature of 30.
        HourlyForecastArray hours = result(VelocityWeatherAPI.pointForecast().getPointForecastHourly(new LatLng(41.9, -87.6), now, 3)::executeAsync);
        assertEquals(3, hours.size());
        assertEquals(30, hours.get(0).temperature.getSourceValue(), 0);
        // The metric locale tag makes units "C". A 63 °F maximum becomes (63 − 32) × 5 / 9 ≈ 17.22
        // °C.
        DailyForecastArray days = result(VelocityWeatherAPI.pointForecast().getPointForecastBasic(NORMAN, now, 2, "en-US-u-ms-metric")::executeAsync);
        assertEquals("C", days.get(1).temperatureMax.getUnits());
        assertEquals((63 - 32) * 5 / 9.0, days.get(1).temperatureMax.getSourceValue(), 1e-9);
        // Without a count, this overload returns a single DailyForecast.
        assertEquals("Sunny", WeatherApi.<com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast>result(
                VelocityWeatherAPI.pointForecast().getPointForecastBasic(NORMAN, now)::executeAsync).description);

        SunEvents sun = result(VelocityWeatherAPI.astronomy().getSunEvents(now, NORMAN)::executeAsync);
        assertEquals("Regular", sun.type);
        // Events must come in the order dawn, sunrise, noon, sunset.
        assertTrue(sun.dawnTime.before(sun.riseTime) && sun.riseTime.before(sun.noonTime) && sun.noonTime.before(sun.setTime));
        // Asked at 20:00 UTC, Norman's sunrise and sunset of that day (about 13:30 and 23:20 UTC).
        Date evening = new Date(1797537600000L); // 2026-12-17T20:00:00Z
        SunEvents asked = result(VelocityWeatherAPI.astronomy().getSunEvents(evening, NORMAN)::executeAsync);
        assertTrue(asked.riseTime.before(evening) && asked.setTime.after(evening));
        // At 78.2° N the day is typed "Polar night".
        SunEvents arctic = result(VelocityWeatherAPI.astronomy().getSunEvents(new Date(1797508800000L), new LatLng(78.2, 15.6))::executeAsync);
        assertEquals("Polar night", arctic.type);
        MoonPhase moon = result(VelocityWeatherAPI.astronomy().getMoonPhase(now)::executeAsync);
        // newMoon is the next new moon, so it lies after the time asked.
        assertTrue(moon.newMoon.after(now));
    }
}
