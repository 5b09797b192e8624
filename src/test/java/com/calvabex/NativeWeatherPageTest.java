/*
 * Tests the native weather page against a server that serves a weather data directory, whose
 * weather.json some tests rewrite to change the next response. At xhdpi the section front shows a
 * weather widget that opens the page; the page must show the configured location's fields and play
 * the forecast video. Other tests cover keeping the widget's last weather when fetches fail, the
 * weather section's own location with pull-to-refresh, hiding and showing the forecast header, and
 * the error text shown when the server is down.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvabex.activity.NativeWeatherPage;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.WeatherTest;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NativeWeatherPageTest {

    private File data;
    private NewsServer server;
    private AppDriver driver;

    @Before
    public void startServer() throws Exception {
        // Tests write into weather.json in this directory, so it comes from
        // WeatherTest.copyOfWeatherData and not from the stubs/news-data directory the other tests
        // use.
        data = WeatherTest.copyOfWeatherData();
        server = AppDriver.startNewsServer(data);
    }

    @After
    public void stopServer() {
        // Tests that stop the server themselves set it to null, and this check keeps it from being
        // stopped a second time.
        if (server != null) {
            server.stop();
        }
    }

    /** A phone shows the widget from xhdpi up. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void theWidgetOpensThePageWithTheConfiguredZipCodesWeather() {
        driver = AppDriver.startApp();
        driver.until(() -> driver.view("weatherLayout").getVisibility() == View.VISIBLE, 10000);
        assertEquals("68°", ((TextView) driver.view("temperature")).getText().toString());

        // Tapping the widget opens the page, and the wait ends once the location name is shown.
        driver.tap("weatherLayout", 0).until(() -> driver.visibleText().contains("Springfield, IL"), 10000);
        String text = driver.visibleText();
        // Strings with newlines require separate views in this order, for example an hour, its
        // temperature and its chance of rain.
        for (String shown : new String[] {"68°", "Sunny", "54° / 72°", "Feels Like : 66°", "Wind Speed : 8 mph",
                "Wind Direction : NW", "Humidity : 45 %", "Pressure : 30.12 in", "Showers move in Friday", "5 PM\n67°\n60 %",
                "Sunday\n0 %\nL 45°\nH 63°", "Interactive Radar"}) {
            assertTrue(shown, text.contains(shown));
        }

        // The decoders are installed before the video tap, and the wait then needs the player's
        // position to pass 0, so playback must really advance.
        VideoDecoders.install();
        driver.tap("featureImage", 0);
        ViewGroup video = (ViewGroup) driver.view("video_forecast_layout");
        // The player view is taken as the last child of the video layout.
        PlayerView player = (PlayerView) video.getChildAt(video.getChildCount() - 1);
        driver.until(() -> player.getPlayer().getCurrentPosition() > 0, 10000);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void failedFetchesOfThePullAndTheWidgetKeepTheWidgetsLastWeatherForItsNextTap() throws Exception {
        driver = AppDriver.startApp();
        driver.until(() -> driver.view("weatherLayout").getVisibility() == View.VISIBLE, 10000);
        driver.tap("weatherLayout", 0).until(() -> driver.visibleText().contains("Springfield, IL"), 10000);
        server.stop();
        server = null;
        // With the server stopped, this pull fails on the open page.
        driver.pull("swipe_container");
        // Back-dating the last update by 6 minutes (6 * 60 * 1000 = 360000 ms) makes the return to
        // the front treat the widget's weather as old, so the widget's fetch fails too.
        WeatherTest.setLastUpdated(System.currentTimeMillis() - 6 * 60 * 1000);
        driver.back().settle(1000).tap("weatherLayout", 0);
        assertTrue(driver.current() instanceof NativeWeatherPage);
        // Even after both failures the tap opens the page, and it still shows the location from
        // the earlier fetch.
        assertTrue(driver.visibleText().contains("Springfield, IL"));
    }

    @Test
    public void theWeatherSectionShowsItsOwnLocationAndRefreshesOnPull() throws Exception {
        driver = AppDriver.startApp();
        // Picker entry 8 is the weather section, which shows its own location and keeps the video
        // layout gone.
        driver.menu("open_sections").tap("list", 8).until(() -> driver.visibleText().contains("Riverton, IL"), 10000);
        assertTrue(driver.visibleText().contains("Clouds hold on today"));
        assertEquals(View.GONE, driver.view("video_forecast_layout").getVisibility());

        // Changes the temperature in the served file from 64 to 59, so only a real refetch on pull
        // can put 59° on screen.
        Files.writeString(new File(data, "weather.json").toPath(),
                Files.readString(new File(data, "weather.json").toPath()).replace("\"tempF\": \"64\"", "\"tempF\": \"59\""));
        driver.pull("swipe_container").until(() -> driver.visibleText().contains("59°"), 10000);
    }

    @Test
    public void theForecastHeaderHiddenForAFeedWithoutForecastComesBackWithItOnPull() throws Exception {
        File weather = new File(data, "weather.json");
        String withForecast = Files.readString(weather.toPath());
        // Empties forecastDetail before the app starts, so the page opens with the forecast text
        // and its divider both gone.
        Files.writeString(weather.toPath(), withForecast.replace("\"forecastDetail\": \"Clouds hold on today; rain likely Friday.\"", "\"forecastDetail\": \"\""));
        driver = AppDriver.startApp();
        driver.menu("open_sections").tap("list", 8).until(() -> driver.visibleText().contains("Riverton, IL"), 10000);
        assertEquals(View.GONE, driver.view("today_forecast_txt").getVisibility());
        assertEquals(View.GONE, driver.view("divider1").getVisibility());

        // Restoring the original file and pulling must bring back the text and make both views
        // visible again.
        Files.writeString(weather.toPath(), withForecast);
        driver.pull("swipe_container").until(() -> driver.visibleText().contains("Clouds hold on today"), 10000);
        assertEquals(View.VISIBLE, driver.view("today_forecast_txt").getVisibility());
        assertEquals(View.VISIBLE, driver.view("divider1").getVisibility());
    }

    @Test
    public void withTheServerDownThePageSaysSoInsteadOfWaiting() {
        server.stop();
        server = null;
        // The page is launched directly, with no section front, while nothing is serving.
        driver = new AppDriver().launch(new Intent(AppDriver.app(), NativeWeatherPage.class));

        driver.until(() -> driver.visibleText().contains("Something went wrong"), 10000);
        // Once the error text is shown, the progress bar is hidden rather than left spinning.
        assertEquals(View.GONE, driver.view("progress_bar").getVisibility());
    }
}
