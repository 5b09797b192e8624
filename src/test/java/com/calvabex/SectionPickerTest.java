/*
 * Tests the section picker in the menu. Setup copies the sample data, adds a weather-map section
 * with a short URL to its config, starts the server on that copy and opens the app. Each test
 * opens the open_sections menu and taps a row of list, then checks the result: a sub-section loads
 * in the section front with the menu closed, Firebase logs a SectionViewed event, a web section
 * opens the Webkit page, and the weather map shows a toast and starts no activity.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;
import android.widget.TextView;

import com.calvabex.activity.SectionFront;
import com.calvabex.activity.Webkit;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.ui.WhizWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SectionPickerTest {

    private NewsServer server;
    private AppDriver driver;

    /** Starts the app on a copy of the sample data whose last section is a weather map with a short URL. */
    @Before
    public void openSectionFront() throws Exception {
        // A copy is edited so the shared stub data stays unchanged for other tests.
        File data = AppDriver.copyOfSampleData();
        File config = new File(data, "config.json");
        // The replace anchors on the end of the ISAY entry and appends section 6 right after it;
        // if the config lacks that exact text nothing is added and row 5 has no weather map to
        // tap.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("\"type\": \"ISAY\"}",
                "\"type\": \"ISAY\"},\n    {\"id\": 6, \"label\": \"Weather Map\", \"type\": \"WSI_WEATHER\", \"url\": \"key1\"}"));
        server = AppDriver.startNewsServer(data);
        driver = AppDriver.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPickedSubSectionLoadsInTheSectionFront() {
        driver.menu("open_sections");
        assertEquals("Sections", ((TextView) driver.view("fragmentTitle")).getText().toString());
        // Row 1 of the top list opens childList, whose first row is expected to load City Hall.
        driver.tap("list", 1).tap("childList", 0);

        driver.until(() -> driver.visibleText().contains("Council passes winter budget"), 10000);
        assertEquals("City Hall", driver.current().getTitle());
        // After a pick, the settings menu fragment is no longer attached.
        assertNull(((SectionFront) driver.current()).getSupportFragmentManager().findFragmentByTag("SETTINGS_PAGE_FRAGMENT"));
    }

    @Test
    public void firebaseRecordsAPickedSectionsEvent() {
        // Lets the FA tag log at verbose level, where the event line checked below is written.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        driver.menu("open_sections").tap("list", 2);
        driver.until(() -> ShadowLog.getLogsForTag("FA").stream()
                .anyMatch(log -> log.msg.contains("Logging event: origin=app,name=SectionViewed")), 10000);
    }

    @Test
    public void aWebSectionOpensItsPage() {
        driver.menu("open_sections").tap("list", 3);

        assertTrue(driver.current() instanceof Webkit);
        assertEquals("http://127.0.0.1:8480/story/top-2",
                shadowOf((WhizWebView) driver.view("webview")).getLastLoadedUrl());
    }

    @Test
    public void aWeatherMapWithAShortUrlTellsTheUserInsteadOfCrashing() {
        // Row 5 is the weather map added in setup.
        driver.menu("open_sections").tap("list", 5);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong"));
        // No activity may start; the short URL is reported by toast instead.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }
}
