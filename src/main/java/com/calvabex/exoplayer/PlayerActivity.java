/*
 * Plays one video full screen with ExoPlayer, taken either from the shared section content list at
 * a chosen index or from URL and title extras, optionally wrapped in a preroll ad source and
 * protected by DRM. Static startActivity overloads build the intent. onCreate sets up views and
 * the cast listener, and initializePlayer builds the player once and then resolves and prepares
 * the media source on each call. Lifecycle callbacks create and release the player around
 * onStart/onStop or onResume/onPause depending on API level, and releasePlayer saves the play
 * state and position that the next initializePlayer seeks back to. mContentList and
 * mCurrentVideoIndex are shared by the cast handoff, the share dialog and the paymeter check, and
 * a connected cast session takes playback over to the remote device through the expanded controls
 * screen.
 */
package com.calvabex.exoplayer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.calvabex.activity.ExpandedControlsActivity;
import com.calvabex.activity.LoginDialogFragment;
import com.calvabex.activity.MFActivity;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.MediaViewer;
import com.calvabex.activity.PayMeterOverlay;
import com.calvabex.activity.SectionFront;
import com.calvabex.activity.StoryView;
import com.calvabex.activity.SubscriptionPromptWebview;
import com.calvabex.activity.Webkit;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.castutils.ChromeCastUtils;
import com.calvabex.database.ContentTable;
import com.calvabex.iap.IABConfig;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.shareintentutils.App;
import com.calvabex.shareintentutils.AppListAdapter;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is its own click handler for back, share and captions, the playback preparer the
 * player view calls to retry, the controller visibility listener that shows or hides the title
 * bar, and the paymeter overlay's close listener.
 */
public class PlayerActivity extends MFActivity
  implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener, PayMeterOverlay.OnPaymeterDialogClosedListener {
  /**
   * initializePlayer refuses any intent whose action differs from this one, and the static
   * startActivity always sets it.
   */
  public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";
  public static final String EXTENSION_EXTRA = "extension";
  public static final String AD_TAG_URI_EXTRA = "ad_tag_uri";
  public static final String DRM_SCHEME_EXTRA = "drm_scheme";
  /**
   * The presence of either this extra or DRM_SCHEME_EXTRA starts DRM setup in initializePlayer;
   * when both are present, DRM_SCHEME_EXTRA is read.
   */
  private static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
  public static final String DRM_LICENSE_URL = "drm_license_url";
  public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
  public static final String DRM_MULTI_SESSION = "drm_multi_session";
  public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
  /**
   * Index into mContentList; the cast handoff, sharing and the paymeter check all read the item at
   * this index, and onActivityResult moves it forward after a cast video ends.
   */
  private int mCurrentVideoIndex;
  /**
   * Static, so it is shared by all instances; getAudioFocus creates it lazily and
   * abandonAudioFocus sets it back to null, so the next focus request builds a fresh listener.
   */
  private static AudioManager.OnAudioFocusChangeListener afChangeListener;
  /**
   * Installed as the process-wide default CookieHandler in onCreate; configured in the static
   * block at the end of the class.
   */
  private static final CookieManager DEFAULT_COOKIE_MANAGER;
  /**
   * A single meter shared by the player and by any data source factory built with
   * useBandwidthMeter true.
   */
  private static final DefaultBandwidthMeter BANDWIDTH_METER;
  private MediaRouteButton mMediaRouteButton;
  private SessionManagerListener<CastSession> mSessionManagerListener;
  /**
   * Taken from the current session in onCreate and replaced by the listener when a session starts
   * or resumes; it stays null when casting is not configured.
   */
  private CastSession mCastSession;
  /**
   * Request code for the expanded cast controls screen, used by loadRemoteMedia and
   * onActivityResult.
   */
  private static final int CHROME_CAST = 4;
  private PlayerView playerView;
  private DataSource.Factory mediaDataSourceFactory;
  private DrmSessionManager drmSessionManager;
  private SimpleExoPlayer player;
  private DefaultTrackSelector trackSelector;
  private TrackSelectionHelper trackSelectionHelper;
  /**
   * Set by onPlayerError and cleared only when initializePlayer reaches its end without an
   * exception; while it is set, position discontinuities refresh the saved resume position.
   */
  private boolean inErrorState;
  /**
   * Reset to null with each new player so the first onTracksChanged always checks track support.
   */
  private TrackGroupArray lastSeenTrackGroupArray;
  /**
   * Copied from the player in releasePlayer, so a recreated player starts in the same play or
   * pause state the old one had.
   */
  private boolean shouldAutoPlay;
  /**
   * A value of -1 means no saved position; otherwise initializePlayer seeks to this window and
   * resumePosition before preparing.
   */
  private int resumeWindow;
  private long resumePosition;
  private AppListAdapter mAppListAdapter;
  private EventLogger eventLogger;
  /**
   * Starts as the static SectionFront list; initializePlayer replaces it with a one-item list for
   * videos that come from extras.
   */
  private List<ContentTable.ContentItem> mContentList = null;
  private String mUrlToShare;
  private Handler mainHandler;
  private AdsLoader adsLoader;
  private Uri loadedAdTagUri;
  private ViewGroup adUiViewGroup;
  private SectionHandler.NewsSection mSection;
  /**
   * Both flags are read from the intent in initializePlayer; when either is set, buildMediaInfo
   * sends the item to the cast device as a live HLS stream.
   */
  boolean isAlertTable = false;
  boolean isPushVideo = false;
  private String storyUrl = null;
  private String video_url = "";
  private String video_title = "";
  /**
   * Set to true after the first ready state and set back nowhere in this class, so the overlay
   * check runs at most once per activity instance.
   */
  boolean isPaymeterDialogShown = false;
  /**
   * Only builds the listener; onResume registers it and onPause and onActivityResult remove it
   * through ChromeCastUtils.
   */
  private void setupCastListener() {
    this.mSessionManagerListener = new SessionManagerListener<CastSession>() {
      public void onSessionEnded(CastSession session, int error) {
      }

      // A started or resumed session hands playback to the cast device, while failures and
      // suspension only toggle the local player.
      public void onSessionResumed(CastSession session, boolean wasSuspended) {
        this.onApplicationConnected(session);
      }

      public void onSessionResumeFailed(CastSession session, int error) {
        this.onApplicationDisconnected();
      }

      public void onSessionStarted(CastSession session, String sessionId) {
        this.onApplicationConnected(session);
      }

      public void onSessionStartFailed(CastSession session, int error) {
        this.onApplicationDisconnected();
      }

      public void onSessionStarting(CastSession session) {
      }

      public void onSessionEnding(CastSession session) {
      }

      public void onSessionResuming(CastSession session, String sessionId) {
      }

      public void onSessionSuspended(CastSession session, int reason) {
        this.onApplicationDisconnected();
      }

      // Records the session, then, if the current list item exists, toggles the local player
      // through updatePlayPauseButton and loads the same item remotely at the local position. An
      // index outside the list throws inside the try, leaving the session recorded but nothing
      // loaded.
      private void onApplicationConnected(CastSession castSession) {
        try {
          PlayerActivity.this.mCastSession = castSession;
          if (null != PlayerActivity.this.mContentList && PlayerActivity.this.mContentList.size() > 0 && null != PlayerActivity.this.mContentList.get(PlayerActivity.this.mCurrentVideoIndex)) {
            PlayerActivity.this.updatePlayPauseButton();
            // Negative positions are clamped to 0 before the remote load.
            long position = PlayerActivity.this.player.getCurrentPosition() > 0L ? PlayerActivity.this.player.getCurrentPosition() : 0L;
            PlayerActivity.this.loadRemoteMedia(position, true);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

      }

      // No remote work on disconnect; only the local play or pause state is toggled.
      private void onApplicationDisconnected() {
        PlayerActivity.this.updatePlayPauseButton();
      }
    };
  }

  /**
   * Does nothing without a session or a remote media client. Otherwise it loads buildMediaInfo's
   * result, autoplaying from the local position in milliseconds, and opens the expanded controls
   * screen for a result.
   */
  private void loadRemoteMedia(long position, boolean autoPlay) {
    if (null != this.mCastSession) {
      RemoteMediaClient remoteMediaClient = this.mCastSession.getRemoteMediaClient();
      if (null != remoteMediaClient) {
        MediaLoadOptions options = (new MediaLoadOptions.Builder()).setAutoplay(true).setPlayPosition(position).build();
        remoteMediaClient.load(this.buildMediaInfo(), options);
        Intent intent = new Intent(this, ExpandedControlsActivity.class);
        // The expanded controls' result is handled in onActivityResult under CHROME_CAST.
        this.startActivityForResult(intent, CHROME_CAST);
      }
    }
  }

  /**
   * Builds one of two shapes. A section-front item becomes a buffered mp4 with movie metadata,
   * title, subtitle, an optional image and a caption track when the caption is non-empty, while
   * alert-table or push items become a live HLS stream with TV-show metadata and only a subtitle.
   * Any exception returns null.
   */
  private MediaInfo buildMediaInfo() {
    try {
      List<MediaTrack> tracks = new ArrayList();
      // A text track with id 1 and the captions subtype, whose content id is the item's caption
      // string; it is attached only when that caption is non-empty.
      tracks.add((new com.google.android.gms.cast.MediaTrack.Builder(1L, 1)).setSubtype(2).setContentId(this.mContentList.get(this.mCurrentVideoIndex).getCaption()).build());
      if (!this.isAlertTable && !this.isPushVideo) {
        MediaMetadata movieMetadata = new MediaMetadata(1);
        movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", this.mContentList.get(this.mCurrentVideoIndex).getDescription());
        String title = this.mContentList.get(this.mCurrentVideoIndex).getTitle();
        // Titles over 40 characters are cut: a 50-character title keeps characters 0 to 38 and
        // gains "...", giving 42 characters, while a 40-character title is left unchanged.
        if (!TextUtils.isEmpty(title) && title.length() > 40) {
          title = title.substring(0, 39);
          title = title + "...";
        }

        movieMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
        if (!TextUtils.isEmpty(this.mContentList.get(this.mCurrentVideoIndex).getIconPath())) {
          movieMetadata.addImage(new WebImage(Uri.parse(this.mContentList.get(this.mCurrentVideoIndex).getIconPath())));
        }

        // Stream type 1 is buffered; the two branches differ only in whether the caption track is
        // attached.
        return TextUtils.isEmpty(this.mContentList.get(this.mCurrentVideoIndex).getCaption()) ? (new com.google.android.gms.cast.MediaInfo.Builder(this.mContentList.get(this.mCurrentVideoIndex).getUri())).setStreamType(1).setContentType("video/mp4").setMetadata(movieMetadata).build() : (new com.google.android.gms.cast.MediaInfo.Builder(this.mContentList.get(this.mCurrentVideoIndex).getUri())).setStreamType(1).setContentType("video/mp4").setMetadata(movieMetadata).setMediaTracks(tracks).build();
      } else {
        // Media type 2 is the TV-show metadata type and stream type 2 is live, paired with the HLS
        // MIME type.
        MediaMetadata movieMetadata = new MediaMetadata(2);
        movieMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", this.mContentList.get(this.mCurrentVideoIndex).getDescription());
        return (new com.google.android.gms.cast.MediaInfo.Builder(this.mContentList.get(this.mCurrentVideoIndex).getUri())).setStreamType(2).setContentType("application/x-mpegURL").setMetadata(movieMetadata).build();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Touches no button; it toggles the local player instead. When the player is ready (state 3) it
   * pauses it and saves the resume position, when it is buffering (state 2) it sets it playing,
   * and idle or ended players are left alone. A missing player is created first.
   */
  public void updatePlayPauseButton() {
    try {
      if (null == this.player) {
        this.initializePlayer();
      }

      if (3 == this.player.getPlaybackState()) {
        this.player.setPlayWhenReady(false);
        this.updateResumePosition();
      } else if (2 == this.player.getPlaybackState()) {
        this.player.setPlayWhenReady(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Media viewer entry: sharing is allowed, the video is neither alert-table nor push, the preroll
   * tag comes from the section, and the index and seek position are 0; passing a section marks the
   * launch as fromMediaViewer.
   */
  public static void startActivity(Context context, String storyUrl, MediaViewer.Media mediaInfo, SectionHandler.NewsSection theSection) {
    startActivity(context, false, true, false, mediaInfo.caption, mediaInfo.url, mediaInfo.share_url, theSection.mPrerollAdUrl, 0, 0L, storyUrl, theSection);
  }

  /**
   * Entry without a story or section, so fromMediaViewer is false and the seek position is 0.
   */
  public static void startActivity(Context context, boolean isAlertTable, boolean showUrlShare, boolean isPushVideo, String videoTitle, String videoUrl, String shareUrl, String prerollAdTag, int mCurrentVideoIndex) {
    startActivity(context, isAlertTable, showUrlShare, isPushVideo, videoTitle, videoUrl, shareUrl, prerollAdTag, mCurrentVideoIndex, 0L, (String)null, (SectionHandler.NewsSection)null);
  }

  /**
   * When the network check fails, a long toast (duration 1) is posted on the main looper so the
   * call works from any thread, and no activity is started.
   */
  private static void startActivity(Context context, boolean isAlertTable, boolean showUrlShare, boolean isPushVideo, String videoTitle, String videoUrl, String shareUrl, String prerollAdTag, int mCurrentVideoIndex, long seekPosition, String storyUrl, SectionHandler.NewsSection theSection) {
    if (!NetworkHelper.isNetworkConnected(context, false)) {
      new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Internet connection is needed to play videos. Please check the network connection!", 1).show());
    } else {
      Intent intent = new Intent(context, PlayerActivity.class);
      intent.putExtra("selected_video_index", mCurrentVideoIndex);
      intent.putExtra("isAlertTableVideo", isAlertTable);
      // True exactly when a section was passed; initializePlayer then takes the article-video
      // branch and reads storyUrl and newsSection back.
      intent.putExtra("fromMediaViewer", theSection != null);
      intent.putExtra("showUrlShare", showUrlShare);
      intent.putExtra("isFromPush", isPushVideo);
      intent.putExtra("video_title", videoTitle);
      intent.putExtra("video_url", videoUrl);
      intent.putExtra("share_url", shareUrl);
      intent.putExtra("seek_position", seekPosition);
      intent.putExtra("storyUrl", storyUrl);
      intent.putExtra("newsSection", theSection);
      intent.putExtra(AD_TAG_URI_EXTRA, prerollAdTag);
      intent.setAction(ACTION_VIEW);
      // A context that is not an activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
      // required there.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
    }
  }

  /**
   * No player is created here; creation waits for onStart or onResume so it can follow the
   * lifecycle split between API levels.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (ChromeCastUtils.isChromeCastConfigured(this)) {
      this.setupCastListener();

      try {
        this.mCastSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    this.shouldAutoPlay = true;
    // Marks that no position is saved, so the first prepare starts from the default position.
    this.clearResumePosition();
    this.mediaDataSourceFactory = this.buildDataSourceFactory(true);
    this.mainHandler = new Handler();
    // The identity check avoids replacing the handler when this process already uses the same
    // manager.
    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }

    this.setContentView(com.calvabex.mflib_common.R.layout.player_activity);
    View rootView = this.findViewById(com.calvabex.mflib_common.R.id.root);
    rootView.setOnClickListener(this);
    this.findViewById(com.calvabex.mflib_common.R.id.back).setOnClickListener(this);
    this.findViewById(com.calvabex.mflib_common.R.id.share).setOnClickListener(this);
    this.findViewById(com.calvabex.mflib_common.R.id.captions).setOnClickListener(this);
    this.playerView = (PlayerView)this.findViewById(com.calvabex.mflib_common.R.id.player_view);
    this.playerView.setControllerVisibilityListener(this);
    this.playerView.requestFocus();
    Intent intent = this.getIntent();
    // Holds the same list object SectionFront holds, not a copy; initializePlayer may swap it for
    // a one-item list on extras-driven launches.
    this.mContentList = SectionFront.mContentList;
    this.mCurrentVideoIndex = intent.getIntExtra("selected_video_index", 0);
  }

  /**
   * Releases the current player, which saves its state, then clears the saved position so the new
   * video starts fresh. The player is rebuilt in onResume because the player field is now null.
   */
  public void onNewIntent(Intent intent) {
    this.releasePlayer();
    this.shouldAutoPlay = true;
    this.clearResumePosition();
    this.setIntent(intent);
    this.mContentList = SectionFront.mContentList;
    this.mCurrentVideoIndex = intent.getIntExtra("selected_video_index", 0);
  }

  public void onStart() {
    super.onStart();
    // Above API 23 the player lives from onStart to onStop, so it keeps playing while visible but
    // paused; at API 23 and below it lives from onResume to onPause.
    if (Util.SDK_INT > 23) {
      this.initializePlayer();
    }

  }

  public void onResume() {
    super.onResume();
    // The null check also covers API levels above 23 when onStart failed to create the player or
    // onNewIntent released it.
    if (Util.SDK_INT <= 23 || this.player == null) {
      this.initializePlayer();
    }

    // Cast session events are listened to only while the activity is resumed.
    ChromeCastUtils.setSessionManagerListener(this, this.mSessionManagerListener);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result of the expanded cast controls screen started from loadRemoteMedia
    if (requestCode == CHROME_CAST) {
      // Any result other than RESULT_OK, or OK with no data, closes the player.
      if (resultCode == Activity.RESULT_OK) {
        if (data != null) {
          int progress = data.getIntExtra("seekbar_progress", 0);
          // The expanded controls report progress in percent as seekbar_progress; local playback
          // goes on from there. A value of exactly 100 is taken as the end of the video: the next
          // list item plays if there is one, otherwise the activity closes.
          this.resumePosition = null == this.player ? 0L : Math.max(0L, this.player.getDuration()) * progress / 100;
          if (null != this.player) {
            this.player.seekTo(this.resumePosition);
          }
          if (progress == 100) {
            if (null != this.mContentList && this.mContentList.size() > 0 && this.mCurrentVideoIndex < this.mContentList.size() - 1) {
              ++this.mCurrentVideoIndex;
              this.clearResumePosition();
              // The existing player is reused and only the media source is rebuilt for the new
              // index. The one-item list built for extras-driven launches cannot satisfy the index
              // check, so those launches always finish here.
              this.initializePlayer();
            } else {
              // The listener is removed before finishing, since onPause would also remove it.
              ChromeCastUtils.removeSessionManagerListener(this, this.mSessionManagerListener);
              this.finish();
            }
          } else {
            // For progress below 100 the player is toggled: buffering turns into playing, while
            // ready pauses and saves the position.
            this.updatePlayPauseButton();
          }
        } else {
          this.finish();
        }
      } else {
        this.finish();
      }
    }

  }

  public void onPause() {
    super.onPause();
    // Mirrors onResume: at API 23 and below the player is released as soon as the activity loses
    // focus.
    if (Util.SDK_INT <= 23) {
      this.releasePlayer();
    }

    ChromeCastUtils.removeSessionManagerListener(this, this.mSessionManagerListener);
  }

  public void onStop() {
    super.onStop();
    // Mirrors onStart for API levels above 23.
    if (Util.SDK_INT > 23) {
      this.releasePlayer();
    }

  }

  public void onDestroy() {
    super.onDestroy();
    // The ads loader survives player releases and is freed here or when the ad tag changes or
    // disappears.
    this.releaseAdsLoader();
  }

  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // A denial or empty result closes the player.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      this.initializePlayer();
    } else {
      this.showToast(com.calvabex.mflib_common.R.string.storage_permission_denied);
      this.finish();
    }

  }

  /**
   * The player view gets the first chance at key events for its controller; anything it does not
   * consume falls through to the default handling.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    return this.playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
  }

  public void onClick(View view) {
    int id = view.getId();
    if (id == com.calvabex.mflib_common.R.id.back) {
      this.onBackPressed();
    } else if (id == com.calvabex.mflib_common.R.id.share) {
      this.getSharingChoice();
    } else {
      if (id == com.calvabex.mflib_common.R.id.captions) {
        // Mapped track info stays null until the player has selected tracks, so the captions
        // button does nothing before then.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
        if (null != mappedTrackInfo) {
          this.trackSelectionHelper.showSelectionDialog(this, "Captions", mappedTrackInfo, 2);
        }
      }

    }
  }

  /**
   * Called by the player view's retry; an existing player is kept and only re-prepared.
   */
  public void preparePlayback() {
    this.initializePlayer();
  }

  /**
   * The title bar follows the controller, shown and hidden with the same visibility value.
   */
  public void onVisibilityChange(int visibility) {
    View titleLayout = this.findViewById(com.calvabex.mflib_common.R.id.titleLayout);
    titleLayout.setVisibility(visibility);
  }

  /**
   * Has two halves: the player and its track selector, DRM manager and listeners are built only
   * when player is null, and every call then resolves the video, analytics, cast button and ad
   * wrapping and prepares the player. Any exception is printed and swallowed, leaving inErrorState
   * unchanged.
   */
  private void initializePlayer() {
    try {
      Intent intent = this.getIntent();
      boolean needNewPlayer = this.player == null;
      if (needNewPlayer) {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        this.trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        this.trackSelectionHelper = new TrackSelectionHelper(this.trackSelector, trackSelectionFactory);
        this.lastSeenTrackGroupArray = null;
        this.eventLogger = new EventLogger(this.trackSelector);
        drmSessionManager = null;
        if (intent.hasExtra(DRM_SCHEME_EXTRA) || intent.hasExtra(DRM_SCHEME_UUID_EXTRA)) {
          String drmLicenseUrl = intent.getStringExtra(DRM_LICENSE_URL);
          String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
          boolean multiSession = intent.getBooleanExtra(DRM_MULTI_SESSION, false);
          int errorStringId = com.calvabex.mflib_common.R.string.error_drm_unknown;
          // Framework DRM needs API 18, so older devices get the not-supported message and no
          // manager.
          if (Util.SDK_INT < 18) {
            errorStringId = com.calvabex.mflib_common.R.string.error_drm_not_supported;
          } else {
            try {
              String drmSchemeExtra = intent.hasExtra(DRM_SCHEME_EXTRA) ? DRM_SCHEME_EXTRA : DRM_SCHEME_UUID_EXTRA;
              UUID drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra));
              if (drmSchemeUuid == null) {
                errorStringId = com.calvabex.mflib_common.R.string.error_drm_unsupported_scheme;
              } else {
                drmSessionManager = this.buildDrmSessionManagerV18(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
              }
            } catch (UnsupportedDrmException e) {
              // Reason 1 is the unsupported-scheme reason; any other reason maps to the unknown
              // DRM error.
              errorStringId = e.reason == 1 ? com.calvabex.mflib_common.R.string.error_drm_unsupported_scheme : com.calvabex.mflib_common.R.string.error_drm_unknown;
            }
          }

          // On DRM failure the method returns before creating the player, so every later call
          // repeats the DRM setup and shows the toast again.
          if (null == drmSessionManager) {
            this.showToast(errorStringId);
            return;
          }
        }

        boolean preferExtensionDecoders = intent.getBooleanExtra(PREFER_EXTENSION_DECODERS, false);
        // Mode 0 is off, 1 is on and 2 prefers extension decoders; the application flag gates
        // extensions, and the intent extra only picks between on and prefer.
        int extensionRendererMode = ((MFApp)this.getApplication()).useExtensionRenderers() ? (preferExtensionDecoders ? 2 : 1) : 0;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
        this.player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(this.trackSelector).setBandwidthMeter(BANDWIDTH_METER).build();
        this.player.addListener(new PlayerActivity.PlayerEventListener());
        this.player.addAnalyticsListener(this.eventLogger);
        // Restores the play or pause state that releasePlayer saved; it is true on a fresh start.
        this.player.setPlayWhenReady(this.shouldAutoPlay);
        this.playerView.setPlayer(this.player);
        this.playerView.setPlaybackPreparer(this);
      }

      String action = intent.getAction();
      // This check runs after player creation, so an unexpected action leaves a created but
      // unprepared player.
      if (!ACTION_VIEW.equals(action)) {
        this.showToast(this.getString(com.calvabex.mflib_common.R.string.unexpected_intent_action, action));
        return;
      }

      Uri[] uris;
      String[] extensions;
      boolean isFromInternalLink = intent.getBooleanExtra("fromMediaViewer", false);
      this.isAlertTable = intent.getBooleanExtra("isAlertTableVideo", false);
      this.isPushVideo = intent.getBooleanExtra("isFromPush", false);
      this.video_url = "";
      this.video_title = "";
      long seekPosition = 0L;

      // Section-front path: the video comes from the shared list at the current index, and the
      // analytics events carry SectionFront.mSection's label with method "SectionFront".
      if (!isFromInternalLink && !this.isAlertTable && !this.isPushVideo) {
        this.mSection = SectionFront.mSection;
        ContentTable.ContentItem contentItem = this.mContentList.get(this.mCurrentVideoIndex);
        String video_title = Utils.stripHTMLTags(contentItem.getTitle());
        if (video_title == null) {
          video_title = "";
        }

        this.video_title = video_title;
        ((TextView)this.findViewById(com.calvabex.mflib_common.R.id.title)).setText(video_title);
        this.video_url = contentItem.getUri();
        uris = new Uri[]{Uri.parse(this.video_url)};
        Log.w("Live url", contentItem.getUri());
        // A null or empty extension makes buildMediaSource infer the content type from the URI
        // itself.
        extensions = new String[]{intent.getStringExtra(EXTENSION_EXTRA)};
        this.mUrlToShare = contentItem.getShareUrl();
        // The share button is made visible only for a non-empty share URL; it is never hidden
        // here.
        if (this.mUrlToShare != null && this.mUrlToShare.length() != 0) {
          this.findViewById(com.calvabex.mflib_common.R.id.share).setVisibility(View.VISIBLE);
        }

        FBAnalytics.EventBuilder eventBuilder = (new FBAnalytics.EventBuilder("VideoPlayed")).add(FBAnalytics.Param.CONTENT_URL, this.video_url).add(FBAnalytics.Param.VIDEO_TITLE, video_title).add(FBAnalytics.Param.SECTION_NAME, SectionFront.mSection.mLabel).add(FBAnalytics.Param.SOURCE_ARTICLE_URL, "DIRECT").add("method", "SectionFront");
        FBAnalytics.logEvent(eventBuilder.build());
        WhizGoogleAnalytics.logScreenView(contentItem.getUri(), null, null, null);
        WhizGoogleAnalytics.logEvent("Video Interactions", "Section Video Played", contentItem.getUri(), SectionFront.mSection.mLabel, null, null);
        ComScoreAnalytics.onLogEvent("Video Interactions", "Section Video Played: " + contentItem.getUri() + " Section Label: " + SectionFront.mSection.mLabel);
      } else {
        // Extras path: a one-item list is built from the URL and title so the cast, share and
        // paymeter code can read mContentList at index 0 the same way.
        this.video_title = intent.getStringExtra("video_title");
        ((TextView)this.findViewById(com.calvabex.mflib_common.R.id.title)).setText(this.video_title);
        this.video_url = intent.getStringExtra("video_url");
        uris = new Uri[]{Uri.parse(this.video_url)};
        ContentTable.ContentItem contentItem = new ContentTable.ContentItem();
        contentItem.setUrl(this.video_url);
        contentItem.setTitle(this.video_title);
        contentItem.setCaption(this.video_title);
        this.mContentList = new Vector(1);
        this.mContentList.add(contentItem);
        this.mCurrentVideoIndex = 0;
        extensions = new String[]{intent.getStringExtra(EXTENSION_EXTRA)};
        this.mUrlToShare = intent.getStringExtra("share_url");
        // On this path sharing also requires the showUrlShare extra to be true.
        if (this.mUrlToShare != null && this.mUrlToShare.length() != 0 && intent.getBooleanExtra("showUrlShare", false)) {
          this.findViewById(com.calvabex.mflib_common.R.id.share).setVisibility(View.VISIBLE);
        }

        // The seek position extra is read only on this path; the section-front path keeps 0.
        seekPosition = intent.getLongExtra("seek_position", 0L);
        if (this.isAlertTable) {
          WhizGoogleAnalytics.logScreenView(this.video_url, "Alert Table Video Played", null, null);
          WhizGoogleAnalytics.logEvent("Video Interactions", "Alert Table Video Played", this.video_url, "Alert Table", null, null);
          ComScoreAnalytics.onLogEvent("Video Interactions", "Alert Table Video Played" + this.video_url + "Section Label: Alert Table");
        } else if (this.isPushVideo) {
          WhizGoogleAnalytics.logScreenView(this.video_url, "Push Video Played", null, null);
          WhizGoogleAnalytics.logEvent("Video Interactions", "Push Video Played", this.video_url, "Push Video", null, null);
          ComScoreAnalytics.onLogEvent("Video Interactions", "Push Video Played: " + this.video_url + "Section Label: Push Video");
        } else if (isFromInternalLink) {
          this.storyUrl = intent.getStringExtra("storyUrl");
          this.mSection = (SectionHandler.NewsSection)intent.getSerializableExtra("newsSection");
          String sectionName = "";
          String articleName = "";

          // Article video titles are expected as "section:article"
          try {
            // Example: "Local:Fire downtown" gives section "Local" and article "Fire downtown". A
            // title without a colon leaves sectionName as the whole title and articleName empty,
            // because sArray[1] throws after sectionName is set.
            String[] sArray = this.video_title.split(":");
            sectionName = sArray[0];
            articleName = sArray[1];
          } catch (Exception e) {
            e.printStackTrace();
          }

          WhizGoogleAnalytics.logScreenView(this.video_url, sectionName, articleName, null);
          WhizGoogleAnalytics.logEvent("Video Interactions", "Article Video Played", this.video_url, sectionName, articleName, null);
          ComScoreAnalytics.onLogEvent("Video Interactions", "Article Video Played: " + this.video_url + "Section Label: " + sectionName);
        }
      }

      if (ChromeCastUtils.isChromeCastConfigured(this)) {
        this.findViewById(com.calvabex.mflib_common.R.id.media_route_button).setVisibility(View.VISIBLE);
        this.mMediaRouteButton = ChromeCastUtils.setUpChromecastButton(this, false);
      } else {
        this.findViewById(com.calvabex.mflib_common.R.id.media_route_button).setVisibility(View.GONE);
      }

      // Only one URI is ever built above, so mediaSource is that single source; the concatenating
      // branch applies to longer arrays only.
      MediaSource[] mediaSources = new MediaSource[uris.length];

      for(int i = 0; i < uris.length; ++i) {
        mediaSources[i] = this.buildMediaSource(uris[i], extensions[i], this.mainHandler, null);
      }

      MediaSource mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
      String adTagUriString = intent.getStringExtra(AD_TAG_URI_EXTRA);
      if (!TextUtils.isEmpty(adTagUriString)) {
        Uri adTagUri = Uri.parse(adTagUriString);
        // A different ad tag releases the old loader so createAdsMediaSource builds a new one for
        // this tag, while the same tag reuses the loaded one.
        if (!adTagUri.equals(this.loadedAdTagUri)) {
          this.releaseAdsLoader();
          this.loadedAdTagUri = adTagUri;
        }

        MediaSource adsMediaSource = this.createAdsMediaSource(mediaSource, Uri.parse(adTagUriString));
        // A null result means the IMA extension class is absent; the content then plays without
        // ads and a toast says so.
        if (adsMediaSource != null) {
          mediaSource = adsMediaSource;
        } else {
          this.showToast(com.calvabex.mflib_common.R.string.ima_not_loaded);
        }
      } else {
        // Without an ad tag, any loader from an earlier video is released.
        this.releaseAdsLoader();
      }

      // With a saved position the seek happens before prepare, and resetPosition is passed as
      // false so prepare keeps it; without one, prepare resets to the default position.
      boolean haveResumePosition = this.resumeWindow != -1;
      if (haveResumePosition) {
        this.player.seekTo(this.resumeWindow, this.resumePosition);
      }

      this.getAudioFocus();
      // Arguments after the source are resetPosition and resetState; state is never reset here.
      this.player.prepare(mediaSource, !haveResumePosition, false);
      // This seek runs after prepare only when no position is saved and seek_position is above 0.
      // seek_position defaults to 0 and is read only on the non-section-front paths.
      if (!haveResumePosition && seekPosition > 0L) {
        // A seek issued through the view's player, which is the same instance set in the creation
        // half.
        this.playerView.getPlayer().seekTo(seekPosition);
      }
      // If a cast session is already connected and no position is saved, playback moves to the
      // cast device right after the local prepare.
      if (!haveResumePosition && null != this.mCastSession && this.mCastSession.isConnected() && null != this.mContentList && this.mContentList.size() > 0 && null != this.mContentList.get(this.mCurrentVideoIndex)) {
        this.updatePlayPauseButton();
        this.loadRemoteMedia(this.player.getCurrentPosition(), true);
      }

      // Cleared only when the whole method completes, marking recovery from an earlier player
      // error.
      this.inErrorState = false;
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns a source per content type. DASH and SmoothStreaming load chunks through the metered
   * factory and manifests through an unmetered one, while HLS and progressive use the metered
   * factory for everything. Any other type throws, which initializePlayer's catch absorbs, leaving
   * the player unprepared.
   */
  private MediaSource buildMediaSource(Uri uri, String overrideExtension, @Nullable Handler handler, @Nullable MediaSourceEventListener handlerListener) {
    // inferContentType returns 0 DASH, 1 SmoothStreaming, 2 HLS, 4 other. An override extension
    // gets a leading dot so it is read like a file suffix: "m3u8" becomes ".m3u8", which maps to
    // HLS.
    int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);
    switch(type) {
      case 0:
        return (new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(this.mediaDataSourceFactory), this.buildDataSourceFactory(false))).setDrmSessionManager(this.drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
      case 1:
        return (new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(this.mediaDataSourceFactory), this.buildDataSourceFactory(false))).setDrmSessionManager(this.drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
      case 2:
        return (new HlsMediaSource.Factory(this.mediaDataSourceFactory)).setDrmSessionManager(this.drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
      case 4:
        return (new ProgressiveMediaSource.Factory(this.mediaDataSourceFactory)).setDrmSessionManager(this.drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
      default:
        throw new IllegalStateException("Unsupported type: " + type);
    }
  }

  /**
   * Builds a DRM manager whose license requests go over HTTP to licenseUrl, using the framework
   * MediaDrm provider.
   */
  private DrmSessionManager buildDrmSessionManagerV18(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray, boolean multiSession) throws UnsupportedDrmException {
    HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, this.buildHttpDataSourceFactory(false));
    if (keyRequestPropertiesArray != null) {
      // Properties arrive as a flat name and value array: ["A","1","B","2"] sets A=1 and B=2. An
      // odd trailing entry is ignored, since a length of 3 lets the loop run only for index 0.
      for(int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
        drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
      }
    }

    return new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER).setMultiSession(multiSession).build(drmCallback);
  }

  /**
   * Order matters: audio focus is abandoned, then the play state and position are read from the
   * player before release; the nulled fields make the next initializePlayer build everything
   * again.
   */
  private void releasePlayer() {
    if (this.player != null) {
      this.abandonAudioFocus();
      this.shouldAutoPlay = this.player.getPlayWhenReady();
      this.updateResumePosition();
      this.player.release();
      this.player = null;
      this.trackSelector = null;
      this.trackSelectionHelper = null;
      this.eventLogger = null;
    }

  }

  /**
   * Stores the window index and the content position (ad time excluded), clamped to at least 0.
   */
  private void updateResumePosition() {
    this.resumeWindow = this.player.getCurrentWindowIndex();
    this.resumePosition = Math.max(0L, this.player.getContentPosition());
  }

  private void clearResumePosition() {
    this.resumeWindow = -1;
    // This value is ExoPlayer's C.TIME_UNSET (Long.MIN_VALUE + 1); paired with window -1 it means
    // no saved position.
    this.resumePosition = -9223372036854775807L;
  }

  /**
   * Delegates to the application; the shared meter is passed only when useBandwidthMeter is true,
   * otherwise null.
   */
  private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
    return ((MFApp)this.getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
    return ((MFApp)this.getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
  }

  @Nullable
  private MediaSource createAdsMediaSource(MediaSource mediaSource, Uri adTagUri) {
    // The IMA extension is optional, so it is loaded by reflection
    try {
      // Looked up by name at run time; a missing class returns null, while any other failure, such
      // as a missing (Context, Uri) constructor, is rethrown as a RuntimeException that
      // initializePlayer catches.
      Class<?> loaderClass = Class.forName("com.google.android.exoplayer2.ext.ima.ImaAdsLoader");
      if (this.adsLoader == null) {
        this.adsLoader = (AdsLoader)loaderClass.asSubclass(AdsLoader.class).getConstructor(Context.class, Uri.class).newInstance(this, adTagUri);
        // The ad UI frame is added to the player view's overlay once per loader and removed again
        // in releaseAdsLoader.
        this.adUiViewGroup = new FrameLayout(this);
        this.playerView.getOverlayFrameLayout().addView(this.adUiViewGroup);
      }

      // The player is attached on every call because releasePlayer may have replaced it since the
      // loader was built.
      this.adsLoader.setPlayer(this.player);
      return new AdsMediaSource(mediaSource, new DataSpec(adTagUri), adTagUri, new DefaultMediaSourceFactory(this.mediaDataSourceFactory), this.adsLoader, this.playerView);
    } catch (ClassNotFoundException e) {
      return null;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Also clears every view in the overlay frame, the ad UI frame included, and forgets the loaded
   * tag so the next tag builds a new loader.
   */
  private void releaseAdsLoader() {
    if (this.adsLoader != null) {
      this.adsLoader.release();
      this.adsLoader = null;
      this.loadedAdTagUri = null;
      this.playerView.getOverlayFrameLayout().removeAllViews();
    }

  }

  private void showToast(int messageId) {
    this.showToast(this.getString(messageId));
  }

  public void showToast(String message) {
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.getApplicationContext(), message, 1).show();
  }

  /**
   * Only source errors (type 0) are checked; the cause chain is walked until a
   * BehindLiveWindowException is found or it runs out.
   */
  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    if (e.type != 0) {
      return false;
    } else {
      for(Throwable cause = e.getSourceException(); cause != null; cause = cause.getCause()) {
        if (cause instanceof BehindLiveWindowException) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Requests focus for the music stream (3) with a full gain hint (1) and returns the AudioManager
   * result, where 1 means granted. The listener is reused across calls until abandonAudioFocus
   * clears it.
   */
  private int getAudioFocus() {
    int result = 0;
    if (null == afChangeListener) {
      afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
          // -2 is a transient loss and pauses; 1 is a gain and only logs, so playback does not
          // resume by itself; -1 is a permanent loss, which pauses and drops focus so the next
          // request builds a new listener.
          if (focusChange == -2) {
            Utils.log("getAudioFocus()", "loss transient");
            PlayerActivity.this.player.setPlayWhenReady(false);
          } else if (focusChange == 1) {
            Utils.log("getAudioFocus()", "gain");
          } else if (focusChange == -1) {
            PlayerActivity.this.player.setPlayWhenReady(false);
            PlayerActivity.this.abandonAudioFocus();
            Utils.log("getAudioFocus()", "lost");
          }

        }
      };
    }

    // "audio" is Context.AUDIO_SERVICE, looked up through the application context.
    Object context = MFApp.getMFAppContext().getSystemService("audio");
    AudioManager am = (AudioManager)context;
    result = am.requestAudioFocus(afChangeListener, 3, 1);
    Utils.log("requestAudioFocus() result: " + result);
    return result;
  }

  /**
   * Repeated calls are no-ops, because the listener is nulled after the first abandon.
   */
  private void abandonAudioFocus() {
    if (null != afChangeListener) {
      Object context = MFApp.getMFAppContext().getSystemService("audio");
      AudioManager am = (AudioManager)context;
      am.abandonAudioFocus(afChangeListener);
      afChangeListener = null;
    }

  }

  public void OnAllFreeUsed() {
  }

  /**
   * Only an OK click leads anywhere: a new thread waits 500 ms and then opens the login route
   * without the subscribe option; closing by other means does nothing.
   */
  public void OnPaymeterDialogClosed(boolean isOkClicked) {
    if (isOkClicked) {
      Thread t = new Thread() {
        public void run() {
          try {
            Thread.sleep(500L);
            PlayerActivity.this.showLoginPage(false);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

        }
      };
      t.start();
    }

  }

  /**
   * Picks one of three routes and always returns true. With showSubscribe false and IAP on it
   * opens the subscription web view; otherwise a login type of "piano", case-insensitive, opens
   * the web login at the configured URL with CLEAR_TOP; anything else shows the login dialog
   * fragment.
   */
  public boolean showLoginPage(boolean showSubscribe) {
    boolean useIAP = IABConfig.useIAP(this);
    ConfigPrefs.AppPrefs config = new ConfigPrefs.AppPrefs(this);
    if (!showSubscribe && useIAP) {
      Intent intent = new Intent(this, SubscriptionPromptWebview.class);
      intent.putExtra("CallerActivity", PlayerActivity.class);
      this.startActivity(intent);
    } else if (!TextUtils.isEmpty(config.getLoginType()) && config.getLoginType().equalsIgnoreCase("piano")) {
      Intent intent = new Intent(this, Webkit.class);
      intent.putExtra("WebKitUrl", config.getAuthenticationUrl());
      intent.putExtra("Title", "Login");
      intent.putExtra("WebkitSection", true);
      intent.putExtra("FromLogin", true);
      intent.putExtra("IsPianoLogin", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      MFFragmentActivity.leaveCalled = true;
      this.startActivity(intent);
    } else {
      LoginDialogFragment loginDlg = new LoginDialogFragment();
      loginDlg.show(this.getSupportFragmentManager(), "LOGIN_DIALOG_FRAGMENT");
    }

    return true;
  }

  /**
   * Shows the captions button when any renderer of type 3 (text) has at least one track group; it
   * never hides the button.
   */
  private void updateCCButton() {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
    if (null != mappedTrackInfo) {
      for(int i = 0; i < mappedTrackInfo.getRendererCount(); ++i) {
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
        if (0 != trackGroups.length && 3 == this.player.getRendererType(i)) {
          this.findViewById(com.calvabex.mflib_common.R.id.captions).setVisibility(View.VISIBLE);
        }
      }

    }
  }

  /**
   * Builds a dialog of the installed share apps, placed just below the back button, loads their
   * icons in the background, and on a click dismisses the dialog, shares the video to that package
   * and logs a ContentShared event with a method label.
   */
  public void getSharingChoice() {
    try {
      final Dialog dialog = new Dialog(this);
      // The dialog sits just below the back button with no dimming.
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      Window win = dialog.getWindow();
      // The back button's bottom edge in its parent's coordinates becomes the dialog window's y
      // offset.
      int y = this.findViewById(com.calvabex.mflib_common.R.id.back).getBottom();
      WindowManager.LayoutParams params = win.getAttributes();
      params.y = y;
      params.dimAmount = 0.0F;
      params.windowAnimations = android.R.anim.fade_in;
      win.setAttributes(params);
      dialog.setContentView(com.calvabex.mflib_common.R.layout.custom_sharing_dialog);
      ListView listView = (ListView)dialog.findViewById(com.calvabex.mflib_common.R.id.custom_share_list);
      List<App> installedApps = this.loadInstalledApps();
      this.mAppListAdapter = new AppListAdapter(this);
      this.mAppListAdapter.setListItems(installedApps);
      listView.setAdapter(this.mAppListAdapter);
      (new PlayerActivity.LoadIconsTask()).execute((App[])installedApps.toArray(new App[installedApps.size()]));
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
          FBAnalytics.EventBuilder eventBuilder = (new FBAnalytics.EventBuilder("ContentShared")).add(FBAnalytics.Param.CONTENT_URL, PlayerActivity.this.video_url).add(FBAnalytics.Param.ARTICLE_TITLE, PlayerActivity.this.video_title).add("content_type", "Video");
          if (null != PlayerActivity.this.mSection) {
            eventBuilder.add(FBAnalytics.Param.SECTION_NAME, PlayerActivity.this.mSection.mLabel);
          }

          App item = (App)l.getItemAtPosition(position);
          // Both branches dismiss the dialog and share; they differ only in the method label.
          // Other labels come from substrings: com.android.email contains "mail" and is logged as
          // Email, while com.google.android.gm does not and is logged as Other.
          if (item.getPackageName().equals("com.twitter.android")) {
            dialog.dismiss();
            PlayerActivity.this.sendToShareIntent(item.getPackageName());
            eventBuilder.add("method", "Twitter");
            FBAnalytics.logEvent(eventBuilder.build());
          } else {
            dialog.dismiss();
            PlayerActivity.this.sendToShareIntent(item.getPackageName());
            if (item.getPackageName().contains("facebook")) {
              eventBuilder.add("method", "Facebook");
              FBAnalytics.logEvent(eventBuilder.build());
            } else if (item.getPackageName().contains("mail")) {
              eventBuilder.add("method", "Email");
              FBAnalytics.logEvent(eventBuilder.build());
            } else {
              eventBuilder.add("method", "Other");
              FBAnalytics.logEvent(eventBuilder.build());
            }
          }

        }
      });
      dialog.getWindow().getAttributes().windowAnimations = com.calvabex.mflib_common.R.style.GrowDialog;
      dialog.show();
      // Back presses and touches outside the dialog both close it.
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Lists text/plain ACTION_SEND handlers and keeps only packages from the fixed list, in that
   * list's order, one entry per package even when a package has several matching activities.
   * Returns null if anything throws.
   */
  private List<App> loadInstalledApps() {
    try {
      List<App> installedShareApps = new ArrayList();
      String[] knownShareApps = new String[]{"com.facebook.katana", "com.facebook.lite", "com.twitter.android", "com.google.android.apps.plus", "com.android.email", "com.google.android.gm", "com.android.mms", "com.ideashower.readitlater.pro", "com.instapaper.android", "com.whatsapp", "com.whatsapp.w4b"};
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      PackageManager pm = this.getPackageManager();
      List<ResolveInfo> resolveInfosList = pm.queryIntentActivities(intent, 0);

      // Keep only known share targets, in the order of knownShareApps
      for (String knownApp : knownShareApps) {
        for (ResolveInfo resolveInfo : resolveInfosList) {
          String canonicalPackageName = resolveInfo.activityInfo.packageName;
          if (!knownApp.equals(canonicalPackageName)) {
            continue;
          }

          App app = new App();
          app.setTitle(resolveInfo.activityInfo.loadLabel(pm).toString());
          app.setPackageName(canonicalPackageName);
          installedShareApps.add(app);
          // Stops after the first matching activity so each package appears once.
          break;
        }
      }

      return installedShareApps;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * True when any device account's type contains the package name; false when none match or the
   * account query throws.
   */
  protected boolean isTwitterLoggedIn() {
    try {
      Account[] accounts = AccountManager.get(this).getAccounts();

      for (Account acc : accounts) {
        if (acc.type.contains("com.twitter.android")) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Builds and sends the share intent on a new thread; on the twitter package this includes the
   * NetworkHelper.createShortUrl call. Any exception, including a null share URL, is printed and
   * nothing is sent.
   */
  protected void sendToShareIntent(final String thePackageName) {
    (new Thread(new Runnable() {
      public void run() {
        try {
          String paperName = (new ConfigPrefs.AppPrefs(PlayerActivity.this)).getPaperName();
          String title_ = PlayerActivity.this.mContentList.get(PlayerActivity.this.mCurrentVideoIndex).getTitle();
          // An empty title falls back to a fixed phrase followed directly by the paper name.
          if (StringUtils.isEmpty(title_)) {
            title_ = "Video From" + (new ConfigPrefs.AppPrefs(PlayerActivity.this)).getPaperName();
          }

          title_ = Utils.stripHTMLTags(title_);
          String urlToShare = PlayerActivity.this.mUrlToShare;
          if (!urlToShare.startsWith("http://") && !urlToShare.startsWith("https://")) {
            urlToShare = "http://" + urlToShare;
          }

          String messageText;
          if (thePackageName.equals("com.twitter.android")) {
            // Titles over 80 characters keep the first 80 and gain "...", giving 83; the short URL
            // and the configured handle follow, the handle being empty when unset.
            String title = title_.length() > 80 ? title_.substring(0, 80) + "..." : title_;
            String toTwitter = (new ConfigPrefs.AppPrefs(PlayerActivity.this)).getTwitterHandle();
            if (toTwitter == null || toTwitter.equals("")) {
              toTwitter = "";
            }

            messageText = title + " " + NetworkHelper.createShortUrl(urlToShare) + " " + toTwitter;
          } else {
            // Every other app gets a multi-line message with the title, the full link and the
            // paper name.
            messageText = "Title:\n" + title_ + "\n\nLink:\n" + urlToShare + "\n\n(Sent from " + paperName + ")";
          }

          Intent share = new Intent(Intent.ACTION_SEND);
          share.setType("text/plain");
          // The two mail packages also get a subject line naming the paper.
          if (StringUtils.equals(thePackageName, "com.android.email") || StringUtils.equals(thePackageName, "com.google.android.gm")) {
            share.putExtra(Intent.EXTRA_SUBJECT, "Article from " + paperName);
            share.putExtra(Intent.EXTRA_TEXT, messageText);
          } else {
            share.putExtra(Intent.EXTRA_TEXT, messageText);
          }

          // Setting the package sends the intent straight to the chosen app with no chooser;
          // startActivity is called from this background thread.
          share.setPackage(thePackageName);
          PlayerActivity.this.startActivity(share);
        } catch (Exception e) {
          e.printStackTrace();
        }

      }
    })).start();
  }

  static {
    // Cookies are accepted only from the server that served the response.
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    BANDWIDTH_METER = new DefaultBandwidthMeter();
  }

  /**
   * Looks up app icons for the share list in the background and refreshes the list when done.
   */
  private class LoadIconsTask extends AsyncTask<App, Void, Void> {
    private LoadIconsTask() {
    }

    /**
     * Each icon comes from the activity the package's launch intent resolves to; a package without
     * a launch intent, or whose lookup throws, maps to a null icon. The finished map is handed to
     * the adapter from the background thread.
     */
    protected Void doInBackground(App... params) {
      Map<String, Drawable> iconList = new HashMap();
      PackageManager pm = PlayerActivity.this.getApplicationContext().getPackageManager();

      for (App app : params) {
        String iconSearch = app.getPackageName();
        Drawable icon = null;

        try {
          Intent launchIntent = pm.getLaunchIntentForPackage(iconSearch);
          if (null != launchIntent) {
            icon = pm.getActivityIcon(launchIntent);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        iconList.put(app.getPackageName(), icon);
      }

      PlayerActivity.this.mAppListAdapter.setIcons(iconList);
      return null;
    }

    protected void onPostExecute(Void result) {
      // Runs on the main thread, so the list redraws with the icons set in doInBackground.
      PlayerActivity.this.mAppListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Receives player events to drive the busy icon, the captions button, the paymeter overlay,
   * error recovery and track-support warnings.
   */
  private class PlayerEventListener implements Player.EventListener {
    private PlayerEventListener() {
    }

    /**
     * Buffering (2) shows the busy icon and every other state hides it; the first ready state (3)
     * runs the paymeter overlay check for the current item once. The captions button is re-checked
     * on every change.
     */
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      if (playbackState == 2) {
        PlayerActivity.this.findViewById(com.calvabex.mflib_common.R.id.busyIcon).setVisibility(View.VISIBLE);
      } else {
        PlayerActivity.this.findViewById(com.calvabex.mflib_common.R.id.busyIcon).setVisibility(View.GONE);
        if (playbackState == 3 && !PlayerActivity.this.isPaymeterDialogShown) {
          PayMeterOverlay.showOverlayIfRequired(PlayerActivity.this, (ContentTable.ContentItem)PlayerActivity.this.mContentList.get(PlayerActivity.this.mCurrentVideoIndex));
          PlayerActivity.this.isPaymeterDialogShown = true;
        }
      }

      PlayerActivity.this.updateCCButton();
    }

    /**
     * After an error, each position jump updates the saved resume position so a retry starts where
     * playback now is.
     */
    public void onPositionDiscontinuity(int reason) {
      if (PlayerActivity.this.inErrorState) {
        PlayerActivity.this.updateResumePosition();
      }

    }

    /**
     * Only renderer errors (type 1) caused by a decoder init failure get a message. With no codec
     * info, the message covers a decoder query failure, a missing secure decoder or a missing
     * decoder for the MIME type; otherwise it names the codec that failed to start. Other errors
     * show no toast.
     */
    public void onPlayerError(ExoPlaybackException e) {
      String errorString = null;
      if (e.type == 1) {
        Exception cause = e.getRendererException();
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException)cause;
          if (decoderInitializationException.codecInfo == null) {
            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
              errorString = PlayerActivity.this.getString(com.calvabex.mflib_common.R.string.error_querying_decoders);
            } else if (decoderInitializationException.secureDecoderRequired) {
              errorString = PlayerActivity.this.getString(com.calvabex.mflib_common.R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
            } else {
              errorString = PlayerActivity.this.getString(com.calvabex.mflib_common.R.string.error_no_decoder, decoderInitializationException.mimeType);
            }
          } else {
            errorString = PlayerActivity.this.getString(com.calvabex.mflib_common.R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
          }
        }
      }

      if (errorString != null) {
        PlayerActivity.this.showToast(errorString);
      }

      PlayerActivity.this.inErrorState = true;
      // Falling behind a live window clears the saved position and re-prepares at the default
      // position; any other error saves the position and leaves the player failed until a retry
      // calls preparePlayback.
      if (PlayerActivity.isBehindLiveWindow(e)) {
        PlayerActivity.this.clearResumePosition();
        PlayerActivity.this.initializePlayer();
      } else {
        PlayerActivity.this.updateResumePosition();
      }

    }

    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
      // Checks run only when a new TrackGroupArray instance arrives, so one set of tracks warns at
      // most once.
      if (trackGroups != PlayerActivity.this.lastSeenTrackGroupArray) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = PlayerActivity.this.trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
          // Track type 2 is video and 1 is audio; a support value of 1 means the renderer exists
          // but none of its tracks can play.
          if (mappedTrackInfo.getTypeSupport(2) == 1) {
            PlayerActivity.this.showToast(com.calvabex.mflib_common.R.string.error_unsupported_video);
          }

          if (mappedTrackInfo.getTypeSupport(1) == 1) {
            PlayerActivity.this.showToast(com.calvabex.mflib_common.R.string.error_unsupported_audio);
          }
        }

        PlayerActivity.this.lastSeenTrackGroupArray = trackGroups;
      }

    }
  }
}
