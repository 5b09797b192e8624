/*
 * Checks how push topics follow the server configuration and the user's choices, judged by the
 * topic set CloudMessagingStandIn reports and the subscribe requests it logged. Tests store the
 * config's push_notification_details tags through ConfigPrefs, read the resulting topics from
 * FCMTopicManager and save choices. Subscription changes arrive asynchronously, so the tests poll
 * with AppDriver.until. They cover default topics and notification channels at launch, the
 * settings switches, new and dropped server tags, a tag whose case changes, and that nothing is
 * subscribed while push is disabled.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvabex.activity.SplashScreen;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.pushnotification.WhizFCMInterface;
import com.calvabex.utils.ConfigPrefs;
import com.google.android.gms.cloudmessaging.CloudMessagingStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTopicsTest {

    /**
     * Compares as sets, so order is ignored but the match is exact: an extra or missing topic
     * fails, and with no arguments it holds only when nothing is subscribed.
     */
    private static boolean subscribed(String... topics) {
        return CloudMessagingStandIn.subscribedTopics().equals(new HashSet<>(Arrays.asList(topics)));
    }

    /**
     * Wraps a tag array in the shape the config keeps under push_notification_details; the test
     * strings rely on JSONArray's lenient syntax with unquoted keys and single-quoted defaults.
     */
    private static JSONObject details(String tags) throws Exception {
        return new JSONObject().put("push_notification_details", new JSONObject().put("tags", new JSONArray(tags)));
    }

    @Test
    public void theAppSubscribesDefaultTopicsMakesItsChannelsAndTheSettingsSwitchTopics() throws Exception {
        NewsServer server = AppDriver.startNewsServer(new File("stubs/news-data"));
        try {
            // Launched through the splash screen with a managenotifications view URI; the later
            // taps expect the topic list and the push switch to be on screen.
            AppDriver driver = new AppDriver().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("scheme://managenotifications"))
                    .setClass(AppDriver.app(), SplashScreen.class));
            // At first launch the default topics appear with no user action.
            driver.until(() -> subscribed("all", "all_android", "breaking", "weather"), 20000);
            List<String> channels = new ArrayList<>();
            for (NotificationChannel channel : ((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannels()) {
                channels.add(channel.getId());
            }
            assertTrue(channels.containsAll(Arrays.asList("News alerts", "News alerts with sound", "Quiet news alerts")));

            driver.until(() -> driver.visibleText().contains("Weather alerts"), 10000);
            // The two taps toggle the first two rows of topic_list; the set expected afterwards
            // has sports in place of breaking.
            driver.tap("topic_list", 1).tap("topic_list", 0);
            driver.until(() -> subscribed("all", "all_android", "sports", "weather"), 20000);
            // Turning the push_enabled switch off must unsubscribe every topic, all and
            // all_android included.
            driver.tap("push_enabled", 0);
            driver.until(() -> subscribed(), 20000);
        } finally {
            server.stop();
        }
    }

    @Test
    public void newServerTagsReachTheUsersTopicsAndDroppedOnesLeave() throws Exception {
        AppDriver driver = new AppDriver();
        // Breaking is a default and Sports is not; the user then reverses both choices before
        // saving.
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(details(
                "[{name:Breaking,tag:breaking,default:'1'},{name:Sports,tag:sports,default:'0'}]"));
        List<FCMTopicManager.Topic> topics = FCMTopicManager.getPushTopicList();
        topics.get(0).userSelected = false;
        topics.get(1).userSelected = true;
        FCMTopicManager.saveUserPushTopicPrefs(topics);
        // The expected set is exactly sports, the one topic the user kept.
        driver.until(() -> subscribed("sports"), 20000);

        // The new tag list drops Breaking, keeps Sports and adds Local with default '1', so Sports
        // keeps the user's choice and Local comes in selected, giving sports and local.
        FCMTopicManager.processNewTopics(details(
                "[{name:Sports,tag:sports,default:'0'},{name:Local,tag:local,default:'1'}]").getString("push_notification_details"));
        driver.until(() -> subscribed("sports", "local"), 20000);
        List<FCMTopicManager.Topic> now = FCMTopicManager.getPushTopicList();
        // The dropped topic leaves the list instead of staying unselected, and the order follows
        // the server's list.
        assertEquals(2, now.size());
        assertEquals("Sports", now.get(0).displayName);
        assertTrue(now.get(0).userSelected);
        assertEquals("Local", now.get(1).displayName);
        assertTrue(now.get(1).userSelected);
    }

    @Test
    public void aRecasedTagMovesItsTopicAndNewTagsWhilePushIsOffSubscribeNothing() throws Exception {
        AppDriver driver = new AppDriver();
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(details("[{name:Sports,tag:sports,default:'1'}]"));
        FCMTopicManager.saveUserPushTopicPrefs(FCMTopicManager.getPushTopicList());
        driver.until(() -> subscribed("sports"), 20000);

        // Only the tag's case changes, from sports to Sports.
        JSONObject recased = details("[{name:Sports,tag:Sports,default:'1'}]");
        // The new tags go to processNewTopics first and are stored as config afterwards; the wait
        // then expects exactly Sports, so the lowercase topic is gone.
        FCMTopicManager.processNewTopics(recased.getString("push_notification_details"));
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(recased);
        driver.until(() -> subscribed("Sports"), 20000);

        // With push disabled, a newly added default tag must not lead to a subscribe request.
        WhizFCMInterface.setPushEnabled(AppDriver.app(), false);
        FCMTopicManager.processNewTopics(details(
                "[{name:Sports,tag:Sports,default:'1'},{name:Local,tag:local,default:'1'}]").getString("push_notification_details"));
        // There is no event to wait for, so settle gives background work two seconds before the
        // absence is checked.
        driver.settle(2000);
        // topicRequests holds entries such as subscribe local, so any request made for the new tag
        // would show here.
        assertFalse(CloudMessagingStandIn.topicRequests().contains("subscribe local"));
    }

    @Test
    public void choicesSavedWhilePushIsOffSubscribeNothing() throws Exception {
        AppDriver driver = new AppDriver();
        new ConfigPrefs.AppPrefs(AppDriver.app()).setConfig(details("[{name:Sports,tag:sports,default:'1'}]"));
        WhizFCMInterface.setPushEnabled(AppDriver.app(), false);
        FCMTopicManager.saveUserPushTopicPrefs(FCMTopicManager.getPushTopicList());
        driver.settle(2000);
        // Nothing reaches the messaging side, yet the default Sports choice is still saved as
        // selected.
        assertTrue(CloudMessagingStandIn.topicRequests().isEmpty());
        assertTrue(FCMTopicManager.getPushTopicList().get(0).userSelected);
    }
}
