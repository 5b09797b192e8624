/*
 * Robolectric tests of login and subscription status, run against a news server whose users file
 * each test writes itself. The setup gives a single reader user a sports product that expires a
 * day after now and an archive product with a fixed, expired time. Subscription.getStatus is read
 * after logins made through the settings screen, after a login against the unmodified stub users,
 * and after restarts that restore a saved password login or a refresh-token login.
 */
package com.calvabex.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvabex.AppDriver;
import com.calvabex.database.ProductsTable;
import com.calvabex.loginmanager.Subscription.Status;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private NewsServer server;
    private AppDriver driver;

    /** The sample users hold no product in force; this test's reader holds sports for a day more and archive expired. */
    @Before
    public void startApp() throws Exception {
        // The sample data is copied, so replacing users.json leaves stubs/news-data unchanged for
        // other tests.
        File data = AppDriver.copyOfSampleData();
        // 86400000 ms is one day, so sports is still in force for the whole test run.
        JSONArray products = new JSONArray()
                .put(new JSONObject().put("product_code", "sports").put("expire_date", System.currentTimeMillis() + 86400000L))
                .put(new JSONObject().put("product_code", "archive").put("expire_date", 1704067200000L));
        // Overwrites the users file with just the reader, whose password and refresh token the
        // tests below use.
        Files.write(new File(data, "users.json").toPath(), new JSONArray().put(new JSONObject().put("username", "reader")
                .put("password", "press-pass").put("refresh_token", "reader-refresh-1").put("products", products)).toString().getBytes("UTF-8"));
        server = AppDriver.startNewsServer(data);
        driver = AppDriver.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Status status(String productCode) {
        // Status is read from the app's stored products, so the tests poll it after each login.
        return Subscription.getStatus(AppDriver.app(), productCode);
    }

    @Test
    public void aLoginFromTheSettingsStoresTheProductsTheUserHolds() {
        driver.menu("open_settings").tap("settings_login", 0);
        driver.type("login_user", "reader").type("login_password", "wrong").tap("login_submit", 0);
        // A wrong password must show Unauthorized and store nothing, so sports stays at no
        // subscription.
        driver.until(() -> driver.visibleText().contains("Unauthorized"), 5000);
        assertEquals(Status.SL_NO_SUBSCRIPTION, status("sports"));

        driver.type("login_password", "press-pass").tap("login_submit", 0);
        // The test waits until the stored products make sports subscribed, and then checks the
        // saved user name.
        driver.until(() -> status("sports") == Status.SL_SUBSCRIBED, 5000);
        assertEquals("reader", LoginManager.getLoggedInUserName());
        // Logged in without the product, or with it expired (archive), reads limited.
        assertEquals(Status.SL_LIMITED, status("archive"));
        assertEquals(Status.SL_LIMITED, status("weather-plus"));
        // With an empty product code, a logged-in user reads as subscribed.
        assertEquals(Status.SL_SUBSCRIBED, status(""));
    }

    @Test
    public void noSampleUserHoldsAProductInForce() throws Exception {
        // Swaps in a server on the unmodified stubs, where the class comment says no product is in
        // force, so the same login yields limited.
        server.stop();
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        driver.menu("open_settings").tap("settings_login", 0);
        driver.type("login_user", "reader").type("login_password", "press-pass").tap("login_submit", 0);
        driver.until(() -> "reader".equals(LoginManager.getLoggedInUserName()), 5000);
        assertEquals(Status.SL_LIMITED, status("sports"));
    }

    @Test
    public void theAppsStartRestoresASavedLoginAndRefreshesATokenLogin() throws Exception {
        // Saves login preferences as if a previous session had ended logged in, then restarts the
        // app from its launcher intent.
        ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(AppDriver.app());
        prefs.setLoginName("reader");
        prefs.setPassword("press-pass");
        prefs.setLoggedIn(true);
        driver.startAnew(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
        driver.until(() -> status("sports") == Status.SL_SUBSCRIBED, 5000);

        prefs.setLoggedIn(false);
        // Logging out in preferences and storing an empty product list leaves no products, so
        // sports falls back to no subscription.
        new ProductsTable().addProducts(new JSONArray());
        assertEquals(Status.SL_NO_SUBSCRIPTION, status("sports"));
        // This path sets only the authorisation flag and refresh token. The restart must fetch the
        // products again and keep authorisation set.
        prefs.setAuthorisation(true);
        prefs.setRefreshToken("reader-refresh-1");
        driver.startAnew(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
        driver.until(() -> status("sports") == Status.SL_SUBSCRIBED, 5000);
        assertTrue(prefs.getAuthorisation());
    }
}
