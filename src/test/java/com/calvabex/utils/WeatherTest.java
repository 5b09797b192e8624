/*
 * Exercises Weather's fetching, its five-minute reuse of the last result, and the widget tap,
 * against a news server that serves a per-test copy of the sample data. setUp copies the data,
 * starts the server on that copy and stores the app config it serves. tearDown stops the server
 * unless a test has already stopped it and set the field to null. Between calls the tests change
 * tempF in weather.json from 68 to 75, so a report of 68 shows the kept WeatherInfo was reused and
 * 75 shows a new fetch. The static weatherInfo and the non-public lastUpdated are reset for each
 * copy, and lastUpdated is moved by reflection to place the last fetch inside or outside the
 * window.
 */
package com.calvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvabex.AppDriver;
import com.calvabex.activity.NativeWeatherPage;
import com.calvabex.activity.Webkit;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Root of this test's data copy; tests rewrite weather.json in it while the server is serving
     * it.
     */
    private File data;
    /**
     * Set to null by a test that stops the server early, which is why tearDown checks it.
     */
    private NewsServer server;

    /** A copy of the sample news data with its weather, which a test may change. */
    public static File copyOfWeatherData() throws Exception {
        // The weather and media folders are made before copying into them, because Files.copy does
        // not create parent directories.
        File dir = AppDriver.copyOfSampleData();
        Files.copy(new File("stubs/news-data/weather.json").toPath(), new File(dir, "weather.json").toPath());
        new File(dir, "weather").mkdir();
        Files.copy(new File("stubs/news-data/weather/sunny.png").toPath(), new File(dir, "weather/sunny.png").toPath());
        new File(dir, "media").mkdir();
        Files.copy(new File("stubs/news-data/media/clip.webm").toPath(), new File(dir, "media/clip.webm").toPath());
        // Clearing lastUpdated and weatherInfo makes the next setWeather fetch instead of reusing
        // whatever an earlier test left in these statics.
        setLastUpdated(0);
        Weather.weatherInfo = null;
        return dir;
    }

    public static void setLastUpdated(long time) throws Exception {
        // The field is not public, so setAccessible is needed; set with a null target works
        // because it is static, and the tests store epoch milliseconds taken from
        // System.currentTimeMillis.
        Field lastUpdated = Weather.class.getDeclaredField("lastUpdated");
        lastUpdated.setAccessible(true);
        lastUpdated.set(null, time);
    }

    @Before
    public void setUp() throws Exception {
        data = copyOfWeatherData();
        server = AppDriver.startNewsServer(data);
        // Stores the app config as fetched from the server just started, before any test calls
        // Weather.
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(NetworkHelper.getAppConfig(AppDriver.app()));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void withinFiveMinutesTheKeptWeatherIsReusedUnlessRefreshIsForced() throws Exception {
        // A plain built activity is enough as the context for the listener form of setWeather.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        Weather.OnWeatherLoadedListner listener = recorder(calls);
        Weather.setWeather(activity, listener, false);
        // The first call fetches and reports 68; kept holds that result for the identity check
        // below.
        awaitCalls(calls, 1);
        Weather.WeatherInfo kept = Weather.weatherInfo;
        Files.writeString(new File(data, "weather.json").toPath(),
                Files.readString(new File(data, "weather.json").toPath()).replace("\"tempF\": \"68\"", "\"tempF\": \"75\""));

        // Called straight away, the last fetch is well inside five minutes, so the kept object is
        // reused and 68 is reported although the file now says 75.
        Weather.setWeather(activity, listener, false);
        awaitCalls(calls, 2);
        assertSame(kept, Weather.weatherInfo);
        // Four minutes old is still inside the window, so the third call also reports 68.
        setLastUpdated(System.currentTimeMillis() - 4 * 60 * 1000);
        Weather.setWeather(activity, listener, false);
        awaitCalls(calls, 3);
        // Forcing a refresh fetches regardless of age and reports the edited 75.
        Weather.setWeather(activity, listener, true);
        awaitCalls(calls, 4);
        // Six minutes old is outside the window, and with the server stopped the fetch fails, so
        // the fifth call reaches onWeatherNotLoaded.
        setLastUpdated(System.currentTimeMillis() - 6 * 60 * 1000);
        server.stop();
        server = null;
        Weather.setWeather(activity, listener, false);
        awaitCalls(calls, 5);

        assertEquals(List.of("loaded 68", "loaded 68", "loaded 68", "loaded 75", "not loaded"), calls);
    }

    /** A phone shows the widget from xhdpi up. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void redrawingTheWidgetsKeptWeatherDoesNotKeepItFresh() throws Exception {
        AppDriver driver = AppDriver.startApp();
        // Waits up to 10 s for the widget to be visible, by which time the first fetch (68) has
        // been drawn.
        driver.until(() -> driver.view("weatherLayout").getVisibility() == View.VISIBLE, 10000);
        Files.writeString(new File(data, "weather.json").toPath(),
                Files.readString(new File(data, "weather.json").toPath()).replace("\"tempF\": \"68\"", "\"tempF\": \"75\""));

        // The fetch was made a second short of five minutes ago: the redraw reuses it.
        setLastUpdated(System.currentTimeMillis() - 5 * 60 * 1000 + 1000);
        Weather.setWeather(driver.current(), R.id.weatherLayout, false);
        // Lets pending main-thread work finish before the text is read.
        driver.settle(1500);
        assertEquals("68°", ((TextView) driver.view("temperature")).getText().toString());
        // The redraw above did not reset lastUpdated, so after settle(1500) the fetch is 5 min − 1
        // s + 1.5 s = 5 min 0.5 s old, outside the window, and this call fetches and shows 75°.
        Weather.setWeather(driver.current(), R.id.weatherLayout, false);
        driver.until(() -> ((TextView) driver.view("temperature")).getText().toString().equals("75°"), 10000);
    }

    @Test
    public void aFetchFromTheSectionsOwnUrlLeavesTheKeptWeatherAndItsNextFetch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        Weather.OnWeatherLoadedListner listener = recorder(calls);
        Weather.setWeather(activity, listener, false);
        awaitCalls(calls, 1);
        Weather.WeatherInfo kept = Weather.weatherInfo;
        // Puts the kept fetch outside the window, so a normal call afterwards has to fetch.
        setLastUpdated(System.currentTimeMillis() - 6 * 60 * 1000);
        Files.writeString(new File(data, "weather.json").toPath(),
                Files.readString(new File(data, "weather.json").toPath()).replace("\"tempF\": \"68\"", "\"tempF\": \"75\""));

        // A section's own URL path reports its own data (64) while weatherInfo and lastUpdated are
        // left as they were, as the assertSame below checks.
        Weather.setWeather(activity, listener, "weather?zip=62561");
        awaitCalls(calls, 2);
        assertSame(kept, Weather.weatherInfo);
        // lastUpdated is still six minutes old, so this normal call fetches the edited 75.
        Weather.setWeather(activity, listener, false);
        awaitCalls(calls, 3);

        assertEquals(List.of("loaded 68", "loaded 64", "loaded 75"), calls);
    }

    @Test
    public void theWidgetsTapOpensTheNativePageOrElseTheDetailsPage() {
        // Only hasNativeWeatherInfo and mWeatherDetailsUrl matter to the tap; each intent is sent
        // as a broadcast and the main looper idled so that its receiver runs and starts the
        // activity before it is read.
        Weather.WeatherInfo info = new Weather.WeatherInfo();
        info.hasNativeWeatherInfo = true;
        AppDriver.app().sendBroadcast(Weather.getIntentOnWidgetClick(AppDriver.app(), info));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NativeWeatherPage.class.getName(), shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());

        info.hasNativeWeatherInfo = false;
        // Without native info the tap opens Webkit, and the details URL goes along in the
        // WebKitUrl extra.
        info.mWeatherDetailsUrl = "http://127.0.0.1:8480/weather/radar.html";
        AppDriver.app().sendBroadcast(Weather.getIntentOnWidgetClick(AppDriver.app(), info));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Webkit.class.getName(), started.getComponent().getClassName());
        assertEquals(info.mWeatherDetailsUrl, started.getStringExtra("WebKitUrl"));
    }

    /**
     * Records every callback as a line of text so that order and values can be compared as one
     * list; the no-argument onWeatherLoaded reads the static weatherInfo instead of a passed
     * object.
     */
    private static Weather.OnWeatherLoadedListner recorder(List<String> calls) {
        return new Weather.OnWeatherLoadedListner() {
            public void onWeatherLoaded(Weather.WeatherInfo pWeatherInfo) { calls.add("loaded " + pWeatherInfo.mTemperature); }
            public void onWeatherLoaded() { calls.add("loaded " + Weather.weatherInfo.mTemperature); }
            public void onWeatherNotLoaded() { calls.add("not loaded"); }
        };
    }

    /**
     * Polls for up to 10 s, idling the main looper on each pass so that posted callbacks run; the
     * final assert also fails if more calls than expected have already arrived.
     */
    private static void awaitCalls(List<String> calls, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; calls.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, calls.size());
    }
}
