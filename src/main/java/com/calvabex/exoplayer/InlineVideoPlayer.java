package com.calvabex.exoplayer;

import android.app.Activity;
import android.view.View;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A video played inline in a page's PlayerView: the progress view shows while it buffers, and the
 * position is kept across pause and resume.
 */
public class InlineVideoPlayer {

    private Activity activity;
    private PlayerView playerView;
    private String videoUrl;
    private View progressBar;
    private SimpleExoPlayer player;
    private long resumePosition;

    public void create(Activity activity, PlayerView playerView, String videoUrl, String thumbUrl, String title,
                       String prerollAdUrl, View progressBar, String sectionLabel, String storyUrl) {
        this.activity = activity;
        this.playerView = playerView;
        this.videoUrl = videoUrl;
        this.progressBar = progressBar;
    }

    /** Plays the video; a muteState other than 0 plays it muted. */
    public void initializePlayer(int muteState) {
        player = new SimpleExoPlayer.Builder(activity).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }
        });
        player.setVolume(muteState == 0 ? 1f : 0f);
        playerView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(videoUrl));
        player.seekTo(resumePosition);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    public void pauseVideo() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    public void resumeVideo() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            resumePosition = player.getCurrentPosition();
            player.release();
            player = null;
        }
    }

    /** Pre-roll ads are not played, so there is no ads loader to release. */
    public void releaseAdsLoader() {
    }
}
