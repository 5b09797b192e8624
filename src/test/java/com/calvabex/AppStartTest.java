/*
 * Tests what happens when the app starts against a local news server that each test gets fresh in
 * @Before and stops in @After. The launcher intent must reach the section front with the first
 * section's stories newest first and the configured colour saved. A push intent carrying one
 * ContentItem must open that story with the section front beneath it. The ad settings must read
 * back through SettingsProvider while the raw preference file does not hold the partner keyword as
 * plain text.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.calvabex.activity.SectionFront;
import com.calvabex.activity.SplashScreen;
import com.calvabex.activity.StoryView;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;
import com.garrotor.advert.SplashAdManager;
import com.garrotor.advert.d.SettingsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        // The feed is read from the stubs/news-data directory, and each launch in these tests
        // fetches from this server.
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so a failed test never leaves its server running.
        server.stop();
    }

    @Test
    public void launcherReadsTheConfigurationAndOpensTheFirstSectionNewestFirst() {
        AppDriver driver = new AppDriver().launch(AppDriver.app().getPackageManager()
                .getLaunchIntentForPackage(AppDriver.app().getPackageName()));
        // Waiting on the list's adapter as well as the activity means the wait covers the stories
        // being filled in, not only the screen appearing; it gives up after 10000 ms.
        driver.until(() -> driver.current() instanceof SectionFront
                && ((ListView) driver.view("story_list")).getAdapter() != null, 10000);

        assertEquals("Top Stories", driver.current().getTitle());
        // The colour stored in AppPrefs must equal the configured value, which shows that launch
        // read the configuration and saved it.
        assertEquals(0xFF1F4E8C, new ConfigPrefs.AppPrefs(AppDriver.app()).getColorScheme());
        String text = driver.visibleText();
        int snow = text.indexOf("Storm brings first snow");
        int library = text.indexOf("Library extends weekend hours");
        int bridge = text.indexOf("River bridge reopens");
        // indexOf gives -1 when a headline is missing, so snow >= 0 together with the strict order
        // proves that all three are shown, newest first; the failure message is the whole visible
        // text.
        assertTrue(text, snow >= 0 && snow < library && library < bridge);
    }

    @Test
    public void aSingleArticlePushOpensItsStoryOverTheSectionFront() {
        // The story travels inside the intent under StoryFromPush, and PushNotification marks the
        // launch as coming from a push.
        ContentItem story = new ContentItem();
        story.setAssetId("push-1");
        story.setSectionId(3);
        story.setTitle("Ice storm closes schools");
        story.setContent("All district schools are closed today.");
        AppDriver driver = new AppDriver().launch(new Intent(AppDriver.app(), SplashScreen.class)
                .putExtra("StoryFromPush", story).putExtra("PushNotification", true));
        driver.until(() -> driver.current() instanceof StoryView, 10000);

        assertTrue(driver.visibleText().contains("Ice storm closes schools"));
        // Going back from the story must land on SectionFront, so the splash screen must have put
        // the section front under the story.
        driver.back();
        assertTrue(driver.current() instanceof SectionFront);
    }

    @Test
    public void startingTheAppStoresTheAdSettingsEncrypted() {
        Context app = AppDriver.app();
        // Checked before any SettingsProvider read: a dump of the raw preference file must not
        // contain the keyword.
        assertFalse(app.getSharedPreferences("VerveSupportSettings.SupportSettings", Context.MODE_PRIVATE)
                .getAll().toString().contains("citynews"));
        SettingsProvider provider = new SettingsProvider(app);
        // Read through the provider, the same keyword comes back decoded, both from the support
        // settings and from the splash ad settings.
        assertEquals("citynews", provider.getSupportSettings(app).getPartnerKeyword());
        assertEquals("citynews", provider.getSplashSettings(app).get(SplashAdManager.KEY_AD_KEYWORD, null, true));
        assertEquals("NEWS_AND_INFORMATION", provider.getSplashSettings(app).get(SplashAdManager.KEY_CATEGORY, null, true));
        assertTrue(provider.getSplashSettings(app).get(SplashAdManager.KEY_SHOW_ON_APP_START, false, true));
    }
}
