/*
 * Tests the metered paywall on Sports stories, which @Before opens from picker entry 2 before each
 * test. A free-story count and the month of the last free story are kept in UserPrefs; the tests
 * set both to reach a given state, then open stories and check for the lock, the PayMeterOverlay
 * prompt and the login offer. thisMonth gives the month index the tests store, so a month or a
 * whole year can be taken away by plain subtraction.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvabex.activity.PayMeterOverlay;
import com.calvabex.activity.StoryView;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PayMeterTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void openSports() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        driver = AppDriver.startApp().menu("open_sections").tap("list", 2);
        // The wait ensures the story list has been filled in before a test taps it.
        driver.until(() -> driver.visibleText().contains("Hawks win home opener"), 5000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static int thisMonth() {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so January of year Y is Y * 12 and one less is Y * 12 - 1,
        // December of the year before; subtracting 12 gives the same month a year earlier.
        return now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }

    private boolean locked() {
        // A story counts as locked while its story_locked view is visible.
        return driver.view("story_locked").getVisibility() == View.VISIBLE;
    }

    @Test
    public void freeStoriesAreCountedThenTheNextPaidOneIsBlockedAndLoginOffered() {
        driver.tap("story_list", 0);
        assertTrue(driver.current() instanceof StoryView);
        // Swiping to the next story brings up the second free-story prompt, read as the first line
        // of visible text.
        driver.swipe("story_pager");
        assertEquals("You have read 2 of 3 free items for this month. Please login to view complete story.",
                driver.visibleText().split("\n")[0]);
        // Opening the first story again now goes to the PayMeterOverlay prompt instead of straight
        // to the story.
        driver.tap("cancel", 0).back().tap("story_list", 0);
        assertTrue(driver.current() instanceof PayMeterOverlay);
        // Closing the prompt of the last free story offers the login.
        driver.tap("cancel", 0);
        assertTrue(driver.visibleText(), driver.visibleText().contains("Log in to read on"));
        // Even with the login offered, the story itself is not locked.
        assertTrue(!locked());

        // The next story goes past the free limit: after login is chosen it is locked with the
        // login offer shown, and the stored count has reached 4.
        driver.back().tap("story_list", 1).tap("login", 0);
        assertTrue(driver.visibleText(), locked() && driver.visibleText().contains("Log in to read on"));
        assertEquals(4, new ConfigPrefs.UserPrefs(AppDriver.app()).getFreeStoryViewedCount());
    }

    @Test
    public void theFreeCountStartsAnewEachMonthAYearLaterToo() {
        ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(AppDriver.app());
        int month = thisMonth();
        prefs.setFreeStoryViewedCount(3);
        prefs.setLastFreeStoryViewedInMonth(month);
        // With 3 already read this month, the first story is locked once its prompt is cancelled.
        driver.tap("story_list", 0).tap("cancel", 0);
        assertTrue(locked());
        driver.back();

        for (int monthsAgo : new int[] {1, 12}) {
            prefs.setFreeStoryViewedCount(3);
            // A stored month 1 or 12 before now must both count as a new month, so the count
            // starts again at 1 and the story opens unlocked.
            prefs.setLastFreeStoryViewedInMonth(month - monthsAgo);
            driver.tap("story_list", 0);
            assertTrue(driver.visibleText(), driver.current() instanceof StoryView && !locked());
            assertEquals(1, prefs.getFreeStoryViewedCount());
            driver.back();
        }
    }

    @Test
    public void aSecondPromptLaunchedOverTheFirstClosesAndLeavesTheFirstsLogin() {
        ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(AppDriver.app());
        // One free story read this month makes the first tap open the prompt.
        prefs.setFreeStoryViewedCount(1);
        prefs.setLastFreeStoryViewedInMonth(thisMonth());
        driver.tap("story_list", 0).until(() -> driver.current() instanceof PayMeterOverlay, 5000);
        Activity first = driver.current();
        // Launching a second prompt over the first leaves the first one as the current activity.
        driver.launch(new Intent(AppDriver.app(), PayMeterOverlay.class));
        assertSame(first, driver.current());
        // Login from the first prompt leads to the story view with the login offer shown.
        driver.tap("login", 0);
        assertTrue(driver.visibleText(), driver.current() instanceof StoryView && driver.visibleText().contains("Log in to read on"));
    }
}
