package com.calvabex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.SectionHandler.NewsSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The main screen: the current section's stories, newest first, fetched from the news server and
 * kept in the database, so the kept ones show when the server can't be reached.
 */
public class SectionFront extends MFFragmentActivity {

    public static NewsSection mSection;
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
        instance = this;
        storyList = findViewById(R.id.story_list);
        emptyText = findViewById(R.id.empty_text);
        storyList.setEmptyView(emptyText);
        MFApp.onCreateDefaultActivity();

        NewsSection section = SectionHandler.getSection(getIntent().getIntExtra("SectionId", -1));
        SectionHandler.loadSection(section != null ? section : SectionHandler.getCurrentSection(), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MFApp.onResumeDefaultActivity();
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
        if (instance == this) {
            instance = null;
        }
    }

    public void onSectionChanged(NewsSection section) {
        SectionHandler.loadSection(section, false);
    }

    /** Shows the section and its stories; called through SectionHandler.loadSection. */
    public void loadSection(final NewsSection section, final boolean refresh) {
        mSection = section;
        if (section == null) {
            return;
        }
        setTitle(section.mLabel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Vector<ContentItem> stories = NetworkHelper.getSectionContents(getApplicationContext(), section, refresh);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (section.equals(mSection)) {
                            showStories(stories);
                        }
                    }
                });
            }
        }).start();
    }

    private void showStories(Vector<ContentItem> stories) {
        List<ContentItem> list = stories == null ? new ArrayList<ContentItem>() : new ArrayList<>(stories);
        Collections.sort(list);
        mContentList = list;
        storyList.setAdapter(new ArrayAdapter<ContentItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ContentItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
                return row;
            }
        });
    }

    /** Tells the user which section is now shown. */
    public void showToolTip() {
        if (mSection != null) {
            Toast.makeText(this, mSection.mLabel, Toast.LENGTH_SHORT).show();
        }
    }
}
