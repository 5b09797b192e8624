package com.bradanor.velocityweather;

import android.net.Uri;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.weatherapi.WeatherApiServer;
import com.calvabex.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Test helper: the weather API stand-in on the sample data, the SDK pointed at it, and waiting for callbacks. */
public final class WeatherApi {

    public static final String KEY = "test-key";
    public static final String SECRET = "test-secret";

    private WeatherApi() { }

    /** Starts the stand-in on the sample data; see start(File). */
    public static WeatherApiServer start() throws Exception {
        return start(new File("stubs/weather-data"));
    }

    /** Starts the stand-in on a data folder at the weather_api_url setting's port and points the SDK's hosts and keys at it. */
    public static WeatherApiServer start(File dataDir) throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.weather_api_url);
        WeatherApiServer server = new WeatherApiServer(dataDir, Uri.parse(url).getPort(), KEY, SECRET);
        server.start();
        SDKConfiguration.setAPIHost(url);
        SDKConfiguration.setLegendHost(Uri.parse(url).buildUpon().path("/legends/").build().toString());
        SDKConfiguration.setSharedAccessKeyAndSecret(KEY, SECRET);
        return server;
    }

    /** A copy of the sample data that a test may change. */
    public static File copyOfSampleData() throws Exception {
        File data = Files.createTempDirectory("weather-data").toFile();
        for (Path from : (Iterable<Path>) Files.walk(new File("stubs/weather-data").toPath())::iterator) {
            Path to = data.toPath().resolve(new File("stubs/weather-data").toPath().relativize(from));
            if (!Files.isDirectory(from)) Files.copy(from, to); else Files.createDirectories(to);
        }
        return data;
    }

    /** What a request delivers: its result, or throws an AssertionError carrying the SDK's error. */
    public static <T> T result(Consumer<APICallback<T>> request) throws Exception {
        Object[] outcome = await(request);
        if (outcome[1] != null) throw new AssertionError("onError: " + ((Error) outcome[1]).getMessage());
        return (T) outcome[0];
    }

    /** The error a request delivers; fails when it delivers a result. */
    public static <T> Error error(Consumer<APICallback<T>> request) throws Exception {
        Object[] outcome = await(request);
        if (outcome[1] == null) throw new AssertionError("expected onError, got " + outcome[0]);
        return (Error) outcome[1];
    }

    private static <T> Object[] await(Consumer<APICallback<T>> request) throws Exception {
        Object[] outcome = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        request.accept(new APICallback<T>() {
            @Override
            public void onResponse(T response) {
                outcome[0] = response;
                done.countDown();
            }

            @Override
            public void onError(Error error) {
                outcome[1] = error;
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("no callback");
        return outcome;
    }
}
