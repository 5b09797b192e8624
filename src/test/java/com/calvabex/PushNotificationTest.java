/*
 * Drives the app through push notifications built from the stub news data. Before each test the
 * local NewsServer starts, and it stops after. Most tests post a push payload file through
 * AppDriver, tap the notification and poll until the expected activity and text show. They also
 * check side effects: the notification is cleared, the server's opened list records the push, one
 * analytics log carries the notification event, and a video push starts the player as a new task.
 * The last test calls PushData.parse directly to show which payloads are rejected.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvabex.activity.SectionFront;
import com.calvabex.activity.StoryView;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.pushnotification.PushMessageHandler.PushData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Started fresh for each test by startServer and stopped by stopServer, so every test reads
     * the same stub data.
     */
    private NewsServer server;

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Push payloads sit beside the news data, so a name such as push-article.json resolves to a
     * file in stubs/news-data.
     */
    private static File push(String name) {
        return new File("stubs/news-data", name);
    }

    @Test
    public void aTappedArticlePushOpensItsStoryInTheRunningAppAndIsCountedOpened() throws Exception {
        AppDriver driver = AppDriver.startApp().push(push("push-article.json")).openNotification();
        driver.until(() -> driver.current() instanceof StoryView && driver.visibleText().contains("Hawks win home opener"), 10000);
        // Opening the notification must also remove it from the notification manager's list.
        assertTrue(shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // The opened record is checked through the server rather than at once, so opened() is
        // polled for up to five seconds.
        driver.until(() -> opened().contains("push-article"), 5000);
    }

    @Test
    public void aTappedPushSendsGoogleAnalyticsItsOpenedEventOnce() throws Exception {
        AppDriver driver = AppDriver.startApp().push(push("push-article.json")).openNotification();
        driver.until(() -> driver.current() instanceof StoryView, 10000);
        // Exactly one log line with ec=Notification is allowed; reporting the tap twice would make
        // the count 2.
        assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalytics").stream().filter(log -> log.msg.contains("ec=Notification")).count());
    }

    /**
     * Reads the whole body of the server's push/opened endpoint; the \A delimiter matches only at
     * the start of input, so next() returns everything. An empty body or any failure yields an
     * empty string, which makes the caller's contains check false so until keeps polling.
     */
    private static String opened() {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8480/push/opened").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void aSingleArticlePushOpensItsStoryFromAColdStartAndThenASectionPushItsSection() throws Exception {
        // A new AppDriver is used rather than startApp(), so the first notification tap has to
        // start the app.
        AppDriver driver = new AppDriver().push(push("push-single.json")).openNotification();
        driver.until(() -> driver.current() instanceof StoryView && driver.visibleText().contains("Council approves the new river park"), 10000);

        // The second push reuses the running driver, so the section push must replace the story
        // with the Local section front.
        driver.push(push("push-section.json")).openNotification();
        driver.until(() -> driver.current() instanceof SectionFront && "Local".contentEquals(driver.current().getTitle())
                && driver.visibleText().contains("Farmers market moves indoors"), 10000);
    }

    @Test
    public void aVideoPushOpensThePlayerAsANewTask() throws Exception {
        AppDriver.startApp().push(push("push-video.json"));
        // Tapped by hand: the player is not in this build for the driver to start.
        shadowOf((NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent.send();
        // Starting the activity is asynchronous, so the loop idles the main looper and sleeps in
        // small steps, for at most 200 rounds, until an activity start is recorded.
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            started = shadowOf(AppDriver.app()).getNextStartedActivity();
        }
        assertEquals("com.calvabex.exoplayer.PlayerActivity", started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8480/media/clip.webm", started.getStringExtra("video_url"));
        assertTrue(started.getBooleanExtra("isFromPush", false));
        // The flag is tested by mask because other flags may be set alongside NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void payloadsWithoutAKnownTypeOrTextOrAReadableStoryAreDropped() {
        // One map is changed step by step, so each parse meets one new reason to reject it.
        Map<String, String> data = new HashMap<>();
        data.put("type", "poll");
        data.put("message", "Vote now");
        // poll is not a known type, so the payload is dropped although it has a message.
        assertNull(PushData.parse(data, "m"));
        data.put("type", "single_article");
        data.put("story", "{not json");
        // single_article is known, but the story value cannot be read as JSON.
        assertNull(PushData.parse(data, "m"));
        data.put("type", "section");
        data.remove("message");
        // section is known, but with message removed the payload has no text.
        assertNull(PushData.parse(data, "m"));
        data.put("title", "Local");
        data.put("section_id", "two");
        // Once a title is added the section payload parses; section_id "two" is not a number, yet
        // parsing still succeeds with sectionId 0.
        assertEquals(0, PushData.parse(data, "m").sectionId);
    }
}
