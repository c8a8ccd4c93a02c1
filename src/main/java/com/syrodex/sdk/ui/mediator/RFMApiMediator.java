/*
 * Shows a standard ad in the host ad view. This class is its own creative listener and passes
 * itself into the RFMCreativeView it builds. Each creative callback therefore lands in one of the
 * methods below and is forwarded to the mediator listener when one is set. loadAd replaces the ad
 * view's children with the new creative. resetMediatorAdView releases the creative and clears the
 * state held in RFMBaseMediator.
 */
package com.syrodex.sdk.ui.mediator;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.RFMPvtUtils;
import com.syrodex.util.RFMLog;

public class RFMApiMediator extends RFMBaseMediator implements RFMCreativeView.RFMCreativeViewListener {
	
	private RFMCreativeView creativeView;
	@Override
	public void init(RFMMediatorListener listener, RFMAdView adView){
		super.init(listener, adView);
	}
	
	@Override
	public void loadAd(AdResponse adResponse) {
		if(isReset){
			return;
		}
		try {
			// This mediator is passed into the view at construction, rather than a listener being
			// attached afterwards.
			creativeView = new RFMCreativeView(getBaseAdView().getContext(), null, this, getBaseAdView().getAdStateRO(),null);
			
			// Load Ad Creative here.
			creativeView.loadCreative(adResponse,baseAdView.getCurrentRequestServerUrl());
			

			// Add the preload creative to the Ad view.
			// Remove everything
			baseAdView.removeAllViews();
			// Old children were removed first, so the new creative fills the view, centered, as
			// its only child.
			FrameLayout.LayoutParams adlayoutParams =  new FrameLayout.LayoutParams(
					RFMPvtUtils.getFillParentLP(),
					RFMPvtUtils.getFillParentLP());
			adlayoutParams.gravity = Gravity.CENTER;
			baseAdView.addView(creativeView, adlayoutParams);
		} catch (Exception e) {
			// As in MRDApiMediator, a failure here is also reported to the listener.
			if (RFMLog.canLogDebug()) {
				RFMLog.d("RFMApiMediator", "error", "Failed to load Ad, "
						+ e.toString());
			}
			// The exception text goes only to the debug log; the listener receives a fixed
			// message.
			if (mMediatorListener != null) {
				mMediatorListener.OnMediatorDidFailToLoadAd("Failed to load html");
			}
		}
	}
	
	@Override
	public void resetMediator() {
		super.resetMediator();
	}

	@Override
	public void resetMediatorAdView() {
		if (RFMLog.canLogVerbose()) {
			RFMLog.v("RFMApiMediator", "cleanUp","Reset RFMCreativeView ");
		}
		// Here the view is removed before destroy. resetMediator runs last because it clears the
		// ad view reference used for the removal.
		if (creativeView != null) {
			creativeView.releaseResources();
			getBaseAdView().removeView(creativeView);
			creativeView.destroy();
			creativeView = null;
		}
		resetMediator();
		
	}
	/**
	 * Passes the rfm type so the listener can tell which mediator finished.
	 */
	@Override
	public void onAdLoaded() {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorDidFinishLoadingAd(RFMMediatorConstants.RFM_MEDIATION_TYPE_RFM);
		}
		
	}
	/**
	 * errMsg is not forwarded; a fixed message is reported instead.
	 */
	@Override
	public void onAdLoadFailed(String errMsg) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorDidFailToLoadAd("Failed to load ad");
		}
		
	}
	@Override
	public void onFullScreenAdWillDisplay(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorWillPresentFullScreenAd(modal);
		}
		
	}
	@Override
	public void onFullScreenAdDisplayed(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatoDidPresentFullScreenAd(modal);
		}
		
	}
	@Override
	public void onFullScreenAdWillDismiss(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorWillDismissFullScreenAd(modal);
		}
		
	}
	@Override
	public void onFullScreenAdDismissed(boolean modal) {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorDidDismissFullScreenAd(modal);
		}
		
	}
	@Override
	public void onInterstitialAdWillDismiss() {
		
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorWillDismissInterstitialAd();
		}
		
	}
	/**
	 * The ad view is emptied before the dismissal is reported.
	 */
	@Override
	public void onInterstitialAdDismissed() {
		baseAdView.removeAllViews();
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatorDidDismissInterstitialAd();
		}
		
	}
	@Override
	public void onAdTouched() {
		if (mMediatorListener != null) {
			mMediatorListener.onAdTouched();
		}
		
	}
	/**
	 * A browser launch is reported as a full-screen presentation with the flag set to true.
	 */
	@Override
	public void onBrowserIntentDisplay() {
		if (mMediatorListener != null) {
			mMediatorListener.OnMediatoDidPresentFullScreenAd(true);
		}
		
	}
	@Override
	public void onBrowserIntentDismissed() {
		if(mMediatorListener!=null){
			mMediatorListener.OnBrowserDismissed();
		}
		
	}
	/**
	 * Returns true only when a creative exists; the creative is just made visible here.
	 */
	@Override
	public boolean displayCreative() {
		 boolean displayed = false ;
		 
		 if(creativeView != null){
		 
		 creativeView.setVisibility(View.VISIBLE);
		 displayed = true ;
		 
		 
		 }
		 return displayed;
	}
	/**
	 * Loading from parameters does nothing for this mediator.
	 */
	@Override
	public void loadAdWithParams(String params) {
		
	}
	@Override
	public void onGestureDetected() {
		if(mMediatorListener!=null){
			mMediatorListener.onGestureDetected();
		}
		
	}
	@Override
	public void onAutoRedirectBlocked(String e) {
		if(mMediatorListener!=null){
			mMediatorListener.onAutoRedirectBlocked(e);
		}
		
	}
}
