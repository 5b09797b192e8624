/*
 * Checks the app's own share picker. Sample share targets are installed before the app starts, and
 * the first story's share button lists them. Picking one sends an ACTION_SEND intent, recorded in
 * driver.sent, whose subject and text are built from the story title, its link and the app name.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvabex.newsserver.NewsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private NewsServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aStoryIsSentToThePickedAppOfTheInstalledOnes() throws Exception {
        // Targets are installed before launch so the picker can list them.
        AppDriver.installSampleShareTargets();
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        AppDriver driver = AppDriver.startApp().tap("story_list", 0).tap("share", 0);
        // Passing the visible text as the message shows the whole screen when the match fails.
        assertTrue(driver.visibleText(), driver.visibleText().endsWith("Facebook\nGmail\nWhatsApp\n"));

        // Row 1 is the second installed target; sending is asynchronous, so the test waits for
        // driver.sent to fill.
        driver.tap("custom_share_list", 1).until(() -> !driver.sent.isEmpty(), 5000);
        Intent sent = driver.sent.get(0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.google.android.gm", sent.getPackage());
        assertEquals("Article from City News", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body puts the title and link under labelled lines separated by blank lines and ends
        // with the app name in parentheses.
        assertEquals("Title:\nStorm brings first snow of the season\n\nLink:\nhttp://127.0.0.1:8480/story/top-2\n\n(Sent from City News)",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
