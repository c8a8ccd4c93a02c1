package com.syrodex.sdk.vast.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ConditionVariable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrodex.sdk.AdState;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.RFMPvtUtils;
import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.elements.InLine;
import com.syrodex.sdk.video.BaseVideoPlayer;
import com.syrodex.sdk.video.VideoPlayer;
import com.syrodex.util.RFMLog;
import com.syrodex.util.image.Drawables;

import java.lang.ref.SoftReference;

/**
 * This View is used to play VideoAd. This class maintains Ad Load state and also
 * allows Fullscreen support. Publisher can make use of fullscreen APIs in this
 * class to switch video in fullscreen and can take it back to non-fullscreen.
 * 
 * The view is constructed using a video player, a progress bar, a play button
 * and a media controller. This class delivers playback events using the
 * VASTCreativeViewListener interface.
 * 
 * @hide
 */
public class VASTLinearCreativeView extends BaseVideoPlayer implements VASTCreativeView, VASTLinearCreativeController.MediaPlayerControl {

    private String logTag = "VASTLinearCreativeView";

    // member variables
    private AdState.AdStateRO adState;
    private Thread progressThread;
    private Runnable progressRunnable;

    private Uri playbackUri;
    private Uri mediaFileUri;
    private Uri currentVideoUri;

    private ImageButton playButton;
    private ImageButton closeButton;
    private ProgressBar progressBar;

    private String videoAdPosition;
    /**
     * Starts in the overlay state. loadAdContent and loadVideoContent set the real starting state.
     */
    private int playbackState = PLAYER_STATE_OVERLAY_AD;
    private int resumePosition;
    private int pendingSeekPosition;
    private SparseArray<String> quartileEvents;

    /**
     * Stays closed while the progress thread should keep polling. Opening it on completion, error,
     * reset or destroy ends that thread's loop at its next wait. Nothing here closes it again.
     */
    private ConditionVariable completionLock = new ConditionVariable(false);

    // Fullscreen related
    private boolean fullScreen;
    private int savedWidth = 0;
    private int savedHeight = 0;
    /**
     * These hold the parent and index recorded when this instance set up its layout.
     */
    private SoftReference<ViewGroup> originalParent;
    private int originalIndex = 0;
    private ViewGroup.LayoutParams originalLayoutParams;

    // Media controller info
    private RFMAdView adView;
    private VASTLinearCreativeController creativeController;

    // View Listener info
    private VASTCreativeViewListener creativeViewListener;

    /**
     * Playback states. UNKNOWN plays publisher content with no ad. OVERLAY_AD plays publisher
     * content before a midroll or postroll ad. LINEAR_AD has the ad file loaded but not started.
     * GUEST_VAST is the ad playing after its start events. VIDEO_ENDED follows ad completion.
     */
    private static final int PLAYER_STATE_UNKNOWN = -1;
    private static final int PLAYER_STATE_OVERLAY_AD = 0;
    private static final int PLAYER_STATE_LINEAR_AD = 1;
    private static final int PLAYER_STATE_GUEST_VAST = 2;
    private static final int PLAYER_STATE_VIDEO_ENDED = 3;

    public VASTLinearCreativeView(Context context, AdState.AdStateRO adState) {
        this(context, null, null, adState);
    }

    public VASTLinearCreativeView(Context context, AttributeSet attrs, AdState.AdStateRO adState) {
        this(context, attrs, null, adState);
    }

    public VASTLinearCreativeView(Context context, VASTCreativeViewListener listener, AdState.AdStateRO adState) {
        this(context, null, listener, adState);
    }

    public VASTLinearCreativeView(Context context, AttributeSet attrs,
            VASTCreativeViewListener listener, AdState.AdStateRO adState) {
        super(context, attrs);
        this.creativeViewListener = listener;
        this.adState = adState;
        this.pendingSeekPosition = 0;
        // Maps whole seconds of playback to quartile event names, filled in onPrepared.
        quartileEvents = new SparseArray<String>(5);
    }

    /**
     * Plays the publisher's video content without an ad and reports the ad
     * load failure
     * 
     * @param rfmAdView the ad view hosting the video
     * @param adFailReason reason of the ad load failure
     */
    public void loadVideoContent(RFMAdView rfmAdView, String adFailReason) {
        // This must run first because it assigns adView, which the next lines read.
        setUpInterstitialLayout(rfmAdView);
        mediaFileUri = null;
        videoAdPosition = "none";
        playbackUri = adView.getVideoPlaybackUri();
        // With UNKNOWN, start() reports no ad events and completion destroys the view.
        playbackState = PLAYER_STATE_UNKNOWN;
        setVideoURI(playbackUri);
        if (creativeViewListener != null) {
            creativeViewListener.onAdLoadFailed(adFailReason);
        }
    }

    /**
     * Perform operations such as Loading the content, Starting the video etc
     * before actually playing the video
     * 
     * @param vastInlineObject the VAST InLine ad to play
     */
    @Override
    public void loadAdContent(InLine vastInlineObject, RFMAdView rmfAdView) {
        // This must run before adView is read below, since it assigns adView.
        setUpInterstitialLayout(rmfAdView);
        mediaFileUri = VASTUtils.getBestMatchedMediaFileUri(vastInlineObject, adView.getWidth(),
                adView.getHeight());

        if (mediaFileUri == null) {
            // With no ad file to play, only the publisher's content plays, as in loadVideoContent.
            videoAdPosition = "none";
            playbackUri = adView.getVideoPlaybackUri();
            playbackState = PLAYER_STATE_UNKNOWN;
            setVideoURI(playbackUri);
            reportLoadError("Unable to find compatible VAST media file to play back.");
            return;
        }

        videoAdPosition = adView.getVideoAdPosition();
        playbackUri = adView.getVideoPlaybackUri();

        // Starts the progress thread before any video is set. It polls about once a second until
        // completionLock opens.
        initialize();

        // set up player for playing linear ad initially
        switch (videoAdPosition) {
            // Preroll, solo and any unrecognised position play the ad first. Midroll and postroll
            // start with publisher content. Midroll switches to the ad at half the content
            // duration from the progress thread, and postroll switches in onCompleted.
            case "preroll":
            case "solo":
                playbackState = PLAYER_STATE_LINEAR_AD;
                setVideoURI(mediaFileUri);
                break;
            case "midroll":
            case "postroll":
                playbackState = PLAYER_STATE_OVERLAY_AD;
                setVideoURI(playbackUri);
                break;
            default:
                playbackState = PLAYER_STATE_LINEAR_AD;
                setVideoURI(mediaFileUri);
                break;
        }
        if (creativeViewListener != null) {
            creativeViewListener.onAdLoaded();
        }

        // auto start ad play back
        if (adView.getAdRequest().shouldAutoPlayVASTAd()) {
            // Autoplay hides the overlay play button. Otherwise the button starts playback on tap.
            playButton.setVisibility(View.GONE);
            start();
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set up the interstitial layout by wrapping this video in a full size
     * FrameLayout with a progress bar, a play button and a close button
     */
    @SuppressWarnings("deprecation")
    protected void setUpInterstitialLayout(RFMAdView rmfAdView) {
        // The ad view's context must be an Activity, or the cast throws. Fullscreen and the
        // midroll switch also rely on it.
        final Activity context = (Activity) rmfAdView.getContext();
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // This view must already be attached to a parent. Its index there is recorded so
        // closeInterstitial can put it back.
        ViewGroup parent = (ViewGroup) this.getParent();
        int count = parent.getChildCount();
        int i;
        for (i = 0; i < count; i++) {
            if (parent.getChildAt(i) == this) {
                break;
            }
        }
        originalIndex = i;

        // Wrap this video in the layout
        layout.setId(1001);
        ViewGroup.LayoutParams currentLP = this.getLayoutParams();
        // The wrapper takes this view's slot and layout params before this view is removed. A view
        // can have only one parent, and this one is added to the wrapper below.
        parent.addView(layout, originalIndex, currentLP);
        originalLayoutParams = currentLP;
        parent.removeView(this);
        // The parent is held softly, and closeInterstitial skips restoring when it has been
        // collected.
        originalParent = new SoftReference<ViewGroup>(parent);

        this.adView = rmfAdView;

        // set the background color
        layout.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams linearLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
        FrameLayout.LayoutParams centeredLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // Video Play Button overlaid, VideoView, then the
        // mediaController
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.setVisibility(View.GONE);

        playButton = new ImageButton(context);
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setImageDrawable(Drawables.MEDIA_PLAY_OVERLAY.createDrawable(getContext()));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playButton.setVisibility(View.GONE);
                start();
            }
        });

        // Add each view to the layout
        layout.addView(VASTLinearCreativeView.this, linearLP);
        // These are added after the video so the spinner and play button draw over it. The close
        // button is added last and sits on top.
        layout.addView(progressBar, centeredLP);
        layout.addView(playButton, centeredLP);

        // close (X) button view, only created for interstitial ads
        RelativeLayout closeButtonLayout = createCloseButtonLayout(context);
        if (closeButtonLayout != null) {
            layout.addView(closeButtonLayout, linearLP);
        }

        // Create a mediaController
        creativeController = new VASTLinearCreativeController(rmfAdView.getContext(), rmfAdView
                .getAdStateRO().isAdInterstitial(), adView.isInterstitialFullScreen());
        // This runs before any video is set, so the ad-file branch is not taken here and
        // fullscreen may be entered at once if configured.
        updateMediaControls();

        // add player callback to register quartile events and to handle
        // completion, buffering and errors
        addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPrepared() {
                // Keys are rounded seconds to match the progress thread's rounding. For a 30000 ms
                // video, firstQuartile lands at 8 (7.5 rounds up), midpoint at 15 and
                // thirdQuartile at 23.
                synchronized (quartileEvents) {
                    quartileEvents.clear();
                    quartileEvents.put(
                            Math.round(VASTLinearCreativeView.this.getDuration() * 0.25f / 1000),
                            "firstQuartile");
                    quartileEvents.put(
                            Math.round(VASTLinearCreativeView.this.getDuration() * 0.5f / 1000),
                            "midpoint");
                    quartileEvents.put(
                            Math.round(VASTLinearCreativeView.this.getDuration() * 0.75f / 1000),
                            "thirdQuartile");
                }
                // Hides the spinner shown by setVideoURI.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onCompleted() {
                // When the ad finishes, completion is reported, then content resumes for preroll
                // and midroll while other positions tear down. When content finishes before a
                // postroll, the ad starts. Anything else tears down.
                if (playbackState == PLAYER_STATE_GUEST_VAST) {
                    if (creativeViewListener != null) {
                        creativeViewListener.onCompleteEvent();
                    }
                    playbackState = PLAYER_STATE_VIDEO_ENDED;
                    if ("preroll".equals(videoAdPosition) || "midroll".equals(videoAdPosition)) {
                        // start() applies this seek. For preroll resumePosition is still 0, so
                        // content starts from the beginning.
                        pendingSeekPosition = resumePosition;
                        setVideoURI(playbackUri);
                        start();
                    } else {
                        destroy();
                    }
                } else if (playbackState == PLAYER_STATE_OVERLAY_AD && "postroll".equals(videoAdPosition)) {
                    playbackState = PLAYER_STATE_LINEAR_AD;
                    setVideoURI(mediaFileUri);
                    start();
                } else {
                    destroy();
                }
                if (creativeController != null) {
                    creativeController.hide();
                }
                // Completion ends the progress thread's loop unless an ad has just started.
                if (playbackState != PLAYER_STATE_GUEST_VAST) {
                    completionLock.open();
                }
            }

            @Override
            public void onInfo(int arg1, int arg2) {
                // The spinner follows the player's buffering start and end notices.
                if (arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (arg1 == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int occuredError, int extra) {
                String errorString = "VAST Video View Media Player Error: What=" + occuredError
                        + ", Extra=" + extra;
                // Errors also end the progress thread before the failure is reported.
                completionLock.open();
                reportLoadError(errorString);
                if (creativeController != null) {
                    creativeController.hide();
                }
            }
        });

        // Now add everything we've constructed back into the view tree.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(RFMPvtUtils.getFillParentLP(), RFMPvtUtils.getFillParentLP());
        // The wrapper is re-added at the recorded index with fill parent params. Other children
        // of the original parent stay in place.
        parent.removeView(layout);
        parent.addView(layout, originalIndex, params2);
    }

    /**
     * Method to close the interstitial window
     * 
     * @return always true
     */
    private boolean closeInterstitial() {
        // Unwrap and restore the ad view
        FrameLayout layout = (FrameLayout) getRootView().findViewById(1001);

        // No wrapper found means there is nothing to restore. The method still returns true.
        if (layout == null) {
            if (RFMLog.canLogVerbose()) {
                RFMLog.v(logTag, "error", "Cannot close Interstitial Ad, background container is empty");
            }
            return true;
        }

        // Any failure while restoring is logged and not rethrown.
        try {
            // remove the video from the wrapper layout
            layout.removeView(this);

            ViewGroup parent = originalParent.get();
            if (parent != null) {
                // A view with id 1002, if present, is removed after the video is put back.
                FrameLayout targetLayoutView = (FrameLayout) parent.findViewById(1002);
                // remove interstitial layout and the close button
                parent.removeView(layout);
                this.requestLayout();

                // Puts this view back at its recorded index with its original layout params.
                parent.addView(VASTLinearCreativeView.this, originalIndex, originalLayoutParams);
                parent.removeView(targetLayoutView);
                parent.invalidate();
            }
            // Cleared even when the parent was already gone, so a second close finds no parent.
            originalParent.clear();
        } catch (Exception ex) {
            if (RFMLog.canLogErr()) {
                RFMLog.e(logTag, "error", "Errors while closing Interstitial Ad "
                        + ex.toString());
            }
        }
        return true;
    }

    /**
     * Method to create the close button view
     * 
     * @param context the activity used to create the views
     * @return the close button layout, or null if the ad is not interstitial
     */
    private RelativeLayout createCloseButtonLayout(Activity context) {
        RelativeLayout closeButtonLayout = null;
        // Only interstitial ads get a close button, and it tears the ad down through destroy().
        if (adView.getAdStateRO().isAdInterstitial()) {
            closeButton = new ImageButton(context);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setImageDrawable(Drawables.CLOSE_INDICATOR.createDrawable(getContext()));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destroy();
                }
            });

            closeButtonLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams relativeCenteredLP = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeCenteredLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            relativeCenteredLP.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                    RelativeLayout.TRUE);
            closeButtonLayout.addView(closeButton, relativeCenteredLP);
        }
        return closeButtonLayout;
    }

    /**
     * Update the media controls visibility
     */
    private void updateMediaControls() {
        if (creativeController != null) {
            creativeController.setMediaPlayer(this);
        }
        // anchor the media controller while the ad media file is the current video
        if (isUsingMediaFileUri()) {
            // The platform controller is cleared. The VAST controller anchors on the wrapper, or
            // on this view if it has no parent, and starts disabled.
            if (creativeController != null) {
                setMediaController(null);
                View anchorView = this.getParent() instanceof View ? (View) this.getParent()
                        : this;
                creativeController.setAnchorView(anchorView);
                creativeController.setEnabled(false);
            }
        } else {
            // For publisher content the VAST controller is detached.
            if (creativeController != null) {
                creativeController.removeAnchorView();
            }
            // go fullscreen if the interstitial is configured to be fullscreen
            if (adView.isInterstitialFullScreen()) {
                toggleFullScreen(true);
            }
        }
    }

    /**
     * Starts a background thread that reports quartile events and switches to
     * the linear ad at the middle of the video for midroll ads
     */
    protected void initialize() {
        // Quartile callbacks run on this background thread. The midroll switch changes the player,
        // so it is posted to the UI thread.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // block returns true once completionLock opens, which ends the loop. Otherwise it
                // waits up to one second per pass.
                do {
                    // The position is rounded to whole seconds to match the quartile keys, e.g.
                    // 7600 ms gives 8.
                    int currentMediaPlayerTimeInSecond = Math.round(VASTLinearCreativeView.this.getCurrentPosition() / 1000f);
                    if (playbackState == PLAYER_STATE_GUEST_VAST) {
                        String evt;
                        synchronized (quartileEvents) {
                            evt = quartileEvents.get(currentMediaPlayerTimeInSecond);
                            // Each quartile is reported once per prepared video.
                            quartileEvents.remove(currentMediaPlayerTimeInSecond);
                        }
                        if (evt != null) {
                            switch (evt) {
                                case "firstQuartile":
                                    creativeViewListener.onFirstQuartileEvent();
                                    break;
                                case "midpoint":
                                    creativeViewListener.onMidpointEvent();
                                    break;
                                case "thirdQuartile":
                                    creativeViewListener.onThirdQuartileEvent();
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (isPlaying() && playbackState == PLAYER_STATE_OVERLAY_AD && "midroll".equals(videoAdPosition) && currentMediaPlayerTimeInSecond >= Math.round(((VASTLinearCreativeView.this.getDuration()) / 2f) / 1000f)
                            && adView != null) {
                        // time to play midroll ad, stop overlay ad
                        ((Activity) adView.getContext()).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // For a 600000 ms content video the switch happens once the
                                // position reaches 300 s. The position is saved after pausing so
                                // onCompleted can resume content there.
                                pause();
                                resumePosition = VASTLinearCreativeView.this.getCurrentPosition();
                                playbackState = PLAYER_STATE_LINEAR_AD;
                                setVideoURI(mediaFileUri);
                                start();
                            }
                        });
                    }

                } while (!completionLock.block(1000L));
            }
        };
        progressThread = new Thread(progressRunnable);
        progressThread.start();
    }

    /**
     * Determine if the currently loaded video is the ad media file
     * 
     * @return true if the ad media file is the current video, otherwise false
     */
    private boolean isUsingMediaFileUri() {
        // Returns false before any video is set and whenever mediaFileUri is null.
        return currentVideoUri != null && currentVideoUri.equals(mediaFileUri);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Keep a reference to the current video URI for later.
        currentVideoUri = uri;
        // currentVideoUri is assigned before this so updateMediaControls sees the new video.
        super.setVideoURI(uri);

        // Adding the media controller is dependent upon whether mediaFileUri
        // matches currentVideoUri.
        updateMediaControls();
        // The spinner stays until onPrepared or the end of buffering hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the progress tracking thread.
     */
    @Override
    public void resetAdView() {
        if (completionLock != null) {
            completionLock.open();
        }
    }

    /**
     * Stops the playback, reports the dismissal and restores the original
     * view hierarchy
     */
    @Override
    public void destroy() {
        // stop the playback and fire dismiss interstitial event
        stopPlayback();

        if (creativeViewListener != null) {
            creativeViewListener.onInterstitialAdWillDismiss();
        }
        if (creativeViewListener != null) {
            creativeViewListener.onInterstitialAdDismissed();
        }
        // Ends the progress thread.
        if (completionLock != null) {
            completionLock.open();
        }

        // Close the Interstitial
        if (isFullScreen()) {
            // Restores the ad view size and action bar before the view hierarchy is unwrapped.
            toggleFullScreen(false);
        }

        // remove all view from the parent container
        closeInterstitial();
    }

    /**
     * Callback for linear ad load fail event
     * 
     * @param error error for the failure
     */
    private void reportLoadError(String error) {
        if (RFMLog.canLogDebug()) {
            RFMLog.d(logTag, "adRequest", "Request failed:" + error);
        }

        if (creativeViewListener != null) {
            creativeViewListener.onAdLoadFailed(error);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the ad file is current, taps only toggle the VAST controller. Returning false
        // means this view gets only the first event of each gesture.
        if (isUsingMediaFileUri()) {
            if (creativeController.isShowing()) {
                creativeController.hide();
            } else {
                creativeController.show();
            }
        } else {
            super.onTouchEvent(event);
        }
        return false;
    }

    /* VideoPlayer@MediaControl Methods */
    @Override
    public void start() {
        // A pending seek is applied once and cleared before playback starts.
        if (pendingSeekPosition != 0) {
            this.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
        super.start();
        // send start event
        if (playbackState == PLAYER_STATE_LINEAR_AD && creativeViewListener != null) {
            // Fires impression, creativeView and start once per ad, then moves to GUEST_VAST. With
            // no listener the state stays LINEAR_AD, so pause, resume, quartile and completion
            // reporting never apply.
            creativeViewListener.onImpressionEvent();
            creativeViewListener.onCreativeViewEvent();
            creativeViewListener.onStartEvent();
            playbackState = PLAYER_STATE_GUEST_VAST;
        }

    }

    @Override
    public void pause() {
        super.pause();
        // send pause event
        if (playbackState == PLAYER_STATE_GUEST_VAST && creativeViewListener != null) {
            // Pause and resume are reported only while the ad is playing.
            creativeViewListener.onPauseEvent();
        }
    }

    @Override
    public void resume() {
        super.resume();
        // send resume event
        if (playbackState == PLAYER_STATE_GUEST_VAST && creativeViewListener != null) {
            creativeViewListener.onResumeEvent();
        }

    }

    /* FullScreen APIs */
    /**
     * Indicates the full screen status of the video
     * 
     * @return boolean value that indicates full screen status of the video
     */
    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * This will toggle full screen status of the current video
     * 
     * @param isFullScreen forces fullscreen when true
     */
    @Override
    public void toggleFullScreen(boolean isFullScreen) {
        Activity currentActivity = (Activity) adView.getContext();
        // Collapses only when currently fullscreen and asked to leave. Other calls expand unless
        // already fullscreen.
        if (fullScreen && !isFullScreen) {
            // De-fullScreen
            if (VASTUtils.isActionBarHidden()) {
                VASTUtils.showActivityActionBar(currentActivity);
            }
            // Restores the size saved on expand. The sizes belong to the ad view, not this view.
            adView.getLayoutParams().width = savedWidth;
            adView.getLayoutParams().height = savedHeight;
            currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = false;
            if (creativeViewListener != null) {
                creativeViewListener.onCollapseEvent();
            }
        } else if (!fullScreen) {
            // go fullScreen
            if (VASTUtils.isActivityActionBarShowing(currentActivity)) {
                VASTUtils.hideActivityActionBar(currentActivity);
            }
            // Saves the ad view's current size for the collapse path.
            savedWidth = adView.getLayoutParams().width;
            savedHeight = adView.getLayoutParams().height;
            adView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            adView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = true;
            if (creativeViewListener != null) {
                creativeViewListener.onExpandEvent();
            }
        }
    }
}
