/*
 * Robolectric tests of video and image pages inside a story. Setup starts the app and opens the
 * first story, then waits until its second media page has a view. The helper media walks from
 * StoryView to the current story's detail fragment and its media child fragments, and find
 * searches a view tree depth-first. The tests cover inline play with mute and full screen, and
 * opening the media viewer and then the player. They also cover playing again after the page's
 * view is recreated, and the Wi-Fi prompt that leads to muted autoplay.
 */
package com.calvabex.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvabex.AppDriver;
import com.calvabex.VideoDecoders;
import com.calvabex.activity.MediaViewer;
import com.calvabex.activity.StoryView;
import com.calvabex.exoplayer.PlayerActivity;
import com.calvabex.mflib_common.R;
import com.calvabex.newsserver.NewsServer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StoryMediaTest {

    private NewsServer server;
    private AppDriver driver;

    @Before
    public void openSnowStory() throws Exception {
        server = AppDriver.startNewsServer(new File("stubs/news-data"));
        VideoDecoders.install();
        driver = AppDriver.startApp();
        // Taps the first story and waits for media page 1, so every test starts with its video
        // page built.
        driver.tap("story_list", 0).until(() -> media(1) != null, 10000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The shown story's media page at the index, once it has its view. */
    private StoryMediaFragment media(int index) {
        // Only the detail fragment for the story currently shown is searched, and every child
        // fragment is cast to StoryMediaFragment. The result is null until the page exists and has
        // a view, which lets until poll on it.
        StoryView storyView = (StoryView) driver.current();
        for (Fragment page : storyView.getSupportFragmentManager().getFragments()) {
            if (page instanceof StoryDetailFragment && ((StoryDetailFragment) page).getStoryIndex() == storyView.getCurrentStoryIndex()) {
                for (Fragment media : page.getChildFragmentManager().getFragments()) {
                    if (((StoryMediaFragment) media).getMediaIndex() == index && media.getView() != null) {
                        return (StoryMediaFragment) media;
                    }
                }
            }
        }
        return null;
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, root before children, in child order. The first match is returned, and a
        // view that is not a ViewGroup ends the loop at once.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theStoryVideoPlaysInlineWithMuteAndFullScreen() {
        driver.swipe("media_pager");
        View page = media(1).getView();
        // Before playback the page shows its play icon, and clicking the feature image starts
        // inline play.
        assertEquals(View.VISIBLE, page.findViewById(R.id.playIcon).getVisibility());
        page.findViewById(R.id.featureImage).performClick();
        PlayerView playerView = find(page, PlayerView.class);
        driver.until(() -> playerView.getPlayer().isPlaying(), 10000);
        SimpleExoPlayer player = (SimpleExoPlayer) playerView.getPlayer();
        // Inline play starts at full volume.
        assertEquals(1f, player.getVolume(), 0);

        // The mute button is the last child of the page, and each click toggles the volume between
        // 1 and 0.
        ImageButton mute = (ImageButton) ((ViewGroup) page).getChildAt(((ViewGroup) page).getChildCount() - 1);
        mute.performClick();
        assertEquals(0f, player.getVolume(), 0);
        mute.performClick();
        assertEquals(1f, player.getVolume(), 0);

        // Full screen moves the same PlayerView into full_screen_container and hides the story
        // pager. Back restores both and keeps playback going.
        playerView.findViewById(R.id.exo_fullscreen_toggle).performClick();
        assertSame(driver.view("full_screen_container"), playerView.getParent());
        assertEquals(View.GONE, driver.view("story_pager").getVisibility());
        driver.back();
        assertSame(page, playerView.getParent());
        assertEquals(View.VISIBLE, driver.view("story_pager").getVisibility());
        assertTrue(driver.current() instanceof StoryView);
        assertTrue(player.isPlaying());
    }

    @Test
    public void theFeatureImageOpensTheMediaViewerWhoseVideoPlaysInThePlayer() {
        ImageView image = media(0).getView().findViewById(R.id.featureImage);
        // Waits for the image to load before clicking, and settles so the media viewer has
        // started.
        driver.until(() -> image.getDrawable() != null, 10000);
        image.performClick();
        driver.settle(300);
        assertTrue(driver.current() instanceof MediaViewer);
        assertEquals("Snow on Main St.", ((TextView) driver.view("caption")).getText().toString());
        // The first media item is an image, so play is hidden. After a swipe to the video, play
        // opens PlayerActivity.
        assertEquals(View.GONE, driver.view("play").getVisibility());

        driver.swipe("media_pager");
        assertEquals("Snowfall on Main St.", ((TextView) driver.view("caption")).getText().toString());
        driver.tap("play", 0).until(() -> driver.current() instanceof PlayerActivity
                && ((PlayerView) driver.view("player_view")).getPlayer().isPlaying(), 10000);
        assertEquals("Snowfall on Main St.", ((TextView) driver.view("title")).getText().toString());
        // Opened from a story, the player shows the caption as its title and makes share visible.
        assertEquals(View.VISIBLE, driver.view("share").getVisibility());
    }

    @Test
    public void aVideoPageGivenANewViewPlaysInThatView() {
        driver.swipe("media_pager");
        StoryMediaFragment video = media(1);
        video.getView().findViewById(R.id.featureImage).performClick();
        driver.until(() -> find(video.getView(), PlayerView.class).getPlayer().isPlaying(), 10000);
        // Detaching and attaching with commitNow recreates the fragment's view synchronously. The
        // next click must then build a PlayerView in the new view.
        video.getParentFragmentManager().beginTransaction().detach(video).commitNow();
        video.getParentFragmentManager().beginTransaction().attach(video).commitNow();
        video.getView().findViewById(R.id.featureImage).performClick();
        PlayerView playerView = find(video.getView(), PlayerView.class);
        assertNotNull(playerView);
        driver.until(() -> playerView.getPlayer().isPlaying(), 10000);
    }

    @Test
    public void onWiFiTheVideoPageAsksOnceThenPlaysByItselfMuted() {
        ConnectivityManager manager = AppDriver.app().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network makes the video page ask before playing.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        driver.swipe("media_pager");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Accepting the prompt lets the page start playing without a click, at volume 0.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.until(() -> media(1) != null && find(media(1).getView(), PlayerView.class) != null
                && find(media(1).getView(), PlayerView.class).getPlayer().isPlaying(), 10000);
        assertEquals(0f, ((SimpleExoPlayer) find(media(1).getView(), PlayerView.class).getPlayer()).getVolume(), 0);

        // Unmuted and muted again by hand, it plays muted in the page's next view.
        StoryMediaFragment video = media(1);
        ViewGroup page = (ViewGroup) video.getView();
        // The first click unmutes and the second mutes again, so the state carried into the
        // recreated view is muted.
        page.getChildAt(page.getChildCount() - 1).performClick();
        page.getChildAt(page.getChildCount() - 1).performClick();
        video.getParentFragmentManager().beginTransaction().detach(video).commitNow();
        video.getParentFragmentManager().beginTransaction().attach(video).commitNow();
        // After the view is recreated, playback resumes with no click and is still muted.
        driver.until(() -> find(video.getView(), PlayerView.class).getPlayer().isPlaying(), 10000);
        assertEquals(0f, ((SimpleExoPlayer) find(video.getView(), PlayerView.class).getPlayer()).getVolume(), 0);
    }
}
