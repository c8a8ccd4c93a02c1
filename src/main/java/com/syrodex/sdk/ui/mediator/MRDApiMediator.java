/*
 * Puts an MRAID ad into the host ad view and passes its events on. loadAd builds an
 * MRDCreativeView from the ad view's context and state, and loads the response in expanded form at
 * the requested width and height. It then makes that view the ad view's only child and attaches a
 * listener that forwards each creative event to the mediator listener. init must come before
 * loadAd, because loadAd reads baseAdView and returns at once while isReset is set.
 * resetMediatorAdView tears the view down and clears the state held in RFMBaseMediator.
 */
package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.RFMPvtUtils;
import com.syrodex.util.RFMLog;

import java.util.List;

public class MRDApiMediator extends RFMBaseMediator {

	/**
	 * The creative this mediator shows. loadAd sets it and resetMediatorAdView clears it. The
	 * other methods check it for null before they use it.
	 */
	private MRDCreativeView creativeView;
	@Override
	public void init(RFMMediatorListener listener, RFMAdView adView){
		super.init(listener, adView);
	}
	
	@Override
	public void loadAd(AdResponse adResponseObj) {
		// After resetMediator the listener and ad view are null, so loading is skipped until init
		// runs again.
		if(isReset){
			return;
		}

		// A failure while building or attaching the view is logged here and reported to the
		// mediator listener as a load failure.
		try {
			creativeView = new MRDCreativeView(getBaseAdView().getContext(), null, null,
					getBaseAdView().getAdStateRO(),null);
			creativeView.loadExpanded(adResponseObj,
					baseAdView.getCurrentRequestServerUrl(),
					baseAdView.getAdRequest().getRFMAdWidth(),baseAdView.getAdRequest().getRFMAdHeight());

			// Add the preload creative to the Ad view.
			// Remove everything
			baseAdView.removeAllViews();
			// The creative fills the ad view in both directions and is centered. All old children
			// were removed just before, so it is the only child.
			FrameLayout.LayoutParams adlayoutParams =  new FrameLayout.LayoutParams(
					RFMPvtUtils.getFillParentLP(),
					RFMPvtUtils.getFillParentLP());
			adlayoutParams.gravity = Gravity.CENTER;
			baseAdView.addView(creativeView, adlayoutParams);
		} catch (Exception e) {
			if (RFMLog.canLogErr()) {
				RFMLog.e("MRDApiMediator", "adload", "Failed to load MRAID Ad, " + e.toString());
			}
			e.printStackTrace();
			if (mMediatorListener != null) {
				mMediatorListener.OnMediatorDidFailToLoadAd("Failed to load MRAID Ad");
			}
		}
		
		// Events are wired up after the view is loaded and attached. Any exception thrown while
		// attaching the listener is swallowed.
		if (creativeView != null) {
			try {
			creativeView.setMrdCreativeViewListener(new MRDCreativeView.MRDCreativeViewListener() {

					@Override
					public void onAdLoaded() {
						if (mMediatorListener != null) {
							mMediatorListener.OnMediatorDidFinishLoadingAd(RFMMediatorConstants.RFM_MEDIATION_TYPE_MRAID);
						}

					}

					@Override
					public void onAdLoadFailed(String errMsg) {
						if (mMediatorListener != null) {
							// The creative's own message is dropped and a fixed text is reported
							// instead.
							mMediatorListener.OnMediatorDidFailToLoadAd("error in loading html");
						}
					}
					
					@Override
					public void onFullScreenAdWillDisplay(boolean isDialog) {
							if( mMediatorListener!= null ){
								mMediatorListener.OnMediatorWillPresentFullScreenAd(isDialog);
						}
					}

					@Override
					public void onFullScreenAdDisplayed(boolean isDialog) {
							if( mMediatorListener!= null ){
								mMediatorListener.OnMediatoDidPresentFullScreenAd(isDialog);
						}
					
						}

					@Override
					public void onFullScreenAdWillDismiss(boolean isDialog) {						
							if( mMediatorListener!= null ){
								mMediatorListener.OnMediatorWillDismissFullScreenAd(isDialog);
						}
					}

					@Override
					public void onFullScreenAdDismissed(boolean isDialog) {						
						if( mMediatorListener!= null ){
							mMediatorListener.OnMediatorDidDismissFullScreenAd(isDialog);
					}
					}

					@Override
					public void onInterstitialAdWillDismiss() {						
						if( mMediatorListener!= null ){
								mMediatorListener.OnMediatorWillDismissInterstitialAd();
						}											
					}

					// The host view is cleared before the listener is told, so the interstitial's
					// creative is gone by the time the dismissal is reported.
					@Override
					public void onInterstitialAdDismissed() {
							baseAdView.removeAllViews();
							if( mMediatorListener!= null ){
								mMediatorListener.OnMediatorDidDismissInterstitialAd();
						} 
					}

					@Override
					public void onBrowserIntentDismissed() {
						if (mMediatorListener != null)
							mMediatorListener.OnBrowserDismissed();

					}

					// Opening a browser is reported as a full-screen presentation with the flag
					// set to true. Its dismissal goes through the separate OnBrowserDismissed
					// callback.
					@Override
					public void onBrowserIntentDisplay() {
						if (mMediatorListener != null)
							mMediatorListener
									.OnMediatoDidPresentFullScreenAd(true);

					}
                
					@Override
					public void onAdResized(int width,int height) {
						if (mMediatorListener != null)
							mMediatorListener.OnMediatorDidResized(width,height);
					}

					@Override
					public void onResizedAdDismissed() {
						if (mMediatorListener != null)
							mMediatorListener.OnMediatorResizedAdDismissed();
					}

					@Override
					public void onAdResizeFailed(String errMsg) {
						if (mMediatorListener != null)
							mMediatorListener.OnMediatorResizedAdFailed(errMsg);
					}

					// Only the message is passed on; the status flag is not forwarded.
					@Override
					public void storeImageToGalleryStatus(boolean status,String message) {
						if (mMediatorListener != null)
							mMediatorListener.OnMediatorResponseMessage(message);
					}

					@Override
					public void onAdTouched() {
						if(mMediatorListener!=null){
							mMediatorListener.onAdTouched();
						}
					}
					@Override
					public void onGestureDetected() {
						if(mMediatorListener!=null){
							mMediatorListener.onGestureDetected();
						}
					}

					@Override
					public void onAutoRedirectBlocked(String blockedURL) {
						if(mMediatorListener!=null){
							mMediatorListener.onAutoRedirectBlocked(blockedURL);
						}
					}
				});
			} catch (Exception ex) {

			}
		}
		
	}

	@Override
	public void loadAdWithParams(String jsonAdParams) {
	}
	
	@Override
	public void resetMediator() {
		super.resetMediator();
	}

	@Override
	public void resetMediatorAdView() {
		if (RFMLog.canLogVerbose()) {
			RFMLog.v("MRDApiMediator", "mraidreset", "Reset MRDCreative");
		}
		// The view is removed through getBaseAdView before resetMediator nulls baseAdView. Setting
		// creativeView to null makes displayCreative return false afterwards.
		if (creativeView != null) {
			creativeView.releaseResources();
			creativeView.destroy();
			getBaseAdView().removeView(creativeView);
			creativeView=null;
		}
		// This runs last because it clears the ad view reference that the removal above still
		// needs.
		resetMediator();
		
	}

	/**
	 * Position and context changes reach the creative only while one exists; otherwise they are
	 * dropped.
	 */
	@Override
	public void activityAdPositionChanged(Rect rect) {
		if (creativeView != null)
			creativeView.activityAdPositionChanged(rect);
	}

	@Override
	public void setContext(Context c) {
		if (creativeView != null)
			creativeView.setContext(c);
	}
	
	@Override
	public boolean displayCreative() {
		// The result tells whether a creative was there to show. This only makes the existing view
		// visible and loads nothing.
		boolean displayed = false;

		if (creativeView != null) {
			creativeView.setVisibility(View.VISIBLE);
			displayed = true;
		}

		return displayed;
	}
	/**
	 * Each loadAd call replaces creativeView and empties the ad view, so after the loop the view
	 * built from the last response is the one attached. A null or empty list does nothing.
	 */
	@SuppressWarnings("unused")
    public void loadAds(List<AdResponse> adResponseInfo){
		if(adResponseInfo!=null){
			for (AdResponse adResponse : adResponseInfo) {
				loadAd(adResponse);
			}
		}
	}
	
}
