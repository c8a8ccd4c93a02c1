/*
 * Same arrangement as a full-screen video activity: it builds a MraidVideoView from the starting
 * intent's extras and acts as that view's BaseVideoViewControllerListener. Lifecycle, back-button
 * and result events are forwarded to the view, with activity results going to
 * onVideoActivityResult. createVideoIntent and startMraid start this class with the data source
 * under VIDEO_URL.
 */
package com.syrodex.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrodex.util.RFMLog;

public class MraidVideoPlayerActivity extends Activity implements BaseVideoViewControllerListener {
    public static final String VIDEO_URL = "video_url";

    private MraidVideoView videoView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // The title is removed and the full-screen flag set before the view exists, since window
        // features cannot be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
        try {
            // An IllegalStateException here ends the activity immediately and leaves videoView
            // null, hence the null guards in the callbacks below.
            videoView = createVideoView();
        } catch (IllegalStateException e) {
            finish();
            return;
        }

        videoView.initialize();
        	
    }
    
    @Override
    protected void onPause() {
    	// Pause reaches the view before super.onPause; resume reaches it after super.onResume.
    	if (videoView != null) {
            videoView.onPause();
        }
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
    	if (videoView != null) {
            videoView.onDestroy();
        }
    	super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing unless backButtonEnabled returns true.
        if (videoView != null && videoView.backButtonEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (videoView != null) {
            videoView.onVideoActivityResult(requestCode, resultCode, data);
        }
    }
       
	private MraidVideoView createVideoView() throws IllegalStateException {
        return new MraidVideoView(this, getIntent().getExtras(), this);
    }
	
	public static Intent getStartActivityIntent(Context context, Class clazz, Bundle extras) {
        Intent intent = new Intent(context, clazz);

        // A context that is not an Activity has no task to join, so NEW_TASK is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (extras != null) {
            intent.putExtras(extras);
        }

        return intent;
    }

    @Override
    public void onSetContentView(View view) {
        setContentView(view);
    }

    @Override
    public void onSetRequestedOrientation(int requestedOrientation) {
        setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onStartActivityForResult(Class<? extends Activity> clazz, int requestCode, Bundle extras) {
        // Nothing happens for a null class, and an undeclared activity is logged instead of
        // thrown.
        if (clazz != null) {
            Intent intent = MraidVideoPlayerActivity.getStartActivityIntent(this, clazz, extras);
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
            	if (RFMLog.canLogDebug()) {
                    RFMLog.d(MraidVideoPlayerActivity.class.getSimpleName(), "playvideo", "Activity " + clazz.getName() + " not found. Did you declare it in your AndroidManifest.xml?");
                }
            }
        }
    }	
	
	public static void startMraid(Context context, String dataSource) {
        Intent i = createVideoIntent(context, dataSource);
        try {
            // A failed launch is only logged, and only when debug logging is on.
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            if (RFMLog.canLogDebug()) {
                RFMLog.d(MraidVideoPlayerActivity.class.getSimpleName(), "playvideo", "Activity MraidVideoPlayerActivity not found. Did you declare it in your AndroidManifest.xml?");
            }
        }
    }
	
	static Intent createVideoIntent(Context context, String dataSource) {
        Intent intent = new Intent(context, MraidVideoPlayerActivity.class);

        // Flags are replaced, not merged, before SINGLE_TOP is added; with NEW_TASK always
        // present, a non-activity context can start it as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The whole extras bundle, including this entry, goes to the view in createVideoView.
        intent.putExtra(VIDEO_URL, dataSource);

        return intent;
    }
}
