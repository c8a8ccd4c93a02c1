package com.lanvalor.sdk.controller;

import android.view.View;

import com.lanvalor.sdk.YMPlacementView;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.util.YMLogger;

/**
 * Controller for a YMPlacementView.  Starts creating a creative using
 * PlacementRequestHandler once YMPlacementView is attached and has a width.
 * Once an ad is loaded, it is passed back to YMPlacementView to be shown.
 *
 */
public class PlacementViewController extends AdController {

	private String placementId;
	private YMPlacementView placementView;
	
	private boolean loading;
	private boolean started;
	private boolean attached;
	private boolean sized;

	public PlacementViewController(YMPlacementView view) {
		super(UniqueId.nextId());
		
		placementView = view;

		loading = false;
		started = false;
		attached = false;
		sized = false;
		
		// Replaces the default listener set by the base constructor with the view's own listener.
		listener = view.getListener();
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
		// A new id (such as the app's retry with its default placement) starts a new request.
		started = false;
		tryStart();
	}

	private void tryStart() {
		// Starts once per id, and only when an id is set and the view is both attached and has a
		// width. Each of the three setters retries.
		if (placementId != null && !placementId.isEmpty() && !loading && !started && attached && sized) {
			PlacementRequestHandler.start(uniqueId, placementId);
			started = true;
		}
	}
	
	public void onAttached(boolean isAttachedToWindow) {
		attached = isAttachedToWindow;
		tryStart();
	}
	
	public void onSizeChanged(int width, int height) {
		// Zero width blocks the start; height is not checked.
		sized = (width > 0);
		tryStart();
	}
	
	@Override
	public void onAdLoaded(View adView) {
		if(placementView == null) {
			YMLogger.w("YMPlacementController", "Null PlacementView received constructed adview");
		} else {
			// Replaces any earlier content with the new ad view.
			placementView.removeAllViews();
			placementView.addView(adView);
		}
	}
}
