/*
 * Exercises the search tab against the stub news server: setup starts the server and app and opens
 * search from the sections menu, and search() types words, submits them and returns the listed
 * titles one per line. Tests check which stories match, that a result opens its story, that a paid
 * story found by search is metered and locked, and that unmatched or blank queries list nothing.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.calvabex.activity.StoryView;
import com.calvabex.database.ContentTable.ContentItem;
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
public class SearchTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void openSearchTab() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        driver = AppDriver.startApp();
        // The search tab is reached through the sections menu, so each test begins on the search
        // field.
        driver.menu("open_sections").tap("search", 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The titles that a search for the words lists. */
    private String search(String words) {
        driver.type("search_text", words).tap("search_go", 0);
        ListView results = (ListView) driver.view("search_list");
        // Results load asynchronously; a null adapter means the list has not been filled yet.
        driver.until(() -> results.getAdapter() != null, 10000);
        StringBuilder titles = new StringBuilder();
        // Each title ends in a newline, so no results give an empty string.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            titles.append(((ContentItem) results.getAdapter().getItem(i)).getTitle()).append('\n');
        }
        return titles.toString();
    }

    @Test
    public void searchListsTheStoriesHoldingTheWordAndOpensThem() {
        // Results come in this fixed order; the third row, index 2, is the schools story opened
        // next.
        assertEquals("Storm brings first snow of the season\nCouncil passes winter budget\nSchools plan for snow days\n",
                search("Snow"));

        driver.tap("search_list", 2);
        assertTrue(driver.current() instanceof StoryView);
        assertTrue(driver.visibleText().contains("District schools will switch to remote lessons when closed."));
    }

    @Test
    public void aPaidStoryFoundIsCountedAndLockedAsFromItsSectionAndAStoryShowsItsMedia() {
        ConfigPrefs.UserPrefs prefs = new ConfigPrefs.UserPrefs(AppDriver.app());
        Calendar now = Calendar.getInstance();
        // Months are counted as year times 12 plus the zero-based month, for example year Y in its
        // sixth month gives Y*12+5, so the stored count of 3 counts as already used this month
        // rather than being reset.
        prefs.setFreeStoryViewedCount(3);
        prefs.setLastFreeStoryViewedInMonth(now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH));
        search("Hawks");
        // Tapping cancel leaves the paid story showing in its locked state.
        driver.tap("search_list", 0).tap("cancel", 0);
        assertEquals(View.VISIBLE, driver.view("story_locked").getVisibility());
        // The view is still counted, taking the monthly count from 3 to 4.
        assertEquals(4, prefs.getFreeStoryViewedCount());

        driver.back();
        search("Storm");
        driver.tap("search_list", 0);
        assertEquals(View.VISIBLE, driver.view("media_pager").getVisibility());
    }

    @Test
    public void aWordNoStoryHoldsAndABlankSearchListNone() {
        assertEquals("", search("zebra"));
        assertEquals(View.VISIBLE, driver.view("search_empty").getVisibility());
        // Whitespace-only input lists nothing, the same as a word with no match.
        assertEquals("", search("   "));
    }
}
