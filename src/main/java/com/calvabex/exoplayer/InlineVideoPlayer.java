/*
 * Plays one video inside a page with ExoPlayer. create stores the page's views and URLs, and
 * initializePlayer builds a fresh player on them, starting at resumePosition. pauseVideo and
 * releasePlayer save the content position into resumePosition, so a later initializePlayer
 * continues from there. With a pre-roll URL, the content source is wrapped in an IMA ads source
 * whose loader outlives each player until releaseAdsLoader.
 */
package com.calvabex.exoplayer;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;
import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;

/**
 * A video played inside a page (a story's media, the weather video): one player on the page's
 * PlayerView, an optional pre-roll, the page's progress view shown while it buffers, and the
 * position kept across pause and resume.
 */
public class InlineVideoPlayer {

    private Activity activity;
    private PlayerView playerView;
    private View progressBar;
    private String videoUrl;
    private String prerollAdUrl;
    private SimpleExoPlayer player;
    private ImaAdsLoader adsLoader;
    /**
     * C.TIME_UNSET means no saved position, so playback starts at 0.
     */
    private long resumePosition = C.TIME_UNSET;

    /**
     * Must be called before initializePlayer, which reads the fields set here.
     */
    public void create(Activity activity, PlayerView playerView, String videoUrl, String thumbUrl, String title,
                       String prerollAdUrl, View progressBar, String sectionLabel, String storyUrl) {
        this.activity = activity;
        this.playerView = playerView;
        this.videoUrl = videoUrl;
        this.prerollAdUrl = prerollAdUrl;
        this.progressBar = progressBar;
    }

    /** Builds and starts the player; muteState 0 is sound on, R.integer.enabled is muted. */
    public void initializePlayer(int muteState) {
        // Releasing any earlier player saves its position first, so a rebuilt player resumes
        // there.
        releasePlayer();
        player = new SimpleExoPlayer.Builder(activity).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (progressBar != null) {
                    // The progress view shows only while buffering; the ready, ended and idle
                    // states hide it.
                    progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                }
            }
        });
        playerView.setPlayer(player);
        // Muted only when muteState is nonzero and equals the enabled resource; for example, if
        // enabled is 1, then 1 mutes while 0 or 2 play with sound.
        muteAudio(muteState != 0 && muteState == activity.getResources().getInteger(R.integer.enabled));
        player.setMediaSource(buildMediaSource(), resumePosition == C.TIME_UNSET ? 0 : resumePosition);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private MediaSource buildMediaSource() {
        DataSource.Factory dataSourceFactory = ((MFApp) activity.getApplication()).buildDataSourceFactory(null);
        Uri uri = Uri.parse(videoUrl);
        MediaItem item = MediaItem.fromUri(uri);
        MediaSource source;
        // The URI's path picks the source type: anything not recognised as DASH, SmoothStreaming
        // or HLS, such as a .mp4 file, plays as progressive.
        switch (Util.inferContentType(uri)) {
            case C.TYPE_DASH:
                source = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(item);
                break;
            case C.TYPE_SS:
                source = new SsMediaSource.Factory(dataSourceFactory).createMediaSource(item);
                break;
            case C.TYPE_HLS:
                source = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item);
                break;
            default:
                source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        }
        if (TextUtils.isEmpty(prerollAdUrl)) {
            return source;
        }
        Uri adTagUri = Uri.parse(prerollAdUrl);
        // The loader is created once and kept across rebuilt players, but each new player must be
        // attached to it.
        if (adsLoader == null) {
            adsLoader = new ImaAdsLoader(activity, adTagUri);
        }
        adsLoader.setPlayer(player);
        return new AdsMediaSource(source, new DataSpec(adTagUri), adTagUri,
                new DefaultMediaSourceFactory(dataSourceFactory), adsLoader, playerView);
    }

    public void pauseVideo() {
        if (player != null) {
            player.setPlayWhenReady(false);
            // Content position excludes ad time, and max clamps a negative value to 0, so the next
            // initializePlayer gets a usable start.
            resumePosition = Math.max(0, player.getContentPosition());
        }
    }

    public void resumeVideo() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            // The position is read before release, because a released player no longer reports it.
            resumePosition = Math.max(0, player.getContentPosition());
            player.release();
            player = null;
        }
    }

    public void releaseAdsLoader() {
        if (adsLoader != null) {
            // Kept apart from releasePlayer so the loader survives player rebuilds; call this once
            // the page is finished with the video.
            adsLoader.release();
            adsLoader = null;
        }
    }

    public void muteAudio(boolean mute) {
        if (player != null) {
            // Volume 0 mutes without pausing. With no player the call does nothing, and
            // initializePlayer applies the mute state again.
            player.setVolume(mute ? 0f : 1f);
        }
    }
}
