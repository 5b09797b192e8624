package com.calvabex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvabex.AppDriver;
import com.calvabex.VideoDecoders;
import com.calvabex.activity.SectionFront;
import com.calvabex.activity.SplashScreen;
import com.calvabex.newsserver.NewsServer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void openSports() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        VideoDecoders.install();
        driver = new AppDriver().launch(new Intent(AppDriver.app(), SplashScreen.class).putExtra("SectionId", 3));
        driver.until(() -> driver.current() instanceof SectionFront && ((ListView) driver.view("story_list")).getAdapter() != null, 10000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int indexOf(String title) {
        for (int i = 0; i < SectionFront.mContentList.size(); i++) {
            if (SectionFront.mContentList.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    private Player player() {
        return ((PlayerView) driver.view("player_view")).getPlayer();
    }

    private boolean playing() {
        return driver.current() instanceof PlayerActivity && player() != null && player().isPlaying();
    }

    @Test
    public void aSectionVideoPlaysFullScreenWithCaptionsAndShareAndBackLeaves() throws Exception {
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Share"));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Share"), send);

        driver.tap("story_list", indexOf("Marathon route flyover"));
        driver.until(this::playing, 10000);
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        assertEquals("http://127.0.0.1:8480/media/clip.webm?route", player().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("Marathon route flyover", ((TextView) driver.view("title")).getText().toString());
        long position = player().getCurrentPosition();
        driver.settle(1000);
        assertTrue(player().getCurrentPosition() > position);

        driver.tap("captions", 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        driver.tap("share", 0);
        ListView targets = ShadowDialog.getLatestDialog().findViewById(com.calvabex.mflib_common.R.id.custom_share_list);
        assertEquals(1, targets.getAdapter().getCount());
        targets.performItemClick(targets, 0, 0);
        Intent shared = null;
        for (long end = System.currentTimeMillis() + 5000; shared == null && System.currentTimeMillis() < end; ) {
            shared = shadowOf(AppDriver.app()).peekNextStartedActivity();
        }
        assertEquals("com.whatsapp", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8480/story/sport-2"));

        driver.tap("back", 0);
        assertTrue(driver.current() instanceof SectionFront);
    }
}
