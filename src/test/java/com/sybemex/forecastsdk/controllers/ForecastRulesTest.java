/*
 * Exercises ServerApi's request signing, its recovery when the server rejects the access key or
 * does not know the subscriber, the delivery of HTTP errors, and the survival of the SDK's state
 * across a restart. All of this runs against a local forecast server. Before each test the SDK's
 * stored state is cleared and a forecast screen is started, so the device is already registered
 * and activated when the test body runs. Private members of ServerApi are reached by reflection,
 * so renaming them breaks these tests at run time rather than at compile time. Asynchronous
 * results come back through an Answer, whose await runs the main looper until a callback fires.
 */
package com.sybemex.forecastsdk.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvabex.AppDriver;
import com.google.gson.JsonObject;
import com.sybemex.forecastsdk.controllers.ForecastSdk.Answer;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastserver.ForecastServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ForecastRulesTest {

    /**
     * Holds the subscriber table that the tests compare with the SDK's own key and subscriber id.
     */
    private ForecastServer server;

    @Before
    public void registerDevice() throws Exception {
        // The server has to be up before the screen starts, because the startup registers the
        // device with it.
        server = AppDriver.startForecastServer(ForecastSdk.data());
        // Clears the stored SDK state, so the startup below registers a new subscriber instead of
        // reusing one from an earlier test.
        ForecastSdk.fresh();
        ForecastSdk.startedScreen();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Drops the singletons that hold this test's key and subscriber id, so the next test
        // cannot see them; their stored preferences are cleared by the next fresh.
        ForecastSdk.restart();
    }

    /**
     * Reads a private String field of the ServerApi singleton; a renamed field throws
     * NoSuchFieldException, and a field of another type throws ClassCastException.
     */
    private static String field(String name) throws Exception {
        Field field = ServerApi.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(ServerApi.getInstance());
    }

    /**
     * Recomputes a signature independently: HmacSHA1 over the text, Base64-encoded with '+' turned
     * into '-' and '/' into '_', and any '=' padding kept; both strings use the platform's default
     * charset.
     */
    private static String hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes())).replace('+', '-').replace('/', '_');
    }

    @Test
    public void alertCallsSignGetKeyPathAndSecondAndSearchesSignKeyAndSecond() throws Exception {
        // Read after registration in the before step, so both hold the values the server issued to
        // this device.
        String key = field("sharedAccessKey"), secret = field("sharedAccessKeySecret");
        Method alerts = ServerApi.class.getDeclaredMethod("getFullSig", String.class, String.class);
        Method search = ServerApi.class.getDeclaredMethod("getLocationsSig");
        alerts.setAccessible(true);
        search.setAccessible(true);

        String signed = (String) alerts.invoke(ServerApi.getInstance(), "subscriber/42/locations", "");
        // The signed string starts with "ts=", so the value runs from index 3 to the first '&';
        // "ts=123&sig=abc" gives "123".
        String ts = signed.substring(3, signed.indexOf('&'));
        // The full signature covers the method, the path with the key inside it after "/v2/", and
        // the timestamp, each on its own line.
        assertEquals("ts=" + ts + "&sig=" + hmac(secret, "GET\n/v2/" + key + "/subscriber/42/locations\nts=" + ts), signed);
        signed = (String) search.invoke(ServerApi.getInstance());
        ts = signed.substring(3, signed.indexOf('&'));
        // The location-search signature covers only the key and the timestamp, joined by a colon.
        assertEquals("ts=" + ts + "&sig=" + hmac(secret, key + ":" + ts), signed);
    }

    @Test
    public void aPurgedKeyIsReplacedForTheSameSubscriberAndTheCallRetried() throws Exception {
        String oldKey = field("sharedAccessKey");
        String subscriberId = ServerApi.getInstance().getSubscriptionId();
        // Makes the server refuse the current key, so the next call has to recover.
        server.purgeKey(oldKey);

        Answer locations = new Answer();
        ServerApi.getInstance().retrieveLocations(locations);
        // A successful answer shows the SDK obtained a new key and repeated the call without
        // reporting the rejection.
        assertTrue(locations.await().json.has("locations"));

        assertNotEquals(oldKey, field("sharedAccessKey"));
        assertEquals(subscriberId, ServerApi.getInstance().getSubscriptionId());
        // The server's record for the unchanged subscriber holds the key the SDK now uses, so the
        // key was replaced rather than a new subscriber created.
        assertEquals(field("sharedAccessKey"), server.subscribers().get(subscriberId).key);
    }

    @Test
    public void aKeyNotMatchingTheSubscriberRegistersAgainWithTheSavedLocations() throws Exception {
        BSFavoriteLocationModel home = new BSFavoriteLocationModel(34.73, -86.59);
        home.setNickName("Home");
        home.initOnServer(new Answer());
        // Waits for registration before the place is added, so it is saved in its registered
        // state.
        ForecastSdk.await(home::isRegisteredOnServer);
        BSFavLocManager.getInstance().addLocation(home);
        String oldSubscriber = ServerApi.getInstance().getSubscriptionId();
        // Points the SDK at a subscriber id the server does not know, which forces the recovery
        // path on the next call.
        ServerApi.getInstance().setSubscriptionId("unknown-subscriber");

        Answer alerts = new Answer();
        ServerApi.getInstance().retrieveAlerts(alerts);
        // Home, re-installed without its types, takes every type: both alerts over Huntsville.
        assertEquals(2, alerts.await().json.getJSONArray("notices").length());

        String newSubscriber = ServerApi.getInstance().getSubscriptionId();
        assertNotEquals(oldSubscriber, newSubscriber);
        assertEquals("active", server.subscribers().get(newSubscriber).status);
        // The new subscriber carries the saved place under its uuid with its nickname, so the
        // saved locations were sent again during re-registration.
        assertEquals("Home", server.subscribers().get(newSubscriber).locations.get(home.getUuid()).label);
    }

    @Test
    public void anHttpErrorReachesTheCallersHandler() {
        // Stopping the server before the call makes the HTTP request fail.
        server.stop();
        Answer alerts = new Answer();
        ServerApi.getInstance().retrieveAlerts(alerts);
        // Only onFailure sets error, so a non-null value shows the failure reached the caller's
        // handler.
        assertNotNull(alerts.await().error);
    }

    @Test
    public void theSdkStateAndItsLocationsSurviveARestart() throws Exception {
        BSFavoriteLocationModel home = new BSFavoriteLocationModel(34.73, -86.59);
        home.setNickName("Home");
        home.setState("AL");
        // The state and one alert subscription give the saved JSON fields beyond the coordinates,
        // so the round trip covers them too.
        home.setSubscribedForCode(true, "TOR");
        home.initOnServer(new Answer());
        ForecastSdk.await(home::isRegisteredOnServer);
        BSFavLocManager.getInstance().addLocation(home);
        BSDeviceLocationModel device = new BSDeviceLocationModel(39.74, -104.99);
        device.setNickName("Current Location");
        device.setUserEnabled(true);
        BSDeviceManager.getInstance().setDeviceLocation(device);
        String subscriberId = ServerApi.getInstance().getSubscriptionId();
        // Snapshots taken before the restart are the reference values for what gets reloaded.
        JsonObject homeJson = home.toJson();
        JsonObject deviceJson = new BSDeviceLocationModel.BSDeviceModelSerializer().serialize(device, null, null).getAsJsonObject();
        // Drops the singletons but keeps the shared preferences, the way a new process would.
        ForecastSdk.restart();

        StartupManager.getInstance().beginStartup(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get(), true, true);

        assertEquals(subscriberId, ServerApi.getInstance().getSubscriptionId());
        assertTrue(ServerApi.getInstance().isAlertsActive());
        BSLocationModel loadedHome = BSFavLocManager.getInstance().getLocationForId(home.getUuid());
        // Equal JSON means every field that toJson writes was stored and read back.
        assertEquals(homeJson, loadedHome.toJson());
        assertTrue(loadedHome.isRegisteredOnServer());
        BSDeviceLocationModel loadedDevice = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        assertEquals(deviceJson, new BSDeviceLocationModel.BSDeviceModelSerializer().serialize(loadedDevice, null, null));
    }
}
