/*
 * Checks rules that need no server: URL signing, host rotation, parameter encoding, unit
 * conversion, JSON page merging and lookup, parsers skipping incomplete items, and picking the
 * nearest product instance. SDKConfiguration.measurementSystem is static. The unit test switches
 * it to Metric, so @After sets it back to Imperial before the next test runs.
 */
package com.bradanor.velocityweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.APIClient;
import com.bradanor.velocityweather.Core.Client.Credential;
import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.MoonPhaseParser;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.PolyAlertParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.BuoyParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.ConditionParser;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.JsonHelper;
import com.bradanor.velocityweather.Utilities.ProductInstanceHelper;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The rules the weather-data jobs rest on: signing, parameters, units, page merging, parsers on missing keys. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherDataRulesTest {

    @After
    public void imperialAgain() {
        SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
    }

    @Test
    public void urlsAreSignedWithTheKeyAndATenMinuteTimestamp() throws Exception {
        APIClient client = new APIClient(new Credential());
        // With no key set, the URL is host, path, the parameters and a trailing "&", with no key,
        // signature or timestamp.
        assertEquals("h/p?a=1&", client.signURL("h", "p", new APIParameters("a", "1")));

        client.setKeyAndSecret("k", "s");
        // Once a key is set, it is inserted between host and path.
        String url = client.signURL("h/", "p", new APIParameters("a", "1"));
        Matcher parts = Pattern.compile("h/k/p\\?a=1&sig=([A-Za-z0-9_=-]+)&ts=(\\d+)").matcher(url);
        assertTrue(url, parts.matches());
        long ts = Long.parseLong(parts.group(2));
        // The timestamp is a multiple of 600 and within 300 s of now, so it is rounded to the
        // nearest ten minutes. At 1000 s it would be 1200, not 600.
        assertEquals(0, ts % 600);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - ts) <= 300);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("s".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // The signature is HMAC-SHA1 over "key:timestamp", keyed by the secret, in Base64 with '/'
        // turned to '_' and '+' to '-'.
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(("k:" + ts).getBytes(StandardCharsets.UTF_8)))
                .replace('/', '_').replace('+', '-');
        assertEquals(expected, parts.group(1));
    }

    @Test
    public void apiHostsAreHandedOutInTurn() {
        SDKConfiguration.setAPIHosts(Arrays.asList("a/", "b/"));
        // With hosts a/ and b/, the first call returns b/, then a/. A single host replaces the
        // list.
        assertEquals("b/", SDKConfiguration.getAPIHostController().get());
        assertEquals("a/", SDKConfiguration.getAPIHostController().get());
        SDKConfiguration.setAPIHost("c/");
        assertEquals("c/", SDKConfiguration.getAPIHostController().get());
    }

    @Test
    public void parametersKeepTheirOrderAndAreEncodedOnce() {
        APIParameters box = new APIParameters(new LatLng(36.5, -98), new LatLng(35, -97.25));
        // Corners map NW to n_lat and w_lon and SE to s_lat and e_lon, in that order, and doubles
        // keep ".0".
        assertEquals("n_lat=36.5&s_lat=35.0&w_lon=-98.0&e_lon=-97.25", box.toString());
        APIParameters text = new APIParameters("name", "Oklahoma City");
        text.put("shape", "1.0,2.0|3.0,4.0");
        text.put("limit", 5);
        // A space becomes '+', ',' becomes %2C and '|' becomes %7C. '%' is never re-encoded, and
        // the integer is written as is.
        assertEquals("name=Oklahoma+City&shape=1.0%2C2.0%7C3.0%2C4.0&limit=5", text.toString());
    }

    @Test
    public void dataValuesConvertToTheChosenSystem() {
        DataValue celsius = DataValue.build(20, "C");
        // The first unit is used under Metric and the second under Imperial. Imperial is the
        // default, so 20 °C reads 68 °F.
        assertEquals(68, celsius.getValue(Units.Celsius, Units.Fahrenheit), 1e-9);
        assertEquals("68 °F", celsius.getDescription(Units.Celsius, Units.Fahrenheit));
        assertEquals(44.7387, DataValue.build(20, "m/s").getValue(Units.KilometerPerHour, Units.MilePerHour), 1e-4);
        SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;
        // Under Metric, 20 m/s × 3.6 = 72 km/h, and 30 inHg ≈ 1015.92 mb.
        assertEquals(72, DataValue.build(20, "m/s").getValue(Units.KilometerPerHour, Units.MilePerHour), 1e-9);
        assertEquals(-40, DataValue.build(-40, "F").getValue(Units.Celsius, Units.Fahrenheit), 1e-9);
        assertEquals(1015.92, DataValue.build(30, "inHg").getValue(Units.Millibar, Units.InchOfMercury), 1e-2);

        // A percent value passes through unchanged whatever unit pair is given.
        assertEquals(55, DataValue.build(55, "percent").getValue(Units.Celsius, Units.Fahrenheit), 0);
        assertEquals("20 mph", DataValue.build(20, "mph").getDescription());
        // NaN yields no DataValue at all.
        assertNull(DataValue.build(Double.NaN, "C"));
        try {
            // Asking for a temperature from metres throws IllegalArgumentException.
            DataValue.build(3, "m").getValue(Units.Celsius, Units.Fahrenheit);
            fail("metres became degrees");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pagesMergeUnderTheFirstKeyAndLookupsSearchDepthFirst() throws Exception {
        JSONObject first = new JSONObject("{\"ships\":{\"meta\":{\"pages\":2},\"data\":[{\"n\":1},{\"n\":2}]}}");
        JSONObject second = new JSONObject("{\"ships\":{\"data\":[{\"n\":3}]}}");
        // The second page's data is appended to the first page's array under "ships", and the
        // first object itself is returned.
        JSONObject merged = JsonHelper.mergeDataPages(Arrays.asList(first, second), "ships");
        assertSame(first, merged);
        JSONArray data = JsonHelper.recursiveArrayForKey(merged, "data");
        assertEquals(3, data.length());
        assertEquals(3, data.getJSONObject(2).getInt("n"));
        assertEquals(2, JsonHelper.recursiveObjectForKey(merged, "meta").getInt("pages"));
        // An object lookup skips a key whose value is an array, and an array lookup skips one
        // whose value is an object.
        assertNull(JsonHelper.recursiveObjectForKey(merged, "data"));
        assertNull(JsonHelper.recursiveArrayForKey(new JSONObject("{\"a\":{\"data\":{}}}"), "data"));
    }

    @Test
    public void parsersSkipItemsMissingWhatTheyNeed() throws Exception {
        String temperature = "\"temperature\":{\"value\":12,\"units\":\"C\"}";
        // A condition with only raw_metar gives null. One with only a temperature parses, leaving
        // dewPoint null.
        assertNull(new ConditionParser().parse(new JSONObject("{\"raw_metar\":\"KXYZ\"}")));
        assertEquals(12, new ConditionParser().parse(new JSONObject("{" + temperature + "}")).temperature.getSourceValue(), 0);
        assertNull(new ConditionParser().parse(new JSONObject("{" + temperature + "}")).dewPoint);

        // Only the item with both id and coordinates survives.
        APIList buoys = new BuoyParser().parse(new JSONArray("[{\"id\":\"1\"},{\"coordinates\":[1,2]},{\"id\":\"2\",\"coordinates\":[1,2]}]"));
        assertEquals(1, buoys.size());

        String alert = "\"code\":\"TO.W\",\"type\":\"t\",\"text\":\"x\",\"valid_end\":\"2030-01-01T00:00:00Z\"";
        // A polygon needs at least three points plus type, text and valid_end, so only the second
        // item is kept.
        APIList polygons = new PolyAlertParser().parse(new JSONArray("[{" + alert + ",\"coordinates\":[[0,0],[1,0]]},"
                + "{" + alert + ",\"coordinates\":[[0,0],[1,0],[1,1]]},{\"code\":\"SV.W\",\"coordinates\":[[0,0],[1,0],[1,1]]}]"));
        assertEquals(1, polygons.size());

        String moon = "{\"moon\":{\"phase\":\"%s\",\"illuminated\":{\"value\":50,\"units\":\"percent\"},\"new_moon\":\"2027-01-07T20:24:00Z\"}}";
        assertEquals("Full", ((MoonPhase) new MoonPhaseParser().parse(new JSONObject(String.format(moon, "Full")))).phase);
        // An unknown phase name makes the whole moon result null.
        assertNull(new MoonPhaseParser().parse(new JSONObject(String.format(moon, "Blue"))));
    }

    @Test
    public void theNearestInstanceIsTheClosestInTimeOnEitherSide() throws Exception {
        ProductInstance early = new ProductInstance("2026-12-17T10:00:00Z", "2026-12-17T10:01:00Z");
        ProductInstance late = new ProductInstance("2026-12-17T10:50:00Z", "2026-12-17T10:51:00Z");
        Date nearLate = new Date(late.date.getTime() - 5 * 60000);
        // A time 5 minutes before late, with 10 as the limit, picks late. An hour after late is
        // past the limit on both sides, so none is found.
        assertSame(late, ProductInstanceHelper.getNearest(Arrays.asList(early, late), nearLate, 10));
        assertNull(ProductInstanceHelper.getNearest(Arrays.asList(early, late), new Date(late.date.getTime() + 3600000), 10));
    }
}
