package com.calvabex;

import android.content.Intent;
import android.net.Uri;

import com.bradanor.velocityweather.Core.Client.AuthAPIClient;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.calvabex.newsserver.NewsServer;
import com.bradanor.weatherapi.WeatherApiServer;
import com.sybemex.forecastserver.ForecastServer;
import com.google.android.gms.cloudmessaging.CloudMessagingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The start command's host (scripts/start.sh runs it; it is no test): starts the news server
 * stand-in on host.data unless host.server is "off", creates MFApp from the manifest, launches the
 * launcher activity, or the activity or deep link in host.launch, performs the actions in
 * host.actions (separated by newlines: tap:ID[:INDEX], type:ID=TEXT, menu:ID (an options-menu
 * item), swipe:ID, pull:ID, back, location:LAT,LON (the device's next position,
 * location permission granted), marker:TITLE (a map marker), infowindow, seek:ID=VALUE (a slider),
 * server:stop, server:start, relaunch, restart (the app started anew as after its process ended,
 * then the launcher), shot:NAME, push:FILE (a push
 * message from the data folder), notification (tap the newest)) and writes the final screen to
 * host.out as PNG and text, with the Play-services stand-in's topics in topics.txt.
 * host.qualifiers, when given, sets the device's first (e.g. xhdpi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        String launch = System.getProperty("host.launch", "");
        File out = new File(System.getProperty("host.out", "target/screen"));
        Intent intent;
        if (launch.isEmpty()) {
            intent = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
        } else if (launch.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(launch));
            intent.setComponent(intent.resolveActivity(AppDriver.app().getPackageManager()));
        } else {
            intent = new Intent().setClassName(AppDriver.app(), launch);
        }
        if (!System.getProperty("host.qualifiers", "").isEmpty()) {
            RuntimeEnvironment.setQualifiers(System.getProperty("host.qualifiers"));
        }
        File data = new File(System.getProperty("host.data", "stubs/news-data"));
        AppDriver.installSampleShareTargets();
        NewsServer server = "off".equals(System.getProperty("host.server")) ? null : AppDriver.startNewsServer(data);
        File forecastData = new File(System.getProperty("host.forecastData", "stubs/forecast-data"));
        ForecastServer forecastServer = "off".equals(System.getProperty("host.server")) ? null : AppDriver.startForecastServer(forecastData);
        File weatherData = new File(System.getProperty("host.weatherData", "stubs/weather-data"));
        WeatherApiServer weatherServer = "off".equals(System.getProperty("host.server")) ? null : AppDriver.startWeatherServer(weatherData);
        if (weatherServer != null) {
            tradeWeatherKeys();
        }
        VideoDecoders.install();
        // Firebase analytics logs the events it records only at verbose level (adb shell setprop log.tag.FA VERBOSE).
        org.robolectric.shadows.ShadowLog.setLoggable("FA", android.util.Log.VERBOSE);
        // "none" starts no activity, as when a push message starts the app.
        AppDriver driver = launch.equals("none") ? new AppDriver() : new AppDriver().launch(intent).settle(3000);
        for (String action : System.getProperty("host.actions", "").split("\n")) {
            String[] parts = action.trim().split(":", 2);
            switch (parts[0]) {
                case "tap":
                    String[] target = parts[1].split(":");
                    driver.tap(target[0], target.length > 1 ? Integer.parseInt(target[1]) : 0);
                    break;
                case "type":
                    driver.type(parts[1].substring(0, parts[1].indexOf('=')), parts[1].substring(parts[1].indexOf('=') + 1));
                    break;
                case "seek":
                    driver.seek(parts[1].substring(0, parts[1].indexOf('=')), Integer.parseInt(parts[1].substring(parts[1].indexOf('=') + 1)));
                    break;
                case "marker":
                    driver.marker(parts[1]);
                    break;
                case "infowindow":
                    driver.infoWindow();
                    break;
                case "menu":
                    driver.menu(parts[1]);
                    break;
                case "swipe":
                    driver.swipe(parts[1]);
                    break;
                case "pull":
                    driver.pull(parts[1]);
                    break;
                case "back":
                    driver.back();
                    break;
                case "server":
                    if (server != null) {
                        server.stop();
                    }
                    server = parts[1].equals("start") ? AppDriver.startNewsServer(data) : null;
                    if (forecastServer != null) {
                        forecastServer.stop();
                    }
                    forecastServer = parts[1].equals("start") ? AppDriver.startForecastServer(forecastData) : null;
                    if (weatherServer != null) {
                        weatherServer.stop();
                    }
                    weatherServer = parts[1].equals("start") ? AppDriver.startWeatherServer(weatherData) : null;
                    break;
                case "location":
                    String[] point = parts[1].split(",");
                    org.robolectric.Shadows.shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    com.sybemex.forecastsdk.controllers.GPSManager.getInstance().onRequestPermissionsResult(1,
                            new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
                    android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                    fix.setLatitude(Double.parseDouble(point[0]));
                    fix.setLongitude(Double.parseDouble(point[1]));
                    fix.setTime(System.currentTimeMillis());
                    // The device's next fix: a minute (GPSManager's least interval) passes before it.
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1));
                    fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
                    org.robolectric.Shadows.shadowOf((android.location.LocationManager) AppDriver.app().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
                    break;
                case "relaunch":
                    driver.launch(intent);
                    break;
                case "restart":
                    driver.startAnew(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
                    break;
                case "push":
                    driver.push(new File(data, parts[1]));
                    break;
                case "notification":
                    driver.openNotification();
                    break;
                case "shot":
                    driver.screenshot(new File(out, parts[1] + ".png"));
                    break;
                default:
                    break;
            }
            driver.settle(2000);
        }
        out.mkdirs();
        Files.write(new File(out, "topics.txt").toPath(), ("subscribed: " + CloudMessagingStandIn.subscribedTopics()
                + "\nrequests: " + CloudMessagingStandIn.topicRequests() + "\n").getBytes("UTF-8"));
        driver.screenshot(new File(out, "screen.png"));
        for (Intent sent : driver.sent) {
            System.out.println("host: sent " + sent.getAction() + " to " + sent.getPackage() + ": " + sent.getExtras());
        }
        if (server != null) {
            server.stop();
        }
        if (forecastServer != null) {
            forecastServer.stop();
        }
        if (weatherServer != null) {
            weatherServer.stop();
        }
        System.out.println("host: " + driver.current().getClass().getName() + " -> " + out + "/screen.png");
    }

    /** The weather-data SDK trades the app key for its access key and secret at the weather API stand-in. */
    private static void tradeWeatherKeys() {
        SDKConfiguration.setAuthHost(AppDriver.app().getString(R.string.weather_api_url));
        new AuthAPIClient().requestAuth(AppDriver.app().getString(R.string.app_key), AppDriver.app().getString(R.string.forecast_private_key),
                new AuthAPIClient.Callback() {
                    public void onResponse(String key, String secret) {
                        SDKConfiguration.setSharedAccessKeyAndSecret(key, secret);
                        System.out.println("host: weather-data key " + key + " from requestAuth");
                    }

                    public void onError(Error error) {
                        System.out.println("host: weather-data requestAuth: " + error.getMessage());
                    }
                });
    }
}
