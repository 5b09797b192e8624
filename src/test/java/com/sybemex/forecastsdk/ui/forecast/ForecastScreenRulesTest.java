/*
 * Checks rules of the forecast page. Two tests build card views directly on the application
 * context without any server: the alert banner's summary, cloud cover with no value, and a day
 * with no daytime half. The third test starts the app with local news and forecast servers, and
 * checks which pager page a chosen saved place opens. That test stops its servers and drops the
 * SDK singletons in a finally block, so a failing assertion leaves nothing running for the next
 * test.
 */
package com.sybemex.forecastsdk.ui.forecast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.calvabex.AppDriver;
import com.calvabex.newsserver.NewsServer;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.ForecastSdk;
import com.sybemex.forecastserver.ForecastServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.TimeZone;

/** The rules the forecast page's cards and pager rest on. */
@RunWith(RobolectricTestRunner.class)
public class ForecastScreenRulesTest {

    /**
     * Robolectric's application, enough to inflate the card views without starting an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Alert alert(String type) {
        // Builds an alert whose text is derived from its type, with a fixed time; only the type
        // changes between the alerts in a test.
        return new Alert("X", type, type + " text", "2030-01-01T00:00:00Z");
    }

    @Test
    public void theBannerCountsTheOtherAlertsAndCloudCoverWithoutAValueShowsOnlyPercent() {
        CurrentBasicDataView view = new CurrentBasicDataView(context, null);
        // With three alerts the banner names the first and counts the rest: 3 - 1 = 2, giving "and
        // 2 others...".
        view.displayAlertData(Arrays.asList(alert("Tornado Warning"), alert("Flood Warning"), alert("Winter Storm Warning")));
        // The condition is built with only a temperature, so cloud cover has no value and its
        // field shows just the unit.
        view.displayCurrentData(Condition.builder(DataValue.build(64, "F")).build());
        // Runs any work the views posted to the main looper before their text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tornado Warning and 2 others...", ((TextView) view.findViewById(R.id.tv_alertName)).getText().toString());
        assertEquals("%", ((TextView) view.findViewById(R.id.tv_cloudCover)).getText().toString());
    }

    @Test
    public void aDayWithoutItsDaytimeHalfHidesTheDayIconAndShowsTheNight() {
        // Only the nighttime half is given, with a low of 40 and a weather code, so the card has
        // no daytime data to show.
        DailyForecast night = DailyForecast.builder(DataValue.build(40, "F"), DataValue.build(60, "F"))
                .nighttimeForecast(DailyForecast.Forecast.builder(DataValue.build(40, "F")).weatherCodeValue("1").build()).build();
        View card = new ForecastView(context, null).getMainView(night, TimeZone.getDefault());
        assertEquals(View.GONE, card.findViewById(R.id.iv_forecastIconDay).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_forecastIconNight).getVisibility());
        // The low is shown as its number followed by the "º" sign, with no unit letter.
        assertEquals("40º", ((TextView) card.findViewById(R.id.tv_forecastLow)).getText().toString());
    }

    @Test
    public void choosingASavedPlaceTurnsThePagerToItsPageAfterTheDevicePage() throws Exception {
        NewsServer news = AppDriver.startNewsServer(AppDriver.copyOfSampleData());
        ForecastServer alerts = AppDriver.startForecastServer(ForecastSdk.data());
        try {
            AppDriver driver = AppDriver.startApp();
            ForecastSdk.fresh();
            // Places are saved before the section opens, so the pager is built with them.
            ForecastScreensTest.save("Chicago", 41.8781, -87.6298);
            ForecastScreensTest.save("Oklahoma City", 35.4676, -97.5164);
            // With a device location the first page belongs to the device, so the saved places
            // start at page 1.
            ForecastScreensTest.deviceAt(35.2226, -97.4395);
            driver.menu("open_sections").tap("list", 7).until(() -> driver.visibleText().contains("Current Location"), 15000);

            BSActiveLocationManager.getInstance().setSelectedLocation(BSFavLocManager.getInstance().getLocationForName("Chicago"));
            driver.settle(300);
            // Chicago, the first saved place, follows the device page and lands on index 1.
            assertEquals(1, ((ViewPager) driver.view("forecast_viewpager")).getCurrentItem());
        } finally {
            news.stop();
            alerts.stop();
            ForecastSdk.restart();
        }
    }
}
