package com.syrodex.sdk.vast.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;

/**
 * The control bar of a VAST video: play/pause and, unless the ad is an interstitial already shown
 * full screen, a full screen toggle. It sits at the bottom of its anchor view and hides itself
 * three seconds after it is shown. Disabled, it keeps only the full screen toggle working.
 *
 * @hide
 */
public class VASTLinearCreativeController extends LinearLayout {

	/**
	 * A player that can also switch itself to full screen.
	 */
	public interface MediaPlayerControl extends MediaController.MediaPlayerControl {
		boolean isFullScreen();

		void toggleFullScreen(boolean isFullScreen);
	}

	private static final int SHOW_TIMEOUT_MS = 3000;

	private MediaPlayerControl player;
	private final Button playPauseButton;
	private Button fullScreenButton;
	private final Runnable hider = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public VASTLinearCreativeController(Context context, boolean interstitial, boolean fullScreenInterstitial) {
		super(context);
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xCC000000);
		setVisibility(View.GONE);
		playPauseButton = new Button(context);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				show();
			}
		});
		addView(playPauseButton);
		if (!(interstitial && fullScreenInterstitial)) {
			fullScreenButton = new Button(context);
			fullScreenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					player.toggleFullScreen(!player.isFullScreen());
					show();
				}
			});
			addView(fullScreenButton);
		}
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	/**
	 * Puts the bar at the bottom of anchor (a ViewGroup), hidden.
	 */
	public void setAnchorView(View anchor) {
		removeAnchorView();
		if (anchor instanceof ViewGroup) {
			((ViewGroup) anchor).addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}

	public void removeAnchorView() {
		hide();
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		playPauseButton.setEnabled(enabled);
	}

	public void show() {
		if (getParent() == null || player == null) {
			return;
		}
		playPauseButton.setText(player.isPlaying() ? "Pause" : "Play");
		if (fullScreenButton != null) {
			fullScreenButton.setText(player.isFullScreen() ? "Exit full screen" : "Full screen");
		}
		setVisibility(View.VISIBLE);
		removeCallbacks(hider);
		postDelayed(hider, SHOW_TIMEOUT_MS);
	}

	public void hide() {
		removeCallbacks(hider);
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return getParent() != null && getVisibility() == View.VISIBLE;
	}
}
