/*
 * Checks that the section front lists the stories of the section it is given and keeps them for
 * reading once the stub news server is down. The app is launched through the splash screen with a
 * SectionId extra, sections are switched by calling SectionHandler.loadSection directly, and the
 * final switch back runs after the server has stopped, so it can succeed only from stored content.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.calvabex.activity.SectionFront;
import com.calvabex.activity.SplashScreen;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.SectionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SectionFrontTest {

    /**
     * True once the current screen is a section front whose story list has an adapter, that is,
     * once the list has been filled.
     */
    private static boolean listed(AppDriver driver) {
        return driver.current() instanceof SectionFront && ((ListView) driver.view("story_list")).getAdapter() != null;
    }

    @Test
    public void changingTheSectionListsItsStoriesAndKeptStoriesShowWithTheServerDown() throws Exception {
        NewsServer server = AppDriver.startNewsServer(new File("stubs/news-data"));
        AppDriver driver;
        try {
            // SectionId 3 picks the section the assertion below expects to be titled Sports.
            driver = new AppDriver().launch(new Intent(AppDriver.app(), SplashScreen.class).putExtra("SectionId", 3));
            driver.until(() -> listed(driver), 10000);
            assertEquals("Sports", driver.current().getTitle());
            assertTrue(driver.visibleText().contains("Hawks win home opener"));

            // Switching by name; the City Hall stories must replace the Sports list, not join it.
            SectionHandler.loadSection(SectionHandler.getSection("City Hall"), false);
            driver.until(() -> driver.visibleText().contains("Council passes winter budget"), 10000);
            assertFalse(driver.visibleText().contains("Hawks win home opener"));
        } finally {
            server.stop();
        }

        // The server was stopped in the finally block, so Sports must come back from what was
        // stored during the first load.
        SectionHandler.loadSection(SectionHandler.getSection(3), false);
        driver.until(() -> driver.visibleText().contains("Hawks win home opener"), 10000);
        assertEquals("Sports", driver.current().getTitle());
    }
}
