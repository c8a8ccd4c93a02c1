/*
 * Plays a single video URL full screen in a VideoView with standard media controls, and adds up
 * how long it was actually played. onCreate reads the URL and metadata from the intent extras.
 * Each onResume rebuilds the player through setupVideoView, and onPause saves the position and
 * play state that the next prepare callback restores. Play time is summed in
 * mTotalTimePlayedMillis from stretches timed with SystemClock.uptimeMillis, with mStartTime equal
 * to 0 meaning no stretch is being timed.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.MediaController;
import android.widget.VideoView;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;
import com.ensighten.Ensighten;
import com.ixrovex.tracking.OmnitureGlobals;

public class VideoViewActivity extends InstrumentedActivity {

    int mCurrentPosition = 0;
    long mTotalTimePlayedMillis = 0;
    long mStartTime;
    boolean mShouldPlay = true;
    String mUrl;
    String mVideoTitle;
    String mVideoContentSegment;
    String mVideoOwner;

    private Resources mResources;

    VideoView mVideoView = null;
    MediaController mMediaController = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The value 1 is that of Window.FEATURE_NO_TITLE. The request must come before
        // setContentView, or the framework rejects it.
        final int FEATURE_NO_TITLE = 1;
        requestWindowFeature(FEATURE_NO_TITLE);

        setContentView(R.layout.videoview);

        mResources = getResources();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrl = extras.getString("url");
            mVideoTitle = extras.getString("title");
            mVideoContentSegment = extras.getString("videoContentSegment");
            mVideoOwner = extras.getString("videoOwner");
        }
    }

    @Override
    protected void onResume() {
        // This runs on every resume, so coming back from the background builds a new controller
        // and reloads the URL, and playback continues from the position stored by onPause.
        setupVideoView(mUrl);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onResume();

        Config.collectLifecycleData();
    }

    private void setupVideoView(String mediaUrl) {
        Ensighten.evaluateEvent(this, "setupVideoView", new Object[]{mediaUrl});
        // is url null?
        if (mediaUrl == null) {
            // Without a URL nothing is set up and mVideoView stays null, so onPause and the back
            // key skip their timing work.
            NetworkUtilities.showOfflineToast(this);
            return;
        }

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);
        Uri video = Uri.parse(mediaUrl);
        mVideoView.setVideoURI(video);
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                Ensighten.evaluateEvent(this, "onPrepared", new Object[]{mp});
                // Turn off progressbar
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                // continue from last position
                if (mCurrentPosition > 0)
                    mVideoView.seekTo(mCurrentPosition);
                else if (OmnitureGlobals.ENABLE_OAM) {
                }

                //Start video
                Ensighten.evaluateEvent(mVideoView, "start", null);
                mVideoView.start();

                // clear the black on content fade
                AlphaAnimation a = new AlphaAnimation(0, 1);
                mVideoView.setAnimation(a);

                mp.setScreenOnWhilePlaying(true);
                // The timer starts here even if the next check pauses again. mShouldPlay is false
                // only when the video was not playing at the last onPause, so playback then comes
                // back paused at the saved position.
                mStartTime =  SystemClock.uptimeMillis();
                if (!mShouldPlay)
                    mVideoView.pause();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                Ensighten.evaluateEvent(this, "onCompletion", new Object[]{mp});
                // Adds the last stretch. A start at uptime 10000 and completion at 70000 adds
                // 60000 ms, which divides to 60 whole seconds; any remainder below a second is
                // dropped.
                mTotalTimePlayedMillis += SystemClock.uptimeMillis() - mStartTime;
                mStartTime = 0;
                long totalViewTimeSeconds = mTotalTimePlayedMillis / 1000;
                if (OmnitureGlobals.ENABLE_OAM) {
                }
                VideoViewActivity.this.finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ensighten.evaluateEvent(this, "onConfigurationChanged", new Object[]{newConfig});
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        if (mVideoView != null) {
            //record current video position
            mCurrentPosition = mVideoView.getCurrentPosition();
            // Only a running stretch is added. mStartTime is then zeroed, so the back key check
            // sees no running stretch until playback is prepared again.
            if (mStartTime != 0)
                mTotalTimePlayedMillis += SystemClock.uptimeMillis() - mStartTime;
            mStartTime = 0;
            // Remembers whether the video was playing, so the next prepare callback knows whether
            // to pause it again.
            mShouldPlay = mVideoView.isPlaying();
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Dropping the view makes onPause and the back key skip their work until onResume builds a
        // new one.
        mVideoView = null;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // call garbage collector: Hint to the garbage collector that it would be a good time to collect.
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Ensighten.evaluateEvent(this, "onKeyDown", new Object[]{keyCode, event});
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mVideoView != null)
                if (mVideoView.getCurrentPosition() < mVideoView.getDuration() && mStartTime != 0) {
                    mTotalTimePlayedMillis += SystemClock.uptimeMillis() - mStartTime;
                    mStartTime = SystemClock.uptimeMillis();
                    long totalViewTimeSeconds = mTotalTimePlayedMillis / 1000;
                }

        }
        return super.onKeyDown(keyCode, event);
    }

}
