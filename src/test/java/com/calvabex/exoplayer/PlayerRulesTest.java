/*
 * Robolectric tests of the video player activity against a local news server, which each test
 * starts before it runs and stops after. Each test launches PlayerActivity, through its static
 * startActivity or through an explicit Intent. It then polls through AppDriver until the player
 * reaches a given state, and checks toasts, share visibility, task flags, retry after an error,
 * switching on a new intent and seeking from an activity result. The play helper reads the next
 * intent the shadow application recorded, so whatever starts the activity must run right before
 * it.
 */
package com.calvabex.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * The ad and route cases reuse this clip with a query string added, so each one is a distinct
     * media URI.
     */
    private static final String CLIP = "http://127.0.0.1:8480/media/clip.webm";
    private NewsServer server;
    private AppDriver driver = new AppDriver();

    @Before
    public void startServer() throws Exception {
        // A fresh server is rooted at the stub data for every test, and decoders are installed
        // before any launch.
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        VideoDecoders.install();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs what the launcher started until its player reaches the state. */
    private Player play(Runnable launcher, int state) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call to play
        // uses up exactly one started activity.
        launcher.run();
        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        // Polls for up to 10000 ms. The null check is needed because the view has no player until
        // the activity attaches one.
        driver.launch(started).until(() -> player() != null && player().getPlaybackState() == state, 10000);
        return player();
    }

    private Player player() {
        // The view is looked up again on every call, so the result follows whichever activity the
        // driver currently shows.
        return ((PlayerView) driver.view("player_view")).getPlayer();
    }

    @Test
    public void aPushVideoPlaysWithoutTheAdsToastAndAnAdTagPlaysThroughTheAdLoaderWithNoAd() {
        // Resetting first means the zero-toast assertions count only toasts shown in this test.
        ShadowToast.reset();
        play(() -> PlayerActivity.startActivity(AppDriver.app(), false, false, true, "Push Video", CLIP, "", "", 0), Player.STATE_READY);
        assertTrue(player().isPlaying());
        assertEquals(0, ShadowToast.shownToastCount());
        // The share button stays hidden for a launch made through startActivity.
        assertEquals(View.GONE, driver.view("share").getVisibility());

        // The second launch adds an ad query and a non-empty third string argument. It still has
        // to reach READY and play with no toast.
        play(() -> PlayerActivity.startActivity(AppDriver.app(), false, false, true, "Push Video", CLIP + "?ad", "",
                "http://127.0.0.1:8480/vast.xml", 0), Player.STATE_READY);
        assertTrue(player().isPlaying());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aLaunchFromAReceiverThreadStartsANewTaskAndOfflineOnlyTellsTheUser() throws Exception {
        // Starting from a plain thread rather than the main one, and joining it, ensures the start
        // has been recorded before the intent is read.
        Thread receiver = new Thread(() -> PlayerActivity.startActivity(AppDriver.app(), false, false, true, "Push Video", CLIP, "", "", 0));
        receiver.start();
        receiver.join();
        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        // Masks the flags, so other flags set on the intent do not affect the check.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ConnectivityManager manager = AppDriver.app().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline to the next launch.
        shadowOf(manager).setActiveNetworkInfo(null);
        receiver = new Thread(() -> PlayerActivity.startActivity(AppDriver.app(), false, false, true, "Push Video", CLIP, "", "", 0));
        receiver.start();
        receiver.join();
        // Lets the main looper run, so the toast posted from the other thread is shown before it
        // is read.
        driver.settle(100);
        assertEquals("Internet connection is needed to play videos. Please check the network connection!", ShadowToast.getTextOfLatestToast());
        // Null here means the offline launch started no activity at all.
        assertEquals(null, shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void aMissingVideoLeavesThePlayerInItsErrorStateReadyToRetry() {
        Player player = play(() -> PlayerActivity.startActivity(AppDriver.app(), false, false, true, "Push Video",
                "http://127.0.0.1:8480/media/press.webm", "", "", 0), Player.STATE_IDLE);
        // IDLE alone also holds before prepare, so the test also waits until an error is actually
        // recorded.
        driver.until(() -> player.getPlayerError() != null, 10000);
        assertTrue(driver.current() instanceof PlayerActivity);
        ((PlayerActivity) driver.current()).preparePlayback();
        assertNotEquals(Player.STATE_IDLE, player().getPlaybackState());
    }

    @Test
    public void aNewIntentPlaysTheSectionItemItNamesAndCastProgressIsAPercentOfTheVideo() {
        // Waiting until the story list has an adapter ensures section 3's content is loaded before
        // the player resolves an index into it.
        driver.launch(new Intent(AppDriver.app(), SplashScreen.class).putExtra("SectionId", 3))
                .until(() -> driver.current() instanceof SectionFront && ((ListView) driver.view("story_list")).getAdapter() != null, 10000);
        // ACTION_VIEW with index 2 picks an item from the loaded section, and that item's URI is
        // expected to be the plain clip.
        Intent first = new Intent(AppDriver.app(), PlayerActivity.class).setAction(PlayerActivity.ACTION_VIEW).putExtra("selected_video_index", 2);
        // A Robolectric controller is used here instead of the driver so the test can drive pause,
        // newIntent and resume itself.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, first).setup();
        PlayerView view = controller.get().findViewById(com.calvabex.mflib_common.R.id.player_view);
        driver.until(() -> view.getPlayer() != null && view.getPlayer().isPlaying(), 10000);
        assertEquals(CLIP, view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        // The new intent copies the first and changes only the index to 3. The player must then
        // switch to the route variant of the clip.
        controller.pause().newIntent(new Intent(first).putExtra("selected_video_index", 3)).resume();
        driver.until(() -> view.getPlayer() != null && view.getPlayer().isPlaying(), 10000);
        assertEquals(CLIP + "?route", view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        long duration = view.getPlayer().getDuration();
        // Request code 4 with seekbar_progress 50 should seek to half the duration, within 100 ms.
        // For example, an 8000 ms video ends up near 4000 ms.
        controller.get().onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("seekbar_progress", 50));
        assertEquals(duration / 2, view.getPlayer().getCurrentPosition(), 100);
        assertNotNull(controller.get());
    }
}
