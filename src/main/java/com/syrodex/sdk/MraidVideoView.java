/*
 * Plays a video whose address comes from the bundle, inside a RelativeLayout that it hands to the
 * listener, with a close button and a loading spinner drawn on top. The constructor only sets up
 * the player. initialize() must be called afterwards to build the layout and start playback.
 * Completion, a player error and a tap on the close button all end with listener.onFinish(). The
 * progressBar field is shared between the player callbacks and addProgressBar().
 */
package com.syrodex.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrodex.sdk.video.BaseVideoPlayer;
import com.syrodex.sdk.video.VideoPlayer;
import com.syrodex.util.RFMLog;

import java.lang.ref.WeakReference;

/**
 * The Class MraidVideoView.
 */
public class MraidVideoView extends BaseVideoPlayer{
	

	/** The Constant mTag. */
	private static final String mTag = "MraidVideoView";

	/** The video url tag. */
	public static final String VIDEO_URL = "video_url";

	/** The context. */
	private final WeakReference<Context> contextRef;
	
	/** The layout. */
	private final RelativeLayout layout;

	/** The listener. */
	private BaseVideoViewControllerListener listener;

	/** The progress bar. */
	private ProgressBar progressBar;


	/**
	 * Instantiates a new mraid video view.
	 * 
	 * @param context the context
	 * @param bundle the bundle
	 * @param baseVideoViewControllerListener the base video view controller listener
	 */
	public MraidVideoView(Context context, Bundle bundle, BaseVideoViewControllerListener baseVideoViewControllerListener) {

		super(context);

		contextRef = new WeakReference<Context>(context);
		this.listener = baseVideoViewControllerListener;
		layout = new RelativeLayout(context);
		MediaController controller = new MediaController(context);
		
		setMediaController(controller);
		// The bundle must carry a string under VIDEO_URL, since Uri.parse is not given a fallback
		// here.
		setVideoURI(Uri.parse(bundle.getString(VIDEO_URL)));
	
		// Player callbacks hide the progress bar once prepared and finish the view on completion or error.
		addPlayerCallback(new VideoPlayer.PlayerCallback() {

			@Override
			public void onPrepared() {
				// The check covers a prepare callback arriving when addProgressBar() has not yet
				// created a spinner, or failed to.
				if (progressBar!=null){
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPlay() {
			}

			@Override
			public void onCompleted() {	
				listener.onFinish();
			}

			@Override
			public void onInfo(int what, int extra) {
			}

			@Override
			public void onError(int what, int extra) {		
					// An error takes the same exit as normal completion, so the listener cannot
					// tell the two apart.
					RFMLog.i(mTag, "MraidVideoView", "error "+" what: "+what+" extra: "+extra);
					listener.onFinish();		

			}

			@Override
			public void onPause() {
			}

			@Override
			public void onResume() {
			}

		});
	}

	/**
	 * Initialize.
	 */
	protected void initialize() {

		RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Index 0 puts the video underneath the close button and spinner, which are added later
		// and therefore draw over it.
		layout.addView(this, 0, relativeLayout);
		listener.onSetContentView(layout);

		// These run after the layout is handed to the listener, so the button and spinner are
		// added to a layout that is already shown.
		addCloseButton();
		addProgressBar();
		// Playback starts last, so the spinner is in place before any prepare callback can hide
		// it.
		start();
	}

	/**
	 * On activity result.
	 * 
	 * @param requestCode the request code
	 * @param resultCode the result code
	 * @param data the data
	 */
	void onVideoActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean backButtonEnabled() {
		return true;
	}
	
	public void onPause(){
		super.pause();
	}

	public void onResume(){
		// This swaps in a fresh spinner before restarting, and only onPrepared hides it again.
		addProgressBar();
		super.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds the progress bar.
	 */
	private void addProgressBar() {
		try{
			if (progressBar!=null)
			{
				// The old spinner is removed first so that repeated calls, such as on each resume,
				// never stack several spinners in the layout.
				layout.removeView(progressBar);
			}
			
			progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleLarge);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(progressBar, layoutParams);
			
		} catch (Exception exception) {
		}
	}

	/**
	 * Adds the close button.
	 */
	private void addCloseButton() {
		try {
			ImageButton imageButton = new ImageButton(contextRef.get());			
			RFMPvtUtils.a(contextRef.get());
			Bitmap crossImage = RFMPvtUtils.getBitmap(this.getContext(), "bitmaps/close_indicator", true);
			imageButton.setImageBitmap(crossImage);
			imageButton.setBackgroundColor(Color.WHITE);

			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing goes through the same listener exit as completion and error.
					listener.onFinish();
				}
			});

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// With no vertical rule, RelativeLayout keeps the button at the top, so it sits in the
			// top-right corner.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			layout.addView(imageButton, layoutParams);
			
		} catch (Exception exception) {
		}

	}

}
