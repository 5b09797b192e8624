/*
 * Drives the SDK's startup through the app's sections menu, against local news and forecast
 * servers. It checks registration, the order of the startup steps, recovery after an outage of the
 * server or the network, and a startup that finishes while its screen is stopped. Before each test
 * both servers and the app are started, the SDK is reset and a device token is set before any SDK
 * screen opens. After each test both servers are stopped and the SDK singletons are dropped. In
 * these tests, item 7 of the sections list opens the forecast screen.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.calvabex.AppDriver;
import com.calvabex.newsserver.NewsServer;
import com.google.android.gms.cloudmessaging.CloudMessagingStandIn;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.ui.forecast.BSForecastActivity;
import com.sybemex.forecastsdk.ui.forecast.BSForecastFragment;
import com.sybemex.forecastsdk.ui.maps.BSMapActivity;
import com.sybemex.forecastserver.ForecastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForecastStartupTest {

    private NewsServer newsServer;
    private ForecastServer forecastServer;
    private AppDriver driver;

    @Before
    public void startApp() throws Exception {
        // The servers come up before the app starts, so the app finds them on its first requests.
        newsServer = AppDriver.startNewsServer(AppDriver.copyOfSampleData());
        forecastServer = AppDriver.startForecastServer(ForecastSdk.data());
        driver = AppDriver.startApp();
        ForecastSdk.fresh();
        // Set after fresh, because fresh drops the singletons and clears the SDK's preferences.
        BaronForecast.getInstance().setDeviceToken("push-token-1");
    }

    @After
    public void stopServers() throws Exception {
        newsServer.stop();
        forecastServer.stop();
        ForecastSdk.restart();
    }

    @Test
    public void pickingTheWeatherSectionRegistersAndActivatesTheDevice() {
        driver.menu("open_sections").tap("list", 7);
        assertTrue(driver.current() instanceof BSForecastActivity);
        // This text appears only once the page is showing with no saved places, so it marks the
        // end of the startup.
        driver.until(() -> driver.visibleText().contains("No saved locations"), 15000);

        // Opening the section once gives exactly one registration on the server.
        assertEquals(1, forecastServer.subscribers().size());
        ForecastServer.Subscriber subscriber = forecastServer.subscribers().values().iterator().next();
        // The server stores the token that the app's messaging client reports, not the one set in
        // the before step.
        assertEquals(CloudMessagingStandIn.token(AppDriver.app()), subscriber.token);
        assertEquals("en", subscriber.language);
        assertEquals("active", subscriber.status);
        assertEquals(subscriber.id, ServerApi.getInstance().getSubscriptionId());
        // The count the startup's subscription-fetch step leaves in the manager.
        assertEquals(5, BSAlertSubscriptionManager.getInstance().countSubscriptions());
    }

    @Test
    public void theStartupRunsItsStepsInOrderAndALaterStartPresentsOnce() {
        final List<String> steps = new ArrayList<>();
        // The proxy records the name of each delegate method in the order it is called; the
        // boolean returned by add is the handler's result.
        StartupManager.getInstance().delegate = (StartupManagerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {StartupManagerDelegate.class}, (proxy, method, args) -> steps.add(method.getName()));
        StartupManager.getInstance().beginStartup(driver.current());
        driver.until(() -> steps.contains("startupComplete"), 15000);

        // The first four steps are checked as an exact ordered prefix, and the remaining steps as
        // the exact rest of the list, so an added, missing or reordered step fails.
        assertEquals(Arrays.asList("initComplete", "loadComplete", "checkInternetComplete", "weatherFetchComplete"), steps.subList(0, 4));
        assertEquals(Arrays.asList("fmComplete", "registerComplete", "enableAlertsComplete", "fetchSubscriptionsComplete",
                "mergeLocationsComplete", "startupComplete"), steps.subList(4, steps.size()));

        // A later start, as on returning to an SDK screen, presents the screen once and runs no step again.
        steps.clear();
        StartupManager.getInstance().beginStartup(driver.current());
        // Gives any step that would run again time to show up in the list before it is checked.
        driver.settle(500);
        assertEquals(Arrays.asList("startupComplete"), steps);
    }

    @Test
    public void aRegistrationThatFailedWithTheServerDownRunsAgainOnTheNextStart() throws Exception {
        // With the server down the registration fails, and a toast appears while the screen still
        // reads "Starting".
        forecastServer.stop();
        driver.menu("open_sections").tap("list", 7);
        driver.until(() -> ShadowToast.getLatestToast() != null, 10000);
        assertTrue(driver.visibleText().contains("Starting"));

        forecastServer = AppDriver.startForecastServer(ForecastSdk.data());
        // Going back and choosing the section again starts the startup anew, and it registers
        // against the restarted server.
        driver.back().menu("open_sections").tap("list", 7);
        driver.until(() -> driver.visibleText().contains("No saved locations"), 15000);
        // The restarted server's only subscriber is active, so the failed registration and
        // activation were both repeated.
        assertEquals("active", forecastServer.subscribers().values().iterator().next().status);
    }

    @Test
    public void withNoNetworkTheStartupSaysSoAndRunsOnOnceItIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Saves the current network before clearing it, so it can be restored later; with none,
        // the startup stops at its connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        driver.menu("open_sections").tap("list", 7);
        driver.until(() -> driver.visibleText().contains("No internet connection"), 5000);

        // The same network object is restored, so the next start passes the connectivity check.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        driver.back().menu("open_sections").tap("list", 7);
        driver.until(() -> driver.visibleText().contains("No saved locations"), 15000);
    }

    @Test
    public void aStartupThatEndsWhileItsScreenIsStoppedShowsTheScreenOnceItIsBack() throws Exception {
        ActivityController<BSForecastActivity> forecast = Robolectric.buildActivity(BSForecastActivity.class).setup();
        // setup runs the screen through resume; pausing, stopping and saving the state puts it in
        // the background while its startup runs on.
        forecast.pause().stop().saveInstanceState(new Bundle());
        ForecastSdk.await(() -> StartupManager.getInstance().isStartupComplete());
        // Bringing the screen back should add the forecast fragment that the startup could not
        // show while it was stopped.
        forecast.start().resume().postResume();
        ForecastSdk.await(() -> forecast.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof BSForecastFragment));

        // The same for the map screen, the SDK's other first screen, on a first start.
        ForecastSdk.fresh();
        // The token is set again because fresh dropped the singleton that held it.
        BaronForecast.getInstance().setDeviceToken("push-token-1");
        ActivityController<BSMapActivity> map = Robolectric.buildActivity(BSMapActivity.class).setup();
        map.pause().stop().saveInstanceState(new Bundle());
        ForecastSdk.await(() -> StartupManager.getInstance().isStartupComplete());
        map.start().resume().postResume();
        // On the map screen the sign that it was shown is a fragment in its map container.
        ForecastSdk.await(() -> map.get().getSupportFragmentManager().findFragmentById(R.id.bs_map_container) != null);
    }
}
