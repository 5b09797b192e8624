package com.calvabex.loginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvabex.AppDriver;
import com.calvabex.database.ProductsTable;
import com.calvabex.loginmanager.Subscription.Status;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void startApp() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        driver = AppDriver.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Status status(String productCode) {
        return Subscription.getStatus(AppDriver.app(), productCode);
    }

    @Test
    public void aLoginFromTheSettingsStoresTheProductsTheUserHolds() {
        driver.menu("open_settings").tap("settings_login", 0);
        driver.type("login_user", "reader").type("login_password", "wrong").tap("login_submit", 0);
        driver.until(() -> driver.visibleText().contains("Unauthorized"), 5000);
        assertEquals(Status.SL_NO_SUBSCRIPTION, status("sports"));

        driver.type("login_password", "press-pass").tap("login_submit", 0);
        driver.until(() -> status("sports") == Status.SL_SUBSCRIBED, 5000);
        assertEquals("reader", LoginManager.getLoggedInUserName());
        // Logged in without the product, or with it expired (archive), reads limited.
        assertEquals(Status.SL_LIMITED, status("archive"));
        assertEquals(Status.SL_LIMITED, status("weather-plus"));
        assertEquals(Status.SL_SUBSCRIBED, status(""));
    }

    @Test
    public void theAppsStartRestoresASavedLoginAndRefreshesATokenLogin() {
        ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(AppDriver.app());
        prefs.setLoginName("reader");
        prefs.setPassword("press-pass");
        prefs.setLoggedIn(true);
        AppDriver.app().onCreate();
        driver.until(() -> status("sports") == Status.SL_SUBSCRIBED, 5000);

        prefs.setLoggedIn(false);
        new ProductsTable().addProducts(new JSONArray());
        assertEquals(Status.SL_NO_SUBSCRIPTION, status("sports"));
        prefs.setAuthorisation(true);
        prefs.setRefreshToken("reader-refresh-1");
        AppDriver.app().onCreate();
        driver.until(() -> status("sports") == Status.SL_SUBSCRIBED, 5000);
        assertTrue(prefs.getAuthorisation());
    }
}
