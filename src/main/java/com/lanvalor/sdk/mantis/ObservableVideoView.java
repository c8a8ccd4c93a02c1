/*
 * Extends VideoView so that one PlaybackListener hears pause, resume and periodic progress events,
 * each carrying the current position and the duration. Starting or resuming posts a poller on the
 * view's message queue. The poller reports progress every 100 ms and stops rescheduling itself
 * once playback stops or no listener is set.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.widget.VideoView;

/**
 * This class provides listener service on a {@link VideoView} instance so that more specific
 * events can be reported to listeners as necessary.
 */
public class ObservableVideoView extends VideoView {
    private PlaybackListener listener;
    private Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            if(listener != null && isPlaying()) {
                listener.onProgress(getCurrentPosition(), getDuration());
                postDelayed(this, 100);
            }
        }
    };

    public interface PlaybackListener {
        void onPaused(int currentTime, int duration);
        void onResumed(int currentTime, int duration);
        void onProgress(int currentTime, int duration);
    }

    public ObservableVideoView(Context context) {
        super(context);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Removing before posting keeps a single polling chain, since repeated calls to start
        // would otherwise stack chains and multiply the report rate.
        removeCallbacks(progressPoller);
        post(progressPoller);
    }

    @Override
    public void pause() {
        super.pause();
        if(listener != null) {
            listener.onPaused(getCurrentPosition(), getDuration());
        }

        removeCallbacks(progressPoller);
    }

    @Override
    public void resume() {
        super.resume();
        if(listener != null) {
            listener.onResumed(getCurrentPosition(), getDuration());
        }

        removeCallbacks(progressPoller);
        post(progressPoller);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window while playing goes through pause, so the listener still gets a final
        // onPaused.
        if(isPlaying()) {
            pause();
        }
    }
}
