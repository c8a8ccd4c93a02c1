package com.syrodex.sdk.ui.mediator;

import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.vast.elements.InLine;

/**
 * Interface implemented by Video Ad Views for particular mediator
 *
 */
public interface VASTCreativeView {

	/**
	 * Listener interface to fire events to vast api mediator
	 * class.
	 */
	public interface VASTCreativeViewListener {
		public void onInterstitialAdWillDismiss();

		public void onInterstitialAdDismissed();

		public void onAdLoaded();

		public void onAdLoadFailed(String errorMessage);

		/**
		 * Each of these callbacks sends the matching VAST tracking event type from every collected
		 * level.
		 */
		public void onCreativeViewEvent();

		/**
		 * Fires all collected impression URLs, not a tracking event type.
		 */
		public void onImpressionEvent();

		public void onStartEvent();

		public void onFirstQuartileEvent();

		public void onMidpointEvent();

		public void onThirdQuartileEvent();

		public void onCompleteEvent();

		public void onPauseEvent();

		public void onResumeEvent();

		public void onExpandEvent();

		public void onCollapseEvent();

		/**
		 * Fires click trackers and opens the click-through URL.
		 */
		public void onVideoClickEvent();
	}

	/**
	 * Load ad content  in the view.
	 * @param inLineElement reference to in line element from vast xml.
	 * @param parentContainer reference to parent container view.
	 */
	public void loadAdContent(InLine inLineElement, RFMAdView parentContainer);

	/**
	 * Reset ad view
	 */
	public void resetAdView();

	/**
	 * Destroy the ad view.
	 */
	public void destroy();

}
