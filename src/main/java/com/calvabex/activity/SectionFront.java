/*
 * Hosts the section's story list and a fragment container for the menu and About pages. Section
 * changes go through SectionHandler.loadSection, which calls back into loadSection here. A worker
 * thread fetches the stories through NetworkHelper.getSectionContents; on the UI thread they are
 * sorted into the static mContentList and shown, unless another section was picked meanwhile. A
 * tapped row opens the item at that position of mContentList in the player, photo viewer or story
 * screen, by its type.
 */
package com.calvabex.activity;

import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.calvabex.database.ContentTable;
import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.database.Database;
import com.calvabex.exoplayer.PlayerActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.pushnotification.SchemeUrlHandler;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;
import com.calvabex.utils.Weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The main screen: the current section's stories, newest first, fetched from the news server and
 * kept in the database, so the kept ones show when the server can't be reached. A tapped story
 * opens in the story screen; the action bar opens the menu page. Above the stories, the weather
 * widget shows the configured zip code's weather and opens its page.
 */
public class SectionFront extends MFFragmentActivity {

    /**
     * The last section asked for, set before its stories arrive; loadSection's callback compares
     * against it to drop stale results.
     */
    public static NewsSection mSection;
    /**
     * Shared statically with other screens; it is the very list the adapter shows, so a row's
     * position indexes it directly.
     */
    public static List<ContentItem> mContentList = new ArrayList<>();

    private static SectionFront instance;

    private ListView storyList;
    private TextView emptyText;

    public static SectionFront getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.section_front);
        // Set early so other code can reach this screen; onDestroy clears it only if no newer
        // screen has replaced it.
        instance = this;
        storyList = findViewById(R.id.story_list);
        emptyText = findViewById(R.id.empty_text);
        storyList.setEmptyView(emptyText);
        storyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openItem(position);
            }
        });
        findViewById(R.id.weatherLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Weather.onWeatherClicked(SectionFront.this);
            }
        });
        MFApp.onCreateDefaultActivity();

        // The SectionId extra defaults to -1; when it yields no section, the current one is loaded
        // instead, without forcing a refresh.
        NewsSection section = SectionHandler.getSection(getIntent().getIntExtra("SectionId", -1));
        SectionHandler.loadSection(section != null ? section : SectionHandler.getCurrentSection(), false);
        // A link the activity was opened with is handled after the section has started loading.
        if (getIntent().getData() != null) {
            openLink(getIntent().getDataString());
        }
    }

    /** Opens an app link (scheme://...); a content link reads the network, so on a worker thread. */
    void openLink(final String url) {
        // onProgressEnd may run on the worker thread, so the failure toast is posted to the UI
        // thread.
        final SchemeUrlHandler.OnProgressListener listener = new SchemeUrlHandler.OnProgressListener() {
            @Override
            public void onProgressStart() {
            }

            @Override
            public void onProgressEnd(boolean success) {
                if (!success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SectionFront.this, R.string.link_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        // Only links whose authority is content go off the UI thread; any other is processed at
        // once on it.
        if ("content".equalsIgnoreCase(Uri.parse(url).getAuthority())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SchemeUrlHandler.processUrl(SectionFront.this, url, listener);
                }
            }).start();
        } else {
            SchemeUrlHandler.processUrl(this, url, listener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MFApp.onResumeDefaultActivity();
        // The weather widget is refreshed each time the screen comes back, but only when weather
        // is available.
        if (Weather.isWeatherAvailable(this)) {
            Weather.setWeather(this, R.id.weatherLayout, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MFApp.onPauseDefaultActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MFApp.onDestroyDefaultActivity();
        // A newer SectionFront may already have set instance in its onCreate; this check keeps it
        // from being cleared.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.section_front, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.open_sections || item.getItemId() == R.id.open_settings) {
            showSettingsFragment(item.getItemId() == R.id.open_settings);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the menu page over the stories: on its settings tab when openSettings, else on the section picker. */
    public void showSettingsFragment(boolean openSettings) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping any earlier menu page, with everything above it, keeps a single menu page on the
        // back stack.
        manager.popBackStackImmediate(SettingsPage.ID, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Bundle args = new Bundle();
        args.putBoolean("openSettings", openSettings);
        SettingsPage page = new SettingsPage();
        page.setArguments(args);
        manager.beginTransaction().replace(R.id.section_front_container, page, SettingsPage.ID)
                .addToBackStack(SettingsPage.ID).commit();
    }

    public void showAboutFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.section_front_container, new AboutFragment(), AboutFragment.TAG)
                .addToBackStack(AboutFragment.TAG).commit();
    }

    public void onSectionChanged(NewsSection section) {
        SectionHandler.loadSection(section, false);
    }

    /** Shows the section and its stories; called through SectionHandler.loadSection. */
    public void loadSection(final NewsSection section, final boolean refresh) {
        mSection = section;
        // A null section still becomes mSection, so the results of any earlier request are dropped
        // as well.
        if (section == null) {
            return;
        }
        setTitle(section.mLabel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread as it reads the network; refresh is passed through
                // unchanged.
                final Vector<ContentItem> stories = NetworkHelper.getSectionContents(getApplicationContext(), section, refresh);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: pick A, then B quickly; if A's stories arrive after B was set,
                        // A.equals(B) fails and they are dropped.
                        if (section.equals(mSection)) {
                            showStories(stories);
                        }
                    }
                });
            }
        }).start();
    }

    private void showStories(Vector<ContentItem> stories) {
        // A null result shows the empty view; sorting a copy leaves the fetched vector as it was.
        List<ContentItem> list = stories == null ? new ArrayList<ContentItem>() : new ArrayList<>(stories);
        Collections.sort(list);
        mContentList = list;
        storyList.setAdapter(storyAdapter(this, list));
    }

    /** A list's rows for stories: each story's title over its description. */
    static ArrayAdapter<ContentItem> storyAdapter(Context context, List<ContentItem> list) {
        // text1 is passed so ArrayAdapter has a field to fill; getView then overwrites it with the
        // title and fills text2 with the description.
        return new ArrayAdapter<ContentItem>(context, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ContentItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
                return row;
            }
        };
    }

    /** Tells the user which section is now shown. */
    public void showToolTip() {
        if (mSection != null) {
            Toast.makeText(this, mSection.mLabel, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A video plays in the player, a gallery opens in the photo viewer with its photos, and a
     * story opens in the story screen.
     */
    private void openItem(int position) {
        // Indexes mContentList, the list the adapter shows, so the row position matches the story.
        ContentItem item = mContentList.get(position);
        if ("video".equalsIgnoreCase(item.getType())) {
            PlayerActivity.startActivity(this, false, true, false, item.getTitle(), item.getUri(), item.getShareUrl(),
                    mSection.mPrerollAdUrl, position);
        } else if ("gallery".equalsIgnoreCase(item.getType())) {
            // Gallery photos come from the local database by content id, and each gets the
            // gallery's share url before the viewer opens; when none are found nothing opens.
            Vector<ContentItem> photos = new ContentTable().getGalleryContent(Database.getDB(), item.getContentId(), this);
            if (photos != null) {
                for (ContentItem photo : photos) {
                    photo.setShareUrl(item.getShareUrl());
                }
                PhotoViewer.mPhotoList = photos;
                startActivity(new Intent(this, PhotoViewer.class).putExtra("AlbumTitle", item.getTitle()));
            }
        } else {
            StoryView.open(this, mContentList, mSection, position);
        }
    }
}
