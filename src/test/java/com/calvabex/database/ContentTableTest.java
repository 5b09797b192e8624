/*
 * Tests ContentTable's item ordering and its stored-content queries. item() builds ContentItems
 * with optional publish and modified timestamps for the sort test, and add() inserts a story row
 * with a category, asset id and order into the app database for the query tests. The checks cover
 * newest-first sorting, lookup by asset id within a category, listing a category in sort order,
 * and deleting a section's rows.
 */
package com.calvabex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.calvabex.database.ContentTable.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentTableTest {

    private static ContentItem item(String assetId, String pubDate, String modifiedDate) {
        ContentItem item = new ContentItem();
        item.setAssetId(assetId);
        // A null date stays null, which is how the undated item is built.
        item.setPubDate(pubDate == null ? null : Timestamp.valueOf(pubDate));
        item.setModifiedPubDate(modifiedDate == null ? null : Timestamp.valueOf(modifiedDate));
        return item;
    }

    private static void add(ContentTable table, int category, String assetId, int order) {
        ContentValues values = new ContentValues();
        values.put(table.KEY_CATEGORY_ID, category);
        values.put(table.KEY_ASSET_ID, assetId);
        values.put(table.KEY_TYPE, "story");
        values.put(table.KEY_SUB_TYPE, "news");
        values.put(table.KEY_TITLE, "Title " + assetId);
        values.put(table.KEY_URI, "http://example/" + assetId);
        values.put(table.KEY_ORDER, order);
        // Every row gets the same type and subtype, so rows differ only in category, asset id and
        // order.
        table.addContent(Database.getDB(), values);
    }

    @Test
    public void itemsSortNewestFirstByModifiedThenPublishedDateWithUndatedLast() {
        ContentItem undated = item("u", null, null);
        ContentItem old = item("o", "2026-01-01 00:00:00", null);
        ContentItem edited = item("e", "2025-01-01 00:00:00", "2026-06-01 00:00:00");
        ContentItem fresh = item("f", "2026-03-01 00:00:00", null);
        List<ContentItem> items = new ArrayList<>(Arrays.asList(undated, old, edited, fresh));

        // The expected order shows a modified date outranking the publish date: edited, modified
        // latest, comes first though it was published earliest, then fresh and old by publish
        // date, and the undated item last.
        Collections.sort(items);

        assertEquals(Arrays.asList(edited, fresh, old, undated), items);
        // A dated item compares before an undated one.
        assertTrue(old.compareTo(undated) < 0);
    }

    @Test
    public void storyContentIsFoundByCategoryAndAssetIdAndCarriesItsIds() {
        ContentTable table = new ContentTable();
        add(table, 5, "a1", 1);
        add(table, 6, "a2", 0);

        ContentItem story = table.getStoryContent("a1", 5);
        assertEquals("a1", story.getAssetId());
        assertEquals("story", story.getType());
        assertEquals("news", story.getSubType());
        // A bare item holding only the asset id equals the stored one, so equality does not depend
        // on the title or URI.
        assertEquals(story, item("a1", null, null));
        // a1 was stored under category 5, so asking for it in category 6 returns null.
        assertNull(table.getStoryContent("a1", 6));
        // The reverse lookup finds the asset id from the stored URI within the category.
        assertEquals("a1", table.getAssetIdFromStoryUrl("http://example/a1", 5));
    }

    @Test
    public void contentListsFilterByCategoryInSortOrder() {
        ContentTable table = new ContentTable();
        add(table, 5, "a1", 2);
        add(table, 5, "a2", 1);
        add(table, 6, "b1", 0);

        // Order 1 lists before order 2, so a2 precedes a1 although it was inserted later.
        assertEquals(Arrays.asList(item("a2", null, null), item("a1", null, null)), table.getAllContentList(5, false));
        // Category -1 lists every row across categories, three here.
        assertEquals(3, table.getAllContentList(-1, false).size());
        table.deleteSectionContent(5);
        // After deletion, the emptied category gives null rather than an empty list.
        assertNull(table.getAllContentList(5, false));
    }
}
