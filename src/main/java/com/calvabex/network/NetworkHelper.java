package com.calvabex.network;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.Database;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Talks to the news server: the app configuration and each section's stories. Calls block, so
 * they run off the UI thread. The server is named by the news_server_url setting.
 */
public class NetworkHelper {

    private static final int TIMEOUT_MS = 8000;

    /** Reads the whole stream as UTF-8 text; a positive maxLength stops reading there. */
    protected static String readInputStream(InputStream in, int maxLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            if (maxLength > 0 && out.size() >= maxLength) {
                break;
            }
        }
        in.close();
        String text = out.toString("UTF-8");
        return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    static String serverUrl(Context context, String path) {
        return Uri.parse(context.getString(R.string.news_server_url)).buildUpon()
                .appendEncodedPath(path).build().toString();
    }

    /** The app configuration from the server, or null when it can't be had. */
    public static JSONObject getAppConfig(Context context) {
        try {
            HttpURLConnection connection = open(serverUrl(context, "config"));
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return new JSONObject(readInputStream(connection.getInputStream(), 0));
            }
        } catch (Exception e) {
            Utils.log("NetworkHelper.getAppConfig: " + e);
        }
        return null;
    }

    /**
     * The section's stories. The server is asked for the stories changed since the time of those
     * kept in the database: when it has newer ones they replace the kept ones, and when it has
     * none, or can't be reached, the kept ones are returned. refresh asks for all stories again.
     * Returns null when there are none.
     */
    public static Vector<ContentItem> getSectionContents(Context context, NewsSection section, boolean refresh) {
        ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(context);
        long modified = refresh ? 0 : userPrefs.getLastModified(section.mSectionId);
        String feedUrl = section.mUrl == null || section.mUrl.isEmpty() ? "stories" : section.mUrl;
        if (!feedUrl.contains("://")) {
            feedUrl = serverUrl(context, feedUrl);
        }
        feedUrl = Uri.parse(feedUrl).buildUpon()
                .appendQueryParameter("section", String.valueOf(section.mSectionId))
                .appendQueryParameter("modified", String.valueOf(modified)).build().toString();
        try {
            HttpURLConnection connection = open(feedUrl);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject feed = new JSONObject(readInputStream(connection.getInputStream(), 0));
                storeStories(section.mSectionId, feed.getJSONArray("stories"));
                userPrefs.setLastModified(section.mSectionId, feed.optLong("modified"));
            }
        } catch (Exception e) {
            Utils.log("NetworkHelper.getSectionContents: " + e);
        }
        return new ContentTable().getAllContentList(section.mSectionId, true);
    }

    /** Replaces the section's kept stories, keeping the feed's order as their sort order. */
    static void storeStories(int sectionId, JSONArray stories) {
        ContentTable table = new ContentTable();
        Database.getDB().beginTransaction();
        try {
            table.deleteSectionContent(sectionId);
            for (int i = 0; i < stories.length(); i++) {
                JSONObject story = stories.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(table.KEY_CONTENT_ID, story.optLong("content_id", i));
                values.put(table.KEY_CATEGORY_ID, sectionId);
                values.put(table.KEY_ASSET_ID, story.getString("asset_id"));
                values.put(table.KEY_TYPE, story.optString("type", "story"));
                values.put(table.KEY_SUB_TYPE, story.optString("subtype"));
                values.put(table.KEY_TITLE, story.getString("title"));
                values.put(table.KEY_DESCRIPTION, story.optString("description"));
                values.put(table.KEY_CONTENT, story.optString("content"));
                values.put(table.KEY_AUTHOR, story.optString("author"));
                values.put(table.KEY_PUBDATE, story.optString("pub_date", null));
                values.put(table.KEY_MODIFIED_DATE, story.optString("modified_date", null));
                values.put(table.KEY_URI, story.getString("uri"));
                values.put(table.KEY_ICON_URI, story.optString("icon_uri"));
                values.put(table.KEY_SHARE_URL, story.optString("share_url"));
                values.put(table.KEY_PAID, story.optBoolean("paid") ? 1 : 0);
                values.put(table.KEY_ORDER, i);
                JSONArray media = story.optJSONArray("media");
                if (media != null) {
                    ContentItem item = new ContentItem();
                    item.setMediaList(media.toString());
                    values.put(table.KEY_MEDIA, media.toString());
                    values.put(table.KEY_MEDIA_COUNT, item.getMediaCount());
                    values.put(table.KEY_HAS_VIDEO, item.hasVideo() ? 1 : 0);
                }
                table.addContent(Database.getDB(), values);
            }
            Database.getDB().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Database.getDB().endTransaction();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
