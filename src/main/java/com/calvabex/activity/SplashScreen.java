package com.calvabex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calvabex.database.ContentTable.ContentItem;
import com.calvabex.exoplayer.PlayerActivity;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.pushnotification.PushMessageHandler;
import com.calvabex.pushnotification.PushMessageHandler.PushData.PushType;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The launcher: reads the app configuration from the news server (keeping the stored one when the
 * server can't be reached), sets up the sections and opens the section front, handing on the
 * section that a push names, an article push or an app link as a link for the section front to
 * open, and opening a single-article push's story or a video push's player over it.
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
                    // Topics follow the new push details, compared with the stored ones.
                    FCMTopicManager.processNewTopics(config.optString("push_notification_details"));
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
        // A push's story URL comes as whizStoryXmlUrl for a single article, as WhizStoryUrl otherwise.
        String storyUrl = launch.hasExtra("whizStoryXmlUrl") ? launch.getStringExtra("whizStoryXmlUrl") : launch.getStringExtra("WhizStoryUrl");
        PushType pushType = (PushType) launch.getSerializableExtra("PushType");
        ContentItem story = (ContentItem) launch.getSerializableExtra("StoryFromPush");
        if (launch.getData() != null) {
            intent.setData(launch.getData());
        } else if (pushType == PushType.ARTICLE || (story == null && pushType == PushType.SINGLE_ARTICLE_PUSH)) {
            // The section front opens an article push's story as the app's content link does.
            intent.setData(Uri.parse("scheme://content").buildUpon().appendQueryParameter("url", storyUrl)
                    .appendQueryParameter("sectionId", String.valueOf(launch.getIntExtra("SectionId", 0))).build());
        }
        startActivity(intent);
        // A single-article push opens its story over the section front, a video push the player.
        if (story != null) {
            StoryView.open(this, Collections.singletonList(story), SectionHandler.getSection(story.getSectionID()), 0);
        } else if (pushType == PushType.VIDEO) {
            PlayerActivity.startActivity(this, false, false, true, "Push Video", storyUrl, "",
                    new ConfigPrefs.AppPrefs(this).getLiveVideoPrerollAd(), 0);
        }
        finish();
    }
}
