/*
 * Checks the Webkit screen: a story's web button opens its page in WhizWebView with the section
 * name as title, and going back from a page opened by deep link lands on the section front.
 */
package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvabex.activity.SectionFront;
import com.calvabex.activity.Webkit;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.ui.WhizWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebkitTest {

    @Test
    public void aStorysWebLinkOpensItsPage() throws Exception {
        // Started here and stopped in finally, since this class has no setup or teardown hooks.
        NewsServer server = AppDriver.startNewsServer(new File("stubs/news-data"));
        try {
            AppDriver driver = AppDriver.startApp();
            // Opens the first story, then follows its web link.
            driver.tap("story_list", 0).tap("web", 0);

            assertTrue(driver.current() instanceof Webkit);
            assertEquals("Top Stories", ((TextView) driver.view("webkit_title")).getText().toString());
            // The shadow records the last URL loaded, which must be the story's own page.
            assertEquals("http://127.0.0.1:8480/story/top-2", shadowOf((WhizWebView) driver.view("webview")).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingADeepLinkedPageGoesOnToTheSectionFront() {
        // No news server is started for this test; only the back navigation is checked.
        AppDriver driver = new AppDriver().launch(new Intent(AppDriver.app(), Webkit.class)
                .putExtra("WebKitUrl", "http://127.0.0.1:8480/story/top-1").putExtra("fromDeepLink", true));
        // With fromDeepLink set, back must land on a section front.
        driver.back();
        assertTrue(driver.current() instanceof SectionFront);
    }
}
