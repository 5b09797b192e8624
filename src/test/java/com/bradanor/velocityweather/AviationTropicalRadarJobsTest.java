/*
 * Robolectric tests that drive the weather API's aviation, tropical, storm-vector, shear,
 * astronomy and tile calls against a WeatherApiServer. The server is started before each test and
 * stopped after it. Each call's executeAsync is passed as a method reference to WeatherApi.result,
 * which hands back the parsed response, or to WeatherApi.error for calls expected to fail. The
 * assertions then check counts, fields and the order of the models. Fixed coordinates and a fixed
 * instant keep the queries repeatable, and the last test also fetches map tiles with executeSync.
 */
package com.bradanor.velocityweather;

import static com.bradanor.velocityweather.WeatherApi.error;
import static com.bradanor.velocityweather.WeatherApi.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradanor.velocityweather.Core.Methods.APIAviation;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEvent;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEventArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMetArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AircraftReportsArray;
import com.bradanor.velocityweather.Core.Models.Aviation.Airport;
import com.bradanor.velocityweather.Core.Models.Aviation.AirportsArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastsZone;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMStation;
import com.bradanor.velocityweather.Core.Models.Aviation.TAF;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMArray;
import com.bradanor.velocityweather.Core.Models.Aviation.TFRArray;
import com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruptionArray;
import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesArray;
import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Requests.MapProductRequest;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.weatherapi.WeatherApiServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/** The aviation, tropical, storm-vector, shear-marker, moon-event and map-style calls against the stand-in on stubs/weather-data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AviationTropicalRadarJobsTest {

    /**
     * OKC is the centre for radius queries. The two corners, north-west 37,-98 and south-east
     * 34,-95, make the box for the bounding-box queries.
     */
    private static final LatLng OKC = new LatLng(35.4, -97.6);
    private static final LatLng OKLAHOMA_NW = new LatLng(37.0, -98.0), OKLAHOMA_SE = new LatLng(34.0, -95.0);

    /**
     * Epoch milliseconds, fixed so that the moon-event query asks about the same moment whatever
     * day the test runs.
     */
    private static final long NOON_17_DECEMBER_2026 = 1797508800000L;

    private WeatherApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for every test, so no test depends on requests made by another.
        server = WeatherApi.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Applies name to each item in list order, so a whole list can be checked with one
     * assertEquals against List.of. The function takes Object because APIList<?> yields Object, so
     * callers cast inside the lambda.
     */
    private static List<String> names(APIList<?> list, Function<Object, String> name) {
        List<String> names = new ArrayList<>();
        for (Object item : list) names.add(name.apply(item));
        return names;
    }

    @Test
    public void aviationReports() throws Exception {
        APIAviation aviation = new APIAviation();
        // The explicit type argument gives result its return type where the value is used at once,
        // as with .city or .size(). Calls whose result is assigned to a typed variable or cast
        // leave it out.
        assertEquals("Tulsa", WeatherApi.<Airport>result(aviation.getAirportStation("KTUL")::executeAsync).city);
        error(aviation.getAirportStation("KXXX")::executeAsync);
        // The box, radius and unfiltered queries must give three different counts, 2, 1 and 4,
        // which shows that each filter narrows the full list.
        assertEquals(2, WeatherApi.<AirportsArray>result(aviation.getAirports(OKLAHOMA_NW, OKLAHOMA_SE)::executeAsync).size());
        assertEquals(1, WeatherApi.<AirportsArray>result(aviation.getAirports(OKC, 50)::executeAsync).size());
        assertEquals(4, WeatherApi.<AirportsArray>result(aviation.getAirports()::executeAsync).size());
        // five reports, four a page: the pages are merged
        AircraftReportsArray reports = result(aviation.getAircraftReports()::executeAsync);
        assertEquals(5, reports.size());
        assertEquals(2, WeatherApi.<AircraftReportsArray>result(aviation.getAircraftReports(OKLAHOMA_NW, OKLAHOMA_SE)::executeAsync).size());
        // A delta of 0 in these double comparisons requires the exact source value; here that is
        // 8000 for the first report within 30 of OKC.
        assertEquals(8000, WeatherApi.<AircraftReportsArray>result(aviation.getAircraftReports(OKC, 30f)::executeAsync).get(0).altitude.getSourceValue(), 0);
        assertEquals(3, ((APIList) result(aviation.getAreaForecastsZones()::executeAsync)).size());
        // Only a fragment of the forecast text is checked, so that fragment must come through
        // parsing unchanged.
        assertTrue(((AreaForecastsZone) result(aviation.getAreaForecast("CHIC")::executeAsync)).text.contains("-SN"));

        // at Oklahoma City now: the convective SIGMET and the turbulence AIRMET, not the expired IFR one
        AirSigMetArray domestic = result(aviation.getAirSigMetDomesticReports(OKC, new Date())::executeAsync);
        assertEquals(2, domestic.size());
        assertEquals(4, domestic.get(0).hazardType);
        assertEquals(2, WeatherApi.<AirSigMetArray>result(aviation.getAirSigMetInternationalReports()::executeAsync).size());
        // The raw TAF string is compared whole, so parsing must keep it character for character.
        assertEquals("TAF KDFW 171720Z 1718/1824 18012KT P6SM SCT250",
                ((TAF) result(aviation.getTAF("KDFW")::executeAsync)).rawText);
        assertEquals(3, ((APIList) result(aviation.getTAFs(OKC, 500f)::executeAsync)).size());
        // For TFRs active now near OKC, exactly one comes back, and its identifier is checked.
        TFRArray tfrs = result(aviation.getTFRs(OKC, new Date())::executeAsync);
        assertEquals("4/1234", tfrs.get(0).identifier);
        assertEquals(1, tfrs.size());
        assertEquals(2, ((APIList) result(aviation.getSIGWXs()::executeAsync)).size());
        assertEquals(2, ((NOTAMStation) result(aviation.getNOTAMStation("KOKC")::executeAsync)).notams.size());
        assertEquals(2, WeatherApi.<NOTAMArray>result(aviation.getNOTAMs(OKLAHOMA_NW, OKLAHOMA_SE)::executeAsync).size());
        assertEquals("KORD", WeatherApi.<NOTAMArray>result(aviation.getNOTAMs(new LatLng(42, -88), 100)::executeAsync).get(0).identifier);
        // Eruptions since two hours ago: 7,200,000 ms is 2 × 60 × 60 × 1000.
        VolcanicEruptionArray ash = result(aviation.getVolcanicEruptions(new LatLng(19.0, -155.8), new Date(System.currentTimeMillis() - 7200000))::executeAsync);
        assertEquals("Kilauea", ash.get(0).name);
        WindsAndTemperaturesArray winds = result(aviation.getWindsAndTemperaturesAlofts()::executeAsync);
        // The first level of the first station is the lowest, 3000, matching the lowest-first
        // order that the parser rule test checks.
        assertEquals(3000, winds.get(0).levels.get(0).altitude.getSourceValue(), 0);
    }

    @Test
    public void tropicalReportsAndCyclonesMergedByName() throws Exception {
        HurricaneHunterArray hunters = result(VelocityWeatherAPI.tropical().getUSHurricaneHunters(60)::executeAsync);
        assertEquals(2, hunters.size());
        // the newest observation is the airplane, whatever the order the report gives
        HurricaneHunterPoint airplane = hunters.get(0).points.get(2);
        assertEquals(HurricaneHunterPoint.Type.AIRPLANE, airplane.type);
        assertEquals(-74.5, airplane.coordinate.longitude, 0);
        assertEquals(24.5, airplane.coordinate.latitude, 0);
        // The call for all hunters gives three, one more than the US-only call above.
        assertEquals(3, WeatherApi.<HurricaneHunterArray>result(VelocityWeatherAPI.tropical().getHurricaneHunters(60)::executeAsync).size());
        SpaghettiPlotArray plots = result(VelocityWeatherAPI.tropical().getSpaghettiPlots(120)::executeAsync);
        assertEquals(3, plots.get(0).models.size());
        assertEquals(28.5, plots.get(0).bounds.northeast.latitude, 0);
        // Delta's history is older than a day
        assertEquals(3, ((APIList) result(VelocityWeatherAPI.tropical().getTropicalHistories(1440)::executeAsync)).size());
        assertEquals(2, ((APIList) result(VelocityWeatherAPI.tropical().getUSTropicalCones(1440)::executeAsync)).size());

        TropicalCycloneArray us = result(VelocityWeatherAPI.tropical().getUSTropicalCyclones(1440)::executeAsync);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), names(us, c -> ((TropicalCyclone) c).name));
        TropicalCyclone alpha = us.get(0);
        assertEquals(2, alpha.historyPoints.size());
        assertEquals(3, alpha.conePoints.size());
        assertEquals("H2", alpha.conePoints.get(2).classificationValue);
        assertEquals("Hurricane 2", alpha.conePoints.get(2).classificationText);
        assertEquals("NW", alpha.getWindDirectionDescription());
        assertEquals(-78.5, alpha.bounds.southwest.longitude, 0);
        // Bravo has no history points and Charlie has no cone points, yet both stay in the list,
        // so a cyclone is kept when either of its parts is empty.
        assertTrue(us.get(1).historyPoints.isEmpty());
        assertTrue(us.get(2).conePoints.isEmpty());
        // The unrestricted call gives four cyclones, one more than the US call.
        assertEquals(4, ((APIList) result(VelocityWeatherAPI.tropical().getTropicalCyclones(1440)::executeAsync)).size());
        // The same US call with a window of 5 instead of 1440 is expected to fail.
        error(VelocityWeatherAPI.tropical().getUSTropicalCyclones(5)::executeAsync);
    }

    @Test
    public void stormVectorsPerInstanceWithTheirFans() throws Exception {
        StormVectorArray baron = result(VelocityWeatherAPI.stormVectors().getBaronStormVectors()::executeAsync);
        assertEquals(3, baron.size());
        // With a radar id, only that instance's vectors come back, two of the three, and each
        // identifier starts with that id.
        StormVectorArray tlx = result(VelocityWeatherAPI.stormVectors().getBaronStormVectors("KTLX")::executeAsync);
        assertEquals(List.of("KTLXA1B2", "KTLXC3D4"), names(tlx, v -> ((StormVector) v).identifier));
        assertEquals("Tornado \"C3\" NE-34", tlx.get(1).getTitle());
        assertEquals(2, WeatherApi.<StormVectorArray>result(VelocityWeatherAPI.stormVectors().getNWSStormVectors()::executeAsync).size());
        assertEquals("TVS", WeatherApi.<StormVectorArray>result(VelocityWeatherAPI.stormVectors().getNWSStormVectors("KTLX")::executeAsync).get(0).type);
        // An unknown radar id is expected to fail rather than give an empty list.
        error(VelocityWeatherAPI.stormVectors().getNWSStormVectors("KXYZ")::executeAsync);

        // the fan's bounds are those of its points
        StormVector.Fan fan = tlx.get(0).fan;
        // The expected bounds are rebuilt from the fan's own polygon points with
        // LatLngBounds.builder and compared within 0.01 degrees.
        LatLngBounds.Builder points = LatLngBounds.builder();
        for (LatLng point : fan.polygonPoints) points.include(point);
        LatLngBounds expected = points.build();
        assertEquals(expected.southwest.latitude, fan.bounds.southwest.latitude, 0.01);
        assertEquals(expected.northeast.latitude, fan.bounds.northeast.latitude, 0.01);
        assertEquals(expected.northeast.longitude, fan.bounds.northeast.longitude, 0.01);
    }

    @Test
    public void shearMarkersMoonEventsAndMapStyleTiles() throws Exception {
        ShearMarkerArray shears = result(VelocityWeatherAPI.shearMarkers().getShearMarkers()::executeAsync);
        assertEquals(3, shears.size());
        assertEquals(2.5, shears.get(0).width.getSourceValue(), 0);

        MoonEventArray events = result(VelocityWeatherAPI.astronomy().getMoonEvents(new Date(NOON_17_DECEMBER_2026), new LatLng(35.2, -97.4))::executeAsync);
        assertEquals(List.of("Rise", "Transit", "Set"), names(events, e -> ((MoonEvent) e).type));

        // Points the maps host at the first configured API host before any tile is requested.
        SDKConfiguration.setMapsHost(SDKConfiguration.getAPIHosts().get(0));
        // executeSync returns the tile's raw bytes; only the first byte is checked.
        byte[] tile = new MapProductRequest("terrain", 1, 1, 0).executeSync();
        assertEquals((byte) 0x89, tile[0]);
        // For the tile request with 5 as its second argument, executeSync returns null instead of
        // throwing.
        assertEquals(null, new MapProductRequest("terrain", 5, 1, 0).executeSync());
    }
}
