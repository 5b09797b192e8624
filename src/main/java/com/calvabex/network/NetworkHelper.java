package com.calvabex.network;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.Database;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.SectionHandler.SectionType;
import com.calvabex.utils.Utils;
import com.calvabex.utils.Weather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Talks to the news server: the app configuration, each section's stories, the story search,
 * ISay submissions and the weather. Calls block, so they run off the UI thread. The server is named by the
 * news_server_url setting.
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

    /** A URL as it is, or a path on the news server as its URL. */
    public static String resolve(Context context, String urlOrPath) {
        return urlOrPath.contains("://") ? urlOrPath : serverUrl(context, urlOrPath);
    }

    /** Whether the device is online; when it is not, showUserMessage has a toast say so. */
    public static boolean isNetworkConnected(Context context, boolean showUserMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showUserMessage) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
        return connected;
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
        String feedUrl = resolve(context, section.mUrl == null || section.mUrl.isEmpty() ? "stories" : section.mUrl);
        feedUrl = Uri.parse(feedUrl).buildUpon()
                .appendQueryParameter("section", String.valueOf(section.mSectionId))
                .appendQueryParameter("modified", String.valueOf(modified)).build().toString();
        try {
            HttpURLConnection connection = open(feedUrl);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject feed = new JSONObject(readInputStream(connection.getInputStream(), 0));
                JSONArray stories = feed.getJSONArray("stories");
                if (stories.length() > 0) {
                    storeStories(section.mSectionId, stories);
                }
                userPrefs.setLastModified(section.mSectionId, feed.optLong("modified"));
            }
        } catch (Exception e) {
            Utils.log("NetworkHelper.getSectionContents: " + e);
        }
        return new ContentTable().getAllContentList(section.mSectionId, true);
    }

    /**
     * Fetches every story-list section's stories again, so they are kept for reading offline; runs
     * on its own thread and tells in a toast how many sections have stories kept.
     */
    public static void downloadForOffline(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int kept = keepSections(app, SectionHandler.getSectionList());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app, app.getString(R.string.offline_kept, kept), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private static int keepSections(Context context, List<NewsSection> sections) {
        int kept = 0;
        for (NewsSection section : sections) {
            if (section.mSectionType == SectionType.LIST && getSectionContents(context, section, true) != null) {
                kept++;
            }
            kept += keepSections(context, section.mSubSectionList);
        }
        return kept;
    }

    /**
     * The stories that the server's search (the configuration's search_url) finds for the words,
     * with their text; empty for blank words, or when the search can't be had.
     */
    public static Vector<ContentItem> searchStories(Context context, String words) {
        Vector<ContentItem> found = new Vector<>();
        String searchUrl = new ConfigPrefs.AppPrefs(context).getSearchUrl();
        if (words == null || words.trim().isEmpty() || searchUrl.isEmpty()) {
            return found;
        }
        try {
            HttpURLConnection connection = open(Uri.parse(resolve(context, searchUrl)).buildUpon()
                    .appendQueryParameter("q", words.trim()).build().toString());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONArray stories = new JSONObject(readInputStream(connection.getInputStream(), 0)).getJSONArray("stories");
                for (int i = 0; i < stories.length(); i++) {
                    found.add(toContentItem(stories.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Utils.log("NetworkHelper.searchStories: " + e);
        }
        return found;
    }

    public static ContentItem toContentItem(JSONObject story) throws Exception {
        ContentItem item = new ContentItem();
        item.setSectionId(story.optLong("section_id"));
        item.setAssetId(story.getString("asset_id"));
        item.setType(story.optString("type", "story"));
        item.setTitle(story.getString("title"));
        item.setDescription(story.optString("description"));
        item.setContent(story.optString("content"));
        item.setAuthor(story.optString("author"));
        item.setUrl(story.getString("uri"));
        item.setShareUrl(story.optString("share_url"));
        item.setIsPaid(story.optBoolean("paid"));
        if (story.optJSONArray("media") != null) {
            item.setMediaList(story.getJSONArray("media").toString());
        }
        try {
            item.setPubDate(Timestamp.valueOf(story.getString("pub_date")));
        } catch (Exception e) {
            item.setPubDate(null);
        }
        return item;
    }

    /** Posts an ISay submission to the configuration's isay_url; true when the server took it. */
    public static boolean sendISay(Context context, JSONObject submission) {
        String isayUrl = new ConfigPrefs.AppPrefs(context).getISayUrl();
        if (isayUrl.isEmpty()) {
            return false;
        }
        try {
            HttpURLConnection connection = open(resolve(context, isayUrl));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(submission.toString().getBytes("UTF-8"));
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Utils.log("NetworkHelper.sendISay: " + e);
            return false;
        }
    }

    /**
     * The weather feed at url, a URL or a path on the news server; "" asks for the configured zip
     * code's weather at the configuration's weather_url. Its callers always ask for the native
     * (full) weather, which the feed carries. Returns null when the weather can't be had.
     */
    public static Weather.WeatherInfo getWeather(Context context, boolean isNativeWeather, String url) {
        try {
            String weatherUrl;
            if (url == null || url.isEmpty()) {
                ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(context);
                weatherUrl = Uri.parse(resolve(context, appPrefs.getWeatherUrl())).buildUpon()
                        .appendQueryParameter("zip", appPrefs.getZipCode()).build().toString();
            } else {
                weatherUrl = resolve(context, url);
            }
            HttpURLConnection connection = open(weatherUrl);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return toWeatherInfo(new JSONObject(readInputStream(connection.getInputStream(), 0)));
            }
        } catch (Exception e) {
            Utils.log("NetworkHelper.getWeather: " + e);
        }
        return null;
    }

    /**
     * The weather feed's models: "current", "hours", "days" and "station_forecast" hold the models'
     * fields by name, "radar" and "details_url" the radar page and the weather's details page.
     * Current conditions make it native weather, and give the widget's location, condition,
     * temperature and icon.
     */
    static Weather.WeatherInfo toWeatherInfo(JSONObject feed) throws Exception {
        Weather.WeatherInfo info = new Weather.WeatherInfo();
        JSONObject current = feed.optJSONObject("current");
        if (current != null) {
            info.currentWeatherInfo = fill(new Weather.CurrentWeather(), current);
            info.mLocation = info.currentWeatherInfo.location;
            info.mConditionText = info.currentWeatherInfo.weatherDesc;
            info.mTemperature = info.currentWeatherInfo.tempF;
            info.mWeatherImage = info.currentWeatherInfo.weatherIconUrl;
            info.hasNativeWeatherInfo = true;
        }
        JSONObject station = feed.optJSONObject("station_forecast");
        if (station != null) {
            info.stationForecast = fill(new Weather.StationForecast(), station);
        }
        info.hourWeathers = new ArrayList<>();
        JSONArray hours = feed.optJSONArray("hours");
        for (int i = 0; hours != null && i < hours.length(); i++) {
            info.hourWeathers.add(fill(new Weather.HourWeather(), hours.getJSONObject(i)));
        }
        info.dayWeathers = new ArrayList<>();
        JSONArray days = feed.optJSONArray("days");
        for (int i = 0; days != null && i < days.length(); i++) {
            info.dayWeathers.add(fill(new Weather.DayWeather(), days.getJSONObject(i)));
        }
        info.radar = feed.optString("radar", null);
        info.mWeatherDetailsUrl = feed.optString("details_url", null);
        return info;
    }

    /** Sets each of the model's String fields that the JSON object names to its value as text. */
    private static <T> T fill(T model, JSONObject json) throws Exception {
        for (Field field : model.getClass().getFields()) {
            if (field.getType() == String.class && json.has(field.getName())) {
                field.set(model, json.getString(field.getName()));
            }
        }
        return model;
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
                storePhotos(table, story, values.getAsLong(table.KEY_CONTENT_ID));
            }
            Database.getDB().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            Database.getDB().endTransaction();
        }
    }

    /** A gallery's photos, kept under the gallery's content id as their parent, in no section. */
    private static void storePhotos(ContentTable table, JSONObject story, long galleryId) throws Exception {
        JSONArray photos = story.optJSONArray("photos");
        if (photos == null) {
            return;
        }
        table.deleteGalleryContent(galleryId);
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put(table.KEY_CONTENT_ID, i);
            values.put(table.KEY_CATEGORY_ID, 0);
            values.put(table.KEY_ASSET_ID, story.getString("asset_id") + "/" + i);
            values.put(table.KEY_PARENT_ID, galleryId);
            values.put(table.KEY_TYPE, "photo");
            values.put(table.KEY_TITLE, photo.optString("title"));
            values.put(table.KEY_DESCRIPTION, photo.optString("description"));
            values.put(table.KEY_ICON_URI, photo.optString("icon_uri", photo.getString("uri")));
            values.put(table.KEY_URI, photo.getString("uri"));
            table.addContent(Database.getDB(), values);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    /** Whether the device is online through Wi-Fi. */
    public static boolean isOnWiFi() {
        ConnectivityManager manager = (ConnectivityManager) MFApp.getMFAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The short form of a URL for a tweet. The app has no URL shortener configured, so the URL is
     * shared as it is.
     */
    public static String createShortUrl(String longUrl) {
        return longUrl;
    }
}
