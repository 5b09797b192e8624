/*
 * Reads, swipes, saves and unsaves stories in the story view against the stub news server.
 * shownStory finds the resumed page among the story view's fragments and joins its title and text,
 * and savedCount reads the saved tab's list size. Together they check that the pager moves, that a
 * saved story enters and leaves the saved list, and that it still opens from its saved copy after
 * its section's content is deleted.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvabex.activity.StoryView;
import com.calvabex.database.ContentTable;
import com.calvabex.newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoryViewTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void openSectionFront() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        driver = AppDriver.startApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The shown page's title and text. */
    private String shownStory() {
        // The pager also keeps neighbouring pages as fragments; only the resumed one is on screen,
        // and if none is resumed the result is an empty string.
        for (Fragment page : ((StoryView) driver.current()).getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) {
                View view = page.getView();
                return ((TextView) view.findViewById(R.id.story_title)).getText() + "\n"
                        + ((TextView) view.findViewById(R.id.story_text)).getText();
            }
        }
        return "";
    }

    private int savedCount() {
        return ((ListView) driver.view("saved_list")).getAdapter().getCount();
    }

    @Test
    public void aStoryReadSwipedSavedAndUnsaved() {
        driver.tap("story_list", 1);
        assertTrue(driver.current() instanceof StoryView);
        // Row 1 of the section list opens the library story.
        assertEquals("Library extends weekend hours\nThe central library will stay open later on weekends.", shownStory().trim());

        driver.swipe("story_pager");
        // One swipe moves the pager from item 1, the tapped row, to item 2.
        assertEquals(2, ((ViewPager) driver.view("story_pager")).getCurrentItem());
        assertTrue(shownStory(), shownStory().startsWith("River bridge reopens after repairs\nThe river bridge reopened on Monday"));

        driver.tap("save", 0);
        // Once saved, the save button's label turns to Unsave.
        assertEquals("Unsave", ((TextView) driver.view("save")).getText().toString());
        driver.back().menu("open_sections").tap("saved", 0);
        assertEquals(1, savedCount());
        driver.tap("saved_list", 0);
        assertTrue(shownStory().startsWith("River bridge reopens after repairs"));

        // Tapping save again unsaves, so the saved list is empty after going back.
        driver.tap("save", 0).back();
        assertEquals(0, savedCount());
        assertEquals(View.VISIBLE, driver.view("saved_empty").getVisibility());
    }

    @Test
    public void aSavedStoryIsReadFromItsSavedCopyOnceItsSectionNoLongerKeepsIt() {
        driver.tap("story_list", 2).tap("save", 0).back();
        // Removes the stored content of section 1, so the following open cannot rely on that
        // section's rows.
        new ContentTable().deleteSectionContent(1);

        driver.menu("open_sections").tap("saved", 0).tap("saved_list", 0);
        assertTrue(shownStory(), shownStory().startsWith("River bridge reopens after repairs\nThe river bridge reopened on Monday"));
    }
}
