/*
 * Robolectric tests of how NetworkHelper fetches section feeds from a local server that serves a
 * copy of the sample data. Setup stores the app config fetched from that server, initialises the
 * sections, and keeps section 1. The tests check parsed story fields, then edit stories.json on
 * disk to show three things: an unchanged modified time keeps the stored stories, a forced refresh
 * re-reads them, and a newer time replaces them.
 */
package com.calvabex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvabex.AppDriver;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelperTest {

    private File data;
    private NewsServer server;
    private SectionHandler.NewsSection topStories;

    @Before
    public void setUp() throws Exception {
        data = AppDriver.copyOfSampleData();
        server = AppDriver.startNewsServer(data);
        // Order matters here: the config is stored first, then sections are initialised, and only
        // then is section 1 looked up.
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(NetworkHelper.getAppConfig(AppDriver.app()));
        SectionHandler.initSections(AppDriver.app(), null);
        topStories = SectionHandler.getSection(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ContentItem find(Vector<ContentItem> items, String assetId) {
        // Returns the first item with the asset id, or null. The tests use null to assert that a
        // story was dropped.
        for (ContentItem item : items) {
            if (item.getAssetId().equals(assetId)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void feedIsParsedIntoTheSectionsKeptStories() {
        Vector<ContentItem> stories = NetworkHelper.getSectionContents(AppDriver.app(), topStories, false);

        // The section keeps three stories, and the snow story carries its author, two media items
        // and a video.
        assertEquals(3, stories.size());
        ContentItem snow = find(stories, "top-2");
        assertEquals("Storm brings first snow of the season", snow.getTitle());
        assertEquals("J. Park", snow.getAuthor());
        assertEquals(2, snow.getMediaCount());
        assertTrue(snow.hasVideo());
        // The modified publish date must survive parsing with its time of day, shown in the
        // Timestamp string form.
        assertEquals("2026-12-15 13:15:00.0", find(stories, "top-3").getModifiedPubDate().toString());
        // Section 21 is fetched separately to check that the paid flag is parsed.
        assertTrue(find(NetworkHelper.getSectionContents(AppDriver.app(), SectionHandler.getSection(21), false), "hall-1").isPaid());
    }

    @Test
    public void onlyNewerStoriesReplaceTheKeptOnes() throws Exception {
        // The first fetch records the feed's modified time, which the later fetches compare
        // against.
        NetworkHelper.getSectionContents(AppDriver.app(), topStories, false);
        File stories = new File(data, "stories.json");
        String original = new String(Files.readAllBytes(stories.toPath()), StandardCharsets.UTF_8);

        // Same modified time: the server answers 304 and the kept story stays.
        Files.write(stories.toPath(), original.replace("Library extends weekend hours", "Library closes").getBytes(StandardCharsets.UTF_8));
        assertEquals("Library extends weekend hours", find(NetworkHelper.getSectionContents(AppDriver.app(), topStories, false), "top-3").getTitle());
        // A refresh asks for everything again.
        assertEquals("Library closes", find(NetworkHelper.getSectionContents(AppDriver.app(), topStories, true), "top-3").getTitle());

        // A newer modified time replaces the kept stories, dropping ones the feed no longer has.
        Files.write(stories.toPath(), original.replace("2026-12-15 13:15:00", "2026-12-17 09:00:00")
                .replace("\"asset_id\": \"top-1\"", "\"asset_id\": \"top-9\"").getBytes(StandardCharsets.UTF_8));
        Vector<ContentItem> updated = NetworkHelper.getSectionContents(AppDriver.app(), topStories, false);
        assertEquals(null, find(updated, "top-1"));
        assertEquals("River bridge reopens after repairs", find(updated, "top-9").getTitle());
    }
}
