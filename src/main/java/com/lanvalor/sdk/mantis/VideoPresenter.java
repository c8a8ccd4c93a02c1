/*
 * Presents a video inside a VideoViewContainer. It loads a URL into the contained
 * ObservableVideoView, hides the container's cover once the media is prepared, and drives play,
 * resume and replay. Preparation, completion, and the view's pause, resume and progress callbacks
 * are relayed to optional listeners and reported as engagement events to a VideoEventGenerator.
 * The duration cached at preparation and the last paused position are the state these paths share.
 */
package com.lanvalor.sdk.mantis;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.lanvalor.sdk.tracking.VideoEngagementEvent;
import com.lanvalor.sdk.tracking.VideoEventGenerator;

public class VideoPresenter extends BaseViewPresenter implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, ObservableVideoView.PlaybackListener {
    private ObservableVideoView videoView;
    private String videoUrl;
    private boolean prepared = false;

    private OnReadyListener readyListener;
    private OnCompletedListener completedListener;
    private OnVideoUpdateListener videoUpdateListener;
    private VideoEventGenerator eventTracker;

    /**
     * Both fields stay -1 until set, in milliseconds: duration until onPrepared runs, and
     * lastPosition until a pause.
     */
    private int duration = -1;
    private int lastPosition = -1;

    public VideoPresenter(BaseViewDetails details) {
        super(details);
    }

    public void setVideoUrl(String videoUrl) {
        // The URL must not be null, since equals is called on it, and setting the same URL again
        // does not reload.
        if(!videoUrl.equals(this.videoUrl)) {
            this.videoUrl = videoUrl;
            loadVideo();
        }
    }

    public void setOnReadyListener(OnReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setOnCompletedListener(OnCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    public void setOnVideoUpdateListener(OnVideoUpdateListener videoUpdateListener) {
        this.videoUpdateListener = videoUpdateListener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setVideoEventGenerator(VideoEventGenerator eventTracker) {
        this.eventTracker = eventTracker;
    }

    @Override
    public void attachView(View videoContainer) {
        // Only a VideoViewContainer is accepted, because both the video view and its cover are
        // taken from it.
        if(!(videoContainer instanceof VideoViewContainer)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }

        super.attachView(videoContainer);
        this.videoView = ((VideoViewContainer) videoContainer).getVideoView();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VideoPresenter.this.onClick(v);
                // Every touch event, not just a tap, calls onClick, which pauses playback;
                // returning false lets the view keep handling the touch.
                return false;
            }
        });
        videoView.setListener(this);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
    }

    private void loadVideo() {
        if(view != null) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            // The prepared flag is cleared for each new URL, so isPrepared stays false until
            // onPrepared fires for it.
            prepared = false;
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ((VideoViewContainer) view).getCover().setVisibility(View.GONE);
        prepared = true;
        // The cached duration is the fallback for start, replay and completion events, and for
        // callbacks whose own duration is zero or negative.
        duration = mp.getDuration();
        if(readyListener != null) {
            readyListener.onReady();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (completedListener != null) {
            completedListener.onCompleted();
        }

        // Clearing the saved position means a later resumePlayback does not seek back to where the
        // finished video was last paused.
        lastPosition = -1;

        if(eventTracker != null) {
            eventTracker.trackVideoEvent(VideoEngagementEvent.VideoEventType.FULL_PLAYBACK, duration, duration);
        }
    }

    public void play() {
        if (videoView != null) {
            videoView.start();

            if(eventTracker != null) {
                eventTracker.trackVideoEvent(VideoEngagementEvent.VideoEventType.VIDEO_STARTED, 0, duration);
            }
        }
    }

    public void resumePlayback() {
        if(videoView != null) {
            videoView.resume();
            // Seeks only when a pause has been recorded since the last completion; a value of 0 or
            // -1 leaves the position as it is.
            if(lastPosition > 0) {
                videoView.seekTo(lastPosition);
            }
        }
    }

    public void replay() {
        if (videoView != null) {
            videoView.seekTo(0);
            videoView.start();
            if(eventTracker != null) {
                eventTracker.trackVideoEvent(VideoEngagementEvent.VideoEventType.VIDEO_REPLAY, 0, duration);
            }
        }
    }

    @Override
    public void onPaused(int currentTime, int duration) {
        if(videoUpdateListener != null) {
            videoUpdateListener.onPaused();
        }

        lastPosition = currentTime;
        if(eventTracker != null) {
            eventTracker.trackVideoEvent(VideoEngagementEvent.VideoEventType.VIDEO_PAUSED, currentTime, duration);
        }
    }

    @Override
    public void onResumed(int currentTime, int duration) {
        if(videoUpdateListener != null) {
            videoUpdateListener.onResumed();
        }

        if(duration <= 0) {
            duration = this.duration;
        }
        // The saved pause position replaces the reported time, because resumePlayback seeks to it
        // only after this callback runs; a pause at 4200 ms is therefore reported as resumed at
        // 4200.
        if(lastPosition > 0) {
            currentTime = lastPosition;
        }

        if(eventTracker != null) {
            eventTracker.trackVideoEvent(VideoEngagementEvent.VideoEventType.VIDEO_RESUMED, currentTime, duration);
        }
    }

    @Override
    public void onProgress(int currentTime, int duration) {
        if(duration <= 0) {
            duration = this.duration;
        }

        if(eventTracker != null) {
            eventTracker.onVideoProgress(currentTime, duration);
        }
    }

    @Override
    public void onClick(View clickedView) {
        // Pausing through the view reports onPaused, which saves the position and tracks a pause
        // event.
        videoView.pause();
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

    public interface OnVideoUpdateListener {
        void onPaused();
        void onResumed();
    }
}
