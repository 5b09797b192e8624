/*
 * Shows one media item of a story, either a still image or an inline video, inside a StoryView
 * activity under a StoryDetailFragment parent, and it casts both to those types throughout.
 * newInstance stores the item's data in the arguments bundle, onCreate reads it back into fields,
 * and onCreateView shows the image and then either autoplays or shows a play icon. The host calls
 * onFragmentVisible and onFragmentHidden as pages change; these and the lifecycle overrides start,
 * pause, resume and release the shared InlineVideoPlayer. Taps reach onClick, which opens the
 * media viewer, a login prompt or playback, or toggles full screen. vdoPlayer, btnMute,
 * isVideoManuallyUnmuted and isFullScreen are shared across these paths.
 */
package com.calvabex.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calvabex.activity.MFFragmentActivity;
import com.calvabex.activity.MediaViewer;
import com.calvabex.activity.StoryView;
import com.calvabex.activity.Webkit;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler;
import com.calvabex.utils.Utils;

/**
 * Fragment representing the media asset (image or video) for the StoryView.
 */
public class StoryMediaFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read by onCreate; both sides must use the same
     * constant, or the field keeps its default.
     */
    private static final String IMG_URL = "imgUrl";
    private static final String VDO_URL = "vdoUrl";
    private static final String SECTION_LABEL = "sectionLabel";
    private static final String STORY_TITLE = "storyTitle";
    private static final String VIDEO_TITLE = "videoTitle";
    private static final String STORY_INDEX = "storyNum";
    private static final String MEDIA_INDEX = "mediaNum";
    private static final String IMG_VIDEO = "isVdo";
    private static final String STORY_URL = "storyURL";
    private static final String IS_SUBSCRIBED = "isSubscribed";

    private String storyTitle;  // Story title
    /**
     * storyNum and mediaIndex are compared in isCurrentFragment with the activity's current story
     * index and the parent's current media index, so both must match the host's own numbering.
     */
    private int storyNum = 0;   // Primary index of the story
    private int mediaIndex = 0; // Secondary index of the story
    private boolean isSubscribed = false;
    private String imgUrl = null;
    private String vdoUrl = null;
    /**
     * Filled once in onCreate from the story's section; stays null for images, and also when the
     * section lookup throws.
     */
    private String preRollAdUrl = null;
    /**
     * onCreate clears this when the video URL is empty, so from then on the fragment behaves as an
     * image in every path.
     */
    private boolean isVideo = false;
    private String videoTitle;
    /**
     * Set true only by the mute button when the user unmutes, and reset when the user taps to
     * play; while true, a stored "enabled" mute state is turned into "disabled" so the video does
     * not restart muted.
     */
    private boolean isVideoManuallyUnmuted = false;
    private String sectionLabel = "";
    private String storyURL = "";
    /**
     * True while vdoPlayer and btnMute are detached from rootView and held by the activity;
     * toggleFullScreen flips it.
     */
    private boolean isFullScreen = false;

    private RelativeLayout rootView;
    private ImageView imgView;
    private View progressBar;
    private TextView txtCastingStatus;
    /**
     * Created lazily by createPlayer and set back to null in onDestroyView, so each new view
     * hierarchy gets its own player view and mute button.
     */
    private PlayerView vdoPlayer = null;
    private ImageButton btnMute = null;

    /**
     * Request code passed when starting the login Webkit activity from the locked-content dialog.
     */
    private static final int REQUEST_CODE = 12;

    /**
     * Helper class for play video
     */
    private InlineVideoPlayer inlineExoPlayer = new InlineVideoPlayer();

    /**
     * Factory method to generate a new instance of the fragment given an image
     * and url.
     *
     * @return A new instance of fragment StoryMediaFragment.
     */
    public static StoryMediaFragment newInstance(int storyIndex, String storyTitle, String videoTitle, int mediaIndex,
                                                 String imgUrl, Boolean isVdo, String vdoUrl,
                                                 String sectionLabel, String storyURL, boolean isSubscribed) {
        // All values go into the arguments bundle so they survive when the system recreates the
        // fragment through the empty constructor; isVdo is unboxed by putBoolean, so callers must
        // not pass null.
        StoryMediaFragment fragment = new StoryMediaFragment();
        Bundle args = new Bundle();
        args.putString(IMG_URL, imgUrl);
        args.putInt(STORY_INDEX, storyIndex);
        args.putString(STORY_TITLE, storyTitle);
        args.putString(VIDEO_TITLE, videoTitle);
        args.putInt(MEDIA_INDEX, mediaIndex);
        args.putBoolean(IMG_VIDEO, isVdo);
        args.putString(VDO_URL, vdoUrl);
        args.putString(SECTION_LABEL, sectionLabel);
        args.putString(STORY_URL, storyURL);
        args.putBoolean(IS_SUBSCRIBED, isSubscribed);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty constructor that is required class needs
     * to have an empty constructor so that android calls it
     * when this fragment is destroyed and recreated
     */
    public StoryMediaFragment() {
    }

    /**
     * Runs before onCreateView, so every field that onCreateView and the playback code read is set
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default and the fragment acts as an image with
        // no URL.
        Bundle args = getArguments();
        if (args != null) {
            imgUrl = args.getString(IMG_URL);
            storyNum = args.getInt(STORY_INDEX);
            storyTitle = args.getString(STORY_TITLE);
            videoTitle = args.getString(VIDEO_TITLE);
            mediaIndex = args.getInt(MEDIA_INDEX);
            isVideo = args.getBoolean(IMG_VIDEO);
            sectionLabel = args.getString(SECTION_LABEL);
            storyURL = args.getString(STORY_URL);

            // A video only counts when its URL is non-empty; for example isVdo true with vdoUrl ""
            // leaves isVideo false, so a tap opens MediaViewer instead of playing.
            if (isVideo) {
                vdoUrl = args.getString(VDO_URL);
                if (!TextUtils.isEmpty(vdoUrl)) {
                    // Needs the host activity; any failure inside getPreRollAdUrl yields null, so
                    // playback just goes without a pre-roll ad.
                    preRollAdUrl = getPreRollAdUrl();
                } else {
                    isVideo = false;
                }
            }

            isSubscribed = args.getBoolean(IS_SUBSCRIBED);
        }
        Log.w("AutoPlay", "StoryMediaFragment.onCreate (" + storyNum + ", " + mediaIndex + ", " + vdoUrl);
    }

    /**
     * The checks run in order and return true only when the user is subscribed, the videoAutoPlay
     * resource is on, the device is on Wi-Fi, the hint was already shown with autoplay enabled,
     * and this is the current fragment. For example, on a first visit over Wi-Fi with the hint not
     * yet shown, it returns false and may show the prompt instead.
     */
    private boolean canAutoPlayVideo() {
        if (!isSubscribed)
            return false;
        if (!getResources().getBoolean(R.bool.videoAutoPlay))
            return false;
        if (!NetworkHelper.isOnWiFi())
            return false;

        ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(getContext());
        boolean isHintShown = userPrefs.isAutoPlayHintShown();
        // Once the hint has been shown, a disabled preference blocks autoplay; before that, the
        // enabled preference is not consulted at all.
        if (isHintShown && !userPrefs.isAutoPlayEnabled())
            return false;

        // Only the fragment that matches the current story and media index may autoplay or prompt,
        // so another fragment of the same story cannot start sound or raise a dialog.
        boolean showPrompt = isCurrentFragment();
        boolean autoPlay = isHintShown && showPrompt;
        if (autoPlay) {
            return true;
        }
        // Prompts only when the resource makes autoplay on by default; otherwise the user gets a
        // play icon and no question.
        if (showPrompt && getResources().getBoolean(R.bool.videoAutoPlayDefaultON))
            showAutoPlayPrompt();
        return false;
    }

    /**
     * Builds the Yes and No actions, shows the dialog, then marks the hint as shown right after
     * showDialog returns, whatever the user picks, so canAutoPlayVideo never prompts twice.
     */
    private void showAutoPlayPrompt() {
        ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(getContext());
        Runnable onYesClicked = new Runnable() {
            @Override
            public void run() {
                // Set the user property and log event
                FBAnalytics.setVideoAutoPlayProperty("ON");
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AutoPlayOptIn")
                        .add(FBAnalytics.Param.CHOICE, "ON").build());

                // Enabling comes before the reload, so the rebuilt fragments pass the hint-shown
                // and enabled checks and the current one autoplays.
                userPrefs.setAutoPlayEnabled(true);

                // Reload the story media fragments
                StoryView storyView = (StoryView) getActivity();
                // Reloads at the current story and media indices so the user stays on the same
                // page.
                storyView.reloadMediaFragments(storyView.getCurrentStoryIndex(),
                        ((StoryDetailFragment) getParentFragment()).getCurrentMediaIndex());
            }
        };

        Runnable onNoClicked = new Runnable() {
            @Override
            public void run() {
                // Set the user property and log event
                FBAnalytics.setVideoAutoPlayProperty("OFF");
                FBAnalytics.logEvent(new FBAnalytics.EventBuilder("AutoPlayOptIn")
                        .add(FBAnalytics.Param.CHOICE, "OFF").build());

                // Saying No also stores the disabled mute state, which createPlayer later reads
                // from the same preference.
                userPrefs.setAutoPlayEnabled(false);
                int muteState = getResources().getInteger(R.integer.disabled);
                userPrefs.setAutoPlayMute(muteState);
            }
        };

        Utils.showDialog(getActivity(), R.string.autoPlayPromptTitle, R.string.autoPlayPrompt, R.string.yes, R.string.no, onYesClicked, onNoClicked);

        userPrefs.setAutoPlayHintShown(true);
    }

    /**
     * Fragment overrides
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the attach flag is ignored and the inflated root is returned
        // unattached; the fragment framework attaches it.
        rootView = (RelativeLayout) inflater.inflate(R.layout.story_detail_media_fragment, null, true);
        imgView = (ImageView) rootView.findViewById(R.id.featureImage);
        imgView.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.vdoLoading);

        txtCastingStatus = (TextView) rootView.findViewById(R.id.txtCastingStatus);

        // The image is shown for videos too, as a poster under the play icon; the player view
        // added later covers it.
        DisplayImageOptions options = Utils.getImageOptions();
        ImageLoader.getInstance().displayImage(imgUrl, imgView, options);

        if (isVideo) {
            if (canAutoPlayVideo()) {
                playVideo(true);
            } else {
                // Make the play icon visible
                rootView.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    /**
     * Called when this page becomes visible; it updates isSubscribed first because
     * canAutoPlayVideo and handleMediaLaunch read it.
     */
    public void onFragmentVisible(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;

        // The inline player is cleared first and set again only in the branches that leave a
        // player showing.
        if (isVideo && isSubscribed) {
            ((StoryView) getActivity()).setActiveVideoFragment(this);
            // Set the inline video player in StoryView activity to null
            // by default. We'll set it only when it's playing
            ((StoryView) getActivity()).setInlineVideoPlayer(null);

            // While a cast session is connected, nothing plays locally: the status text is shown,
            // the sticky player is removed and any player view is hidden. getCastSession must then
            // return a session with a device, because its result is not null-checked.
            CastContext castCtxt = CastContext.getSharedInstance();
            if (castCtxt != null && castCtxt.getCastState() == CastState.CONNECTED) {
                txtCastingStatus.setVisibility(View.VISIBLE);
                String castDeviceName = ((StoryView) getActivity()).getCastSession().getCastDevice().getFriendlyName();
                txtCastingStatus.setText("Casting on " + castDeviceName);
                txtCastingStatus.bringToFront();
                ((StoryDetailFragment) getParentFragment()).removeStickyVideoPlayer();
                if (vdoPlayer != null) {
                    vdoPlayer.setVisibility(View.GONE);
                }
            } else {
                txtCastingStatus.setVisibility(View.GONE);

                // If autoplay is not allowed but a player view is still visible from an earlier
                // play and a network exists, the sticky player and inline player are restored
                // rather than starting a new one.
                if (canAutoPlayVideo()) {
                    playVideo(true);
                } else if (vdoPlayer != null && vdoPlayer.getVisibility() == View.VISIBLE &&
                        NetworkHelper.isNetworkConnected(getActivity(), false)) {
                    ((StoryDetailFragment) getParentFragment()).showStickyVideoPlayer();
                    // Set the inline video player in StoryView activity to the newly created player
                    ((StoryView) getActivity()).setInlineVideoPlayer(inlineExoPlayer);
                } else {
                    ((StoryDetailFragment) getParentFragment()).removeStickyVideoPlayer();
                    ((StoryView) getActivity()).setInlineVideoPlayer(null);
                    // Otherwise everything is reset, so a later tap on the image starts playback
                    // again.
                    rootView.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
                }
            }
        } else {
            ((StoryView) getActivity()).setActiveVideoFragment(null);
            // Set the inline video player in StoryView activity to null
            // by default. We'll set it only when it's playing
            ((StoryView) getActivity()).setInlineVideoPlayer(null);
        }
    }

    /**
     * Only pauses through stopVideo; the player is not released, so it can continue when the page
     * is shown again.
     */
    public void onFragmentHidden(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
        if (isVideo) {
            stopVideo();
        }
    }

    /**
     * Inflates the player view and mute button only on the first call and returns the same view
     * after that. The mute button sits at the bottom end; its bottom margin is the controller
     * height plus the margin plus 90 px, for example 48 + 16 + 90 = 154 px.
     */
    private PlayerView createPlayer(Context context) {
        if (vdoPlayer == null) {
            vdoPlayer = (PlayerView) View.inflate(context, R.layout.exo_player_view_whiz, null);
            rootView.addView(vdoPlayer);

            btnMute = (ImageButton) View.inflate(context, R.layout.exo_player_floating_mute_button, null);
            int muteButtonSize = (int) getResources().getDimension(R.dimen.muteButtonSize);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(muteButtonSize, muteButtonSize);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            int margin = (int) getResources().getDimension(R.dimen.muteButtonMargins);
            layoutParams.setMargins(0, 0, margin, (int) getResources().getDimension(R.dimen.exo_controller_height) + margin + 90);
            btnMute.setLayoutParams(layoutParams);
            rootView.addView(btnMute);
            btnMute.bringToFront();
            ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(getActivity());
            int muteState = userPrefs.isAutoPlayMute();
            // An unset preference falls back to the videoAutoPlayDefaultMute resource.
            if (muteState == getResources().getInteger(R.integer.unset))
            {
                if (getResources().getBoolean(R.bool.videoAutoPlayDefaultMute))
                    muteState = getResources().getInteger(R.integer.enabled);
                else
                    muteState = getResources().getInteger(R.integer.disabled);
            }
            if (isVideoManuallyUnmuted && muteState == getResources().getInteger(R.integer.enabled))
            {
                // If the user manually unmuted the video, we don't want to start it muted again.
                // This scenario can happen when a video autoplays muted. Then the user visits some other section of the app
                // When he comes back, the video will automatically be muted unless the user manually unmutes the video.
                muteState = getResources().getInteger(R.integer.disabled);
            }

            // The tag holds the muted state: true means audio is off and the icon offers unmute.
            // After the block above, this reduces to muteState being "enabled".
            if (!isVideoManuallyUnmuted && muteState == getResources().getInteger(R.integer.enabled)) {
                btnMute.setImageResource(R.drawable.video_unmute_button);
                btnMute.setTag(true);
            } else {
                btnMute.setImageResource(R.drawable.video_mute_button);
                btnMute.setTag(false);
            }

            btnMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageButton button = (ImageButton) v;
                    // Flips the tag and icon together with the player's audio so all three stay in
                    // step; it relies on the tag always holding a Boolean, which createPlayer and
                    // playVideo both set.
                    if ((boolean)v.getTag()) {
                    // Unmute the video
                    isVideoManuallyUnmuted = true;

                    button.setImageResource(R.drawable.video_mute_button);
                    button.setTag(false);
                    inlineExoPlayer.muteAudio(false);
                    } else {
                        // Mute the video
                        isVideoManuallyUnmuted = false;
                        button.setImageResource(R.drawable.video_unmute_button);
                        button.setTag(true);
                        inlineExoPlayer.muteAudio(true);
                    }
                }
            });

            // The full-screen toggle inside the player layout is routed to onClick, like the
            // image.
            vdoPlayer.findViewById(R.id.exo_fullscreen_toggle).setOnClickListener(this);
        }
        return vdoPlayer;
    }

    /**
     * Compares this fragment's indices with the host's; it needs an attached StoryView and a
     * StoryDetailFragment parent, or the casts fail.
     */
    private boolean isCurrentFragment()
    {
        int currStoryIndex = ((StoryView)getActivity()).getCurrentStoryIndex();
        int currMediaIndex = ((StoryDetailFragment)getParentFragment()).getCurrentMediaIndex();

        return (this.storyNum == currStoryIndex && this.mediaIndex == currMediaIndex);
    }

    /**
     * Read the pre-roll ad url from the section information which is
     * stored in SectionHandler.NewsSection object
     *
     * @return the pre-roll ad url, or null if it can't be read
     */
    private String getPreRollAdUrl() {
        // Any exception, such as a missing activity or a section index out of range, is swallowed
        // and gives null.
        try {
            return ((StoryView) getActivity()).getSection(storyNum).mPrerollAdUrl;
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Returns at once for images. Otherwise it reuses or creates the player view, loads the
     * artwork, prepares the player, sets the mute state and registers the player with the parent
     * and the activity.
     */
    private void playVideo(boolean autoPlay) {
        if (!isVideo)
            return;

        vdoPlayer = createPlayer(rootView.getContext());
        vdoPlayer.setVisibility(View.VISIBLE);
        // The artwork loads in the background and is set on this player view once it arrives.
        final PlayerView player = vdoPlayer;
        DisplayImageOptions options = Utils.getImageOptions();
        ImageLoader.getInstance().loadImage(imgUrl, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap myImage) {
                player.setDefaultArtwork(new BitmapDrawable(player.getResources(), myImage));
            }
        });

        // Create the player to play the video and also prepare it
        inlineExoPlayer.create(getActivity(), vdoPlayer, vdoUrl, imgUrl,
                videoTitle, preRollAdUrl, progressBar, sectionLabel, storyURL);

        // Autoplay works out the mute state the same way as createPlayer, so the icon and the
        // audio agree.
        if (autoPlay)
        {
            // Read user prefs and initialize the player accordingly
            ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(getActivity());
            int muteState = userPrefs.isAutoPlayMute();
            if (muteState == getResources().getInteger(R.integer.unset))
            {
                if (getResources().getBoolean(R.bool.videoAutoPlayDefaultMute))
                    muteState = getResources().getInteger(R.integer.enabled);
                else
                    muteState = getResources().getInteger(R.integer.disabled);
            }
            if (isVideoManuallyUnmuted && muteState == getResources().getInteger(R.integer.enabled))
            {
                // If the user manually unmuted the video, we don't want to start it muted again.
                // This scenario can happen when a video autoplays muted. Then the user visits some other section of the app
                // When he comes back, the video will automatically be muted unless the user manually unmutes the video.
                muteState = getResources().getInteger(R.integer.disabled);
            }
            inlineExoPlayer.initializePlayer(muteState);

            logVideoAnalytics(true);
        }
        else
        {
            // User clicked on the video to play it,
            // so initialize with sound on
            isVideoManuallyUnmuted = false;
            // The button shows the unmuted state to match a play the user started.
            btnMute.setImageResource(R.drawable.video_mute_button);
            btnMute.setTag(false);
            inlineExoPlayer.initializePlayer(0);

            logVideoAnalytics(false);
        }

        // Show the floating player
        ((StoryDetailFragment) getParentFragment()).showStickyVideoPlayer();
        // Set the inline video player in StoryView activity to the newly created player
        ((StoryView) getActivity()).setInlineVideoPlayer(inlineExoPlayer);
        // Set the active video fragment to this one
        ((StoryView) getActivity()).setActiveVideoFragment(this);
    }

    /**
     * Sends one play event each to Facebook, Google and comScore analytics; the method parameter
     * tells autoplay from a user tap.
     */
    private void logVideoAnalytics(boolean autoPlay) {
        // Log Facebook analytics here
        FBAnalytics.logEvent(new FBAnalytics.EventBuilder("VideoPlayed")
                .add(FBAnalytics.Param.CONTENT_URL, vdoUrl)
                .add(FBAnalytics.Param.VIDEO_TITLE, videoTitle)
                .add(FBAnalytics.Param.SECTION_NAME, sectionLabel)
                .add(FBAnalytics.Param.SOURCE_ARTICLE_URL, storyURL)
                .add("method", autoPlay ? "AutoPlay" : "Article")
                .build());

        // Log Google analytics
        WhizGoogleAnalytics.logScreenView(vdoUrl, sectionLabel, storyURL, null);
        final String VIDEO_PLAYED_EVENT = "Article Video Played";
        // For example, an autoplay produces "Article Video Played + With Autoplay", and a tap
        // produces "Article Video Played".
        String videoPlayedEventString = (autoPlay ? VIDEO_PLAYED_EVENT + " + With Autoplay" : VIDEO_PLAYED_EVENT);
        WhizGoogleAnalytics.logEvent("Video Interactions",
                videoPlayedEventString,
                vdoUrl,
                sectionLabel,
                storyURL,
                null);

        // Log comScore analytics
        ComScoreAnalytics.onLogEvent("Video Interactions",
                videoPlayedEventString + ": " + vdoUrl + "Section Label: " + sectionLabel);

    }

    /**
     * Pauses and then removes the sticky player; exceptions are swallowed, for example when the
     * parent fragment is no longer there.
     */
    private void stopVideo() {
        if (inlineExoPlayer != null) {
            try {
                inlineExoPlayer.pauseVideo();

                // Hide the floating player whenever the player is paused
                // This helps in the scenario when the user leaves the story detail page
                // and is still got a floating player
                ((StoryDetailFragment) getParentFragment()).removeStickyVideoPlayer();
            } catch (Exception ex) {
            }
        }
    }

    public int getMediaIndex() {
        return this.mediaIndex;
    }

    /**
     * Pauses and then releases the player and its ads loader; errors are ignored so that teardown
     * still reaches super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        if (inlineExoPlayer != null) {
            try {
                inlineExoPlayer.pauseVideo();
                inlineExoPlayer.releasePlayer();
                inlineExoPlayer.releaseAdsLoader();
            } catch (Exception ex) {
            }
        }
        // The next view gets its own player view and mute button.
        vdoPlayer = null;
        btnMute = null;
        super.onDestroyView();
    }

    /**
     * The following overrides deal with the scenario when the user
     * puts the app into background and brings it back
     */
    @Override
    public void onResume() {
        super.onResume();
        // Android 7.0 (API 24) added multi-window, where a started fragment can be visible without
        // being resumed, so playback resumes in onStart on newer versions and in onResume on older
        // ones; only the current fragment resumes.
        if (Util.SDK_INT <= 23) {
            if (inlineExoPlayer != null && isCurrentFragment()) {
                inlineExoPlayer.resumeVideo();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            if (inlineExoPlayer != null && isCurrentFragment()) {
                inlineExoPlayer.resumeVideo();
            }
        }
    }

    /**
     * Pauses on every version; onStop pauses again, so pauseVideo must be harmless when called
     * twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (inlineExoPlayer != null) {
            inlineExoPlayer.pauseVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (inlineExoPlayer != null) {
            inlineExoPlayer.pauseVideo();
        }
    }

    /**
     * Returns false when content is locked or an error occurs and true otherwise; onClick ignores
     * the result.
     */
    private boolean handleMediaLaunch() {
        try {
            if (!isSubscribed) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(getActivity());
                        // The login type is compared without regard to case: "whiz" and any
                        // unknown or empty type open the activity's login page, and "piano" opens
                        // a Webkit page at the stored authentication URL.
                        if ( !TextUtils.isEmpty(appPrefs.getLoginType()) && appPrefs.getLoginType().equalsIgnoreCase("whiz") ) {
                            ( (StoryView)getActivity() ).showLoginPage(false);
                        }
                        else if ( !TextUtils.isEmpty(appPrefs.getLoginType()) && appPrefs.getLoginType().equalsIgnoreCase("piano") ) {
                            Intent intent = new Intent(getActivity(), Webkit.class);
                            intent.putExtra("WebKitUrl", appPrefs.getAuthenticationUrl());
                            intent.putExtra("Title", "Login");
                            intent.putExtra("WebkitSection",true);
                            intent.putExtra("FromLogin",true);
                            intent.putExtra("IsPianoLogin", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MFFragmentActivity.leaveCalled = true;
                            startActivityForResult(intent, REQUEST_CODE);
                        }
                        else
                            ( (StoryView)getActivity() ).showLoginPage(false);
                    }
                };

                Utils.showDialog(getActivity(), R.string.locked_content, R.string.locked_content_msg,
                        R.string.login, android.R.string.cancel, runnable, null);
                return false;
            }

            // A video needs a network connection; without one the tap does nothing here.
            if (isVideo) {
                if (NetworkHelper.isNetworkConnected(getActivity(), true)) {
                    playVideo(false);
                }
            } else {
                // The media list is set on MediaViewer before the activity starts, and the intent
                // carries the section, the index and the title with HTML stripped. A failure to
                // start is swallowed and still returns true.
                SectionHandler.NewsSection section = ((StoryView) getActivity()).getSection(storyNum);
                Intent intent = new Intent(getActivity(), MediaViewer.class);
                intent.putExtra("section", section);
                intent.putExtra("mediaIndex", this.mediaIndex);
                intent.putExtra("storyTitle", Utils.stripHTMLTags(this.storyTitle));
                intent.putExtra("storyUrl", this.storyURL);
                try {
                    //start media viewer
                    MediaViewer.setMediaList(((StoryDetailFragment)getParentFragment())
                            .htmlBuilder.mediaList);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_to_middle, R.anim.slide_middle_to_left);
                } catch (Exception e) {
                }

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Handles both the feature image and the full-screen toggle that createPlayer wires up.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.featureImage)
            handleMediaLaunch();
        else if (v.getId() == R.id.exo_fullscreen_toggle)
            toggleFullScreen();
    }

    /**
     * A view can have only one parent, so entering full screen removes both views before handing
     * them to the activity, and leaving full screen lets the activity release them before they are
     * added back here. If adding back throws, the error is printed and the flag still flips.
     */
    private void toggleFullScreen()
    {
        if (isFullScreen)
        {
            ((StoryView)getActivity()).exitFullScreen(vdoPlayer, btnMute);
            try {
                rootView.addView(vdoPlayer);
                rootView.addView(btnMute);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else
        {
            rootView.removeView(vdoPlayer);
            rootView.removeView(btnMute);
            ((StoryView) getActivity()).enterFullScreen(vdoPlayer, btnMute);
        }

        isFullScreen = !isFullScreen;
    }

    /**
     * Returns true when it handled Back by leaving full screen, for the visible video only; the
     * host handles Back otherwise.
     */
    public boolean onBackPressed()
    {
        if (isVideo && isFullScreen && isCurrentFragment())
        {
            toggleFullScreen();
            return true;
        }
        return false;
    }

    /**
     * A null status hides the text; any other status shows only the device name. It needs the view
     * to exist, because txtCastingStatus is set in onCreateView.
     */
    public void showCastingStatus(String castingStatus, String castDeviceName) {
        if (castingStatus == null)
            txtCastingStatus.setVisibility(View.GONE);
        else {
            txtCastingStatus.setVisibility(View.VISIBLE);
            txtCastingStatus.setText("Casting on " + castDeviceName);
            txtCastingStatus.bringToFront();
        }
    }
}
