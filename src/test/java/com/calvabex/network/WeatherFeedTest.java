/*
 * Robolectric tests of NetworkHelper's weather fetch, run against a local server loaded with
 * weather data. Setup stores the app config from that server first. One test checks every part of
 * the model a full feed fills, and how toWeatherInfo treats JSON that has only a details link and
 * days. The other checks that a zip code query picks the location, and that an unknown zip code or
 * a stopped server gives null.
 */
package com.calvabex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvabex.AppDriver;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.Weather;
import com.calvabex.utils.WeatherTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherFeedTest {

    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        // The server serves a copy of the weather data, and its config is stored before any
        // weather request.
        server = AppDriver.startNewsServer(WeatherTest.copyOfWeatherData());
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(NetworkHelper.getAppConfig(AppDriver.app()));
    }

    @After
    public void tearDown() {
        // The second test stops the server itself and clears the field, so the teardown must not
        // stop it again.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theFeedFillsTheModelsAndCurrentConditionsMakeItNative() throws Exception {
        // An empty third argument asks for the default weather URL.
        Weather.WeatherInfo info = NetworkHelper.getWeather(AppDriver.app(), true, "");

        // With current conditions present, the info counts as native, and no details URL is set.
        assertTrue(info.hasNativeWeatherInfo);
        assertEquals("Springfield, IL", info.mLocation);
        assertEquals("Sunny", info.mConditionText);
        assertEquals("68", info.mTemperature);
        assertEquals("http://127.0.0.1:8480/weather/sunny.png", info.mWeatherImage);
        assertEquals("30.12", info.currentWeatherInfo.pressure);
        // The five hourly entries and the days are checked by index, so their order must follow
        // the feed.
        assertEquals(5, info.hourWeathers.size());
        assertEquals("60", info.hourWeathers.get(4).precipMM);
        assertEquals("Sunday", info.dayWeathers.get(3).date);
        assertEquals("45", info.dayWeathers.get(3).tempMinF);
        assertEquals("http://127.0.0.1:8480/media/clip.webm", info.stationForecast.videoForecastUrl);
        assertEquals("http://127.0.0.1:8480/weather/radar.html", info.radar);
        assertNull(info.mWeatherDetailsUrl);

        // JSON with only a details link and one day is not native. Location and station forecast
        // stay null, hours are empty, and the numeric 70 comes out as the string "70".
        Weather.WeatherInfo linked = NetworkHelper.toWeatherInfo(new JSONObject(
                "{\"details_url\": \"http://example.org/weather\", \"days\": [{\"tempMaxF\": 70}]}"));
        assertFalse(linked.hasNativeWeatherInfo);
        assertNull(linked.mLocation);
        assertNull(linked.stationForecast);
        assertEquals("http://example.org/weather", linked.mWeatherDetailsUrl);
        assertEquals("70", linked.dayWeathers.get(0).tempMaxF);
        assertTrue(linked.hourWeathers.isEmpty());
    }

    @Test
    public void theAskedUrlGivesItsLocationAndAnUnknownZipCodeOrNoServerGivesNoWeather() {
        // The zip code in the query picks the location, and a zip code the server does not know
        // yields null.
        assertEquals("Riverton, IL", NetworkHelper.getWeather(AppDriver.app(), true, "weather?zip=62561").mLocation);
        assertNull(NetworkHelper.getWeather(AppDriver.app(), true, "weather?zip=99999"));
        server.stop();
        server = null;
        // With the server stopped, the failed request gives null rather than an exception.
        assertNull(NetworkHelper.getWeather(AppDriver.app(), true, ""));
    }
}
