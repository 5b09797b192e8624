package com.calvabex.activity;

import android.content.Intent;
import android.os.Bundle;

import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The launcher: reads the app configuration from the news server (keeping the stored one when the
 * server can't be reached), sets up the sections and opens the section front, handing on the
 * section that a push names, with the story that a single-article push carries over it.
 */
public class SplashScreen extends MFActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject config = NetworkHelper.getAppConfig(SplashScreen.this);
                if (config != null) {
                    new ConfigPrefs.AppPrefs(SplashScreen.this).setConfig(config);
                }
                SectionHandler.initSections(SplashScreen.this, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openSectionFront();
                    }
                });
            }
        }).start();
    }

    private void openSectionFront() {
        Intent intent = new Intent(this, SectionFront.class);
        Intent launch = getIntent();
        if (launch.hasExtra("SectionId")) {
            intent.putExtra("SectionId", launch.getIntExtra("SectionId", -1));
        }
        intent.putExtra("PushNotification", launch.getBooleanExtra("PushNotification", false));
        startActivity(intent);
        // A single-article push opens its story over the section front.
        ContentItem story = (ContentItem) launch.getSerializableExtra("StoryFromPush");
        if (story != null) {
            StoryView.open(this, Collections.singletonList(story), SectionHandler.getSection(story.getSectionID()), 0);
        }
        finish();
    }
}
