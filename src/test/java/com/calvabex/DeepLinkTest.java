package com.calvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.calvabex.activity.AboutFragment;
import com.calvabex.activity.SectionFront;
import com.calvabex.activity.SplashScreen;
import com.calvabex.activity.StoryView;
import com.calvabex.activity.Webkit;
import com.calvabex.newsserver.NewsServer;
import com.calvabex.pushnotification.SchemeUrlHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void aContentLinkOpensItsStoryUnderTheNamedSection() throws Exception {
        NewsServer server = AppDriver.startNewsServer(new File("stubs/news-data"));
        try {
            AppDriver driver = new AppDriver().launch(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("scheme://content?url=http%3A%2F%2F127.0.0.1%3A8480%2Fstory%2Fhall-1&sectionName=City%20Hall"))
                    .setClass(AppDriver.app(), SplashScreen.class));
            // The story text is part of the wait, so the check waits until the story has been
            // fetched and not just until StoryView opens.
            driver.until(() -> driver.current() instanceof StoryView && driver.visibleText().contains("Council passes winter budget"), 10000);
            assertTrue(driver.visibleText().contains("City Hall"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void eachLinkFormOpensItsScreenAndAnUnknownOneReportsFailure() throws Exception {
        NewsServer server = AppDriver.startNewsServer(new File("stubs/news-data"));
        try {
            AppDriver driver = AppDriver.startApp();
            SectionFront front = (SectionFront) driver.current();
            final List<Boolean> ends = new ArrayList<>();
            SchemeUrlHandler.OnProgressListener listener = new SchemeUrlHandler.OnProgressListener() {
                public void onProgressStart() {
                }

                public void onProgressEnd(boolean success) {
                    ends.add(success);
                }
            };
            // An unknown host is the case that reports failure, the first false in the list.
            SchemeUrlHandler.processUrl(front, "scheme://nothing", listener);
            SchemeUrlHandler.processUrl(front, "scheme://video?url=http%3A%2F%2F127.0.0.1%3A8480%2Fmedia%2Fsnow.mp4", listener);
            // The video link starts the player activity; the shadow's next started intent is
            // checked by class name.
            assertEquals("com.calvabex.exoplayer.PlayerActivity", shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
            SchemeUrlHandler.processUrl(front, "scheme://section?id=x", listener);
            SchemeUrlHandler.processUrl(front, "scheme://content?url=http%3A%2F%2F127.0.0.1%3A8480%2Fstory%2Fgone&sectionId=3", listener);
            // The expected order is unknown host false, then video, a section with a non-numeric
            // id and the content link, all true.
            assertEquals("[false, true, true, true]", ends.toString());
            driver.until(() -> driver.current() instanceof Webkit, 5000).back();

            // The listener may be null for these links; the lowercase name still selects the
            // section titled Sports.
            SchemeUrlHandler.processUrl(front, "scheme://section?name=sports", null);
            driver.until(() -> "Sports".contentEquals(front.getTitle()), 5000);
            SchemeUrlHandler.processUrl(front, "scheme://about", null);
            // The pause gives the fragment transaction time to run before the About fragment is
            // looked up by its tag.
            driver.settle(300);
            assertTrue(front.getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG) != null);
        } finally {
            server.stop();
        }
    }
}
