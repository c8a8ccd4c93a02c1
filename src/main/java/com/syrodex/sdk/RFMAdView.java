package com.syrodex.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;

import com.RedEye_CTA.R;
import com.syrodex.sdk.AdState.AdDownloadState;
import com.syrodex.sdk.AdState.AdStateRO;
import com.syrodex.sdk.AdState.AdViewState;
import com.syrodex.sdk.adissue.AdIssueManager;
import com.syrodex.sdk.adissue.AdIssueManager.REPORT_TYPE;
import com.syrodex.sdk.adissue.AdIssueReportListener;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;
import com.syrodex.util.RFMLog;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The RFMAdView class is a view class to display both banner and interstitial ads.<br>
 * This view class must be used to request and display Ad.<br>
 * <li>To request ad - use {@link #requestRFMAd(RFMAdRequest)}. Upon successful request and display
 *  your ad will be displayed.<br>
 * <li>Upon Failure  - {@link RFMAdViewListener#onAdFailed(RFMAdView)}  will be called to indicate failure. 
 * <li>To handle events related to the Ad, you must implement {@link RFMAdViewListener} and assign it to the
 * {@link RFMAdViewListener rfmAdViewListener} instance.
 * <li><b>IMPORTANT:</b> Call {@link #rfmAdViewDestroy()} to de allocate resources being held
 *	by the RFMAdView class, before destroying the RFMAdView instance and before context is finishing
 */
public class RFMAdView extends FrameLayout {

	/* Full sized FrameLayout Layout parameter constant */
	static final FrameLayout.LayoutParams FILL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(
			RFMPvtUtils.getFillParentLP(), RFMPvtUtils.getFillParentLP(), Gravity.CENTER);

	/**
	 * This holds the mutable state behind adStateRO. It is created in initialize, so it stays null
	 * when the constructor skips initialization.
	 */
	private AdState adState;
	/* Private context object */
	private Context context;

	private float density;

	private String userAgent;

	private RFMAdViewListener listener;

	private AdStateROView adStateRO;

	private RFMAdRequest adRequest;

	protected boolean hasDetectedUserTouch;

	private boolean fullScreenForInterstitial;

	public String getCurrentRequestServerUrl() {
		return mCurrentRequestServerUrl;
	}

	protected String mCurrentRequestServerUrl;

	private boolean cacheableAd;

	private Uri videoPlaybackUri;

	private String videoAdPosition;

	/**
	 * This is set once, in initialize, to wall-clock milliseconds. It is volatile so that readers
	 * on other threads see that write.
	 */
	private volatile long requestedTimeStamp = 0;

	/**
	 * Constructor, which can be used from the Java code.
	 * 
	 * @param context
	 *            for the Ad view element (Ex: Activity)
	 * @param rfmAdViewListener
	 *            of the RFMAdViewListener interface handling view related events
	 *            from RFMAdView
	 * 
	 */
	public RFMAdView(Context context, RFMAdViewListener rfmAdViewListener) {
		this(context, null, rfmAdViewListener);
	}

	/**
	 *  Constructor, which can be used from the Java code.
	 * {@link RFMAdViewListener} must be assigned to handle the ad view events.
	 * 
	 * @param context
	 *            for the Ad view element (Ex: Activity)
	 * 
	 * @see RFMAdView#RFMAdView(Context, AttributeSet, RFMAdViewListener)
	 * 
	 */
	public RFMAdView(Context context) {
		this(context, null, null);
	}

	/**
	 * Constructor, which can be used from the XML element
	 *                                      
	 * @param context
	 *            for the Ad view element (Ex: Activity)
	 * @param attrs
	 *            Attribute Set
	 */
	public RFMAdView(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	/**
	 * When WebViewDatabase.getInstance returns null, only the context is stored. No listener is
	 * set, initialize never runs, and adState and adStateRO stay null.
	 */
	public RFMAdView(Context context, AttributeSet attrs,
			RFMAdViewListener rfmAdViewListener) {
		super(context, attrs);
		// The context must be stored before initialize, which builds its WebView from
		// this.context. As a result, AdManager receives SET_CONTEXT before any ad state exists.
		setContext(context);

		if (WebViewDatabase.getInstance(context) == null) {

			if (RFMLog.canLogErr()) {
				RFMLog.e("RFMAdView", "adinitialization",
						"Disabling ad webview because local cache " + "file is inaccessbile."
								+ "see bug : http://code.google.com/p/android/issues/detail?id=10789");

			}
		} else {
			this.setRFMAdViewListener(rfmAdViewListener);
			initialize(context, attrs);
			if (adIssueReportEnabled) {
				adIssueManager = new AdIssueManager(context, new AdIssueReportListener() {

					@Override
					public void uploadDataStarted() {

					}

					@Override
					public void uploadDataEnded(boolean success, String response) {

					}
				});

			}
		}

	}

	@Override
	public void setX(float x) {
		super.setX(x);
		notifyAdPositionChanged();
	}

	@Override
	public void setY(float y) {
		super.setY(y);
		notifyAdPositionChanged();
	}

	/**
	 * Override for onMeasure - to get the Ad position and notify.
	 * 
	 */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each measure pass reports the position to AdManager, as setX and setY do, so position
		// updates follow layout changes as well as direct moves.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		notifyAdPositionChanged();
	}

	/**
	 * Notifies the AdManager of the current position of the ad view.
	 */
	private void notifyAdPositionChanged() {
		Rect rect = new Rect();
		// getX and getY exist only from API 11. They add the view's translation to left and top,
		// so the two branches can give different values for a translated view.
		if (android.os.Build.VERSION.SDK_INT < 11)
			rect.set(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight());
		else
			rect.set((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("AdPosition", rect);

		AdManager.getInstance().handleAction(AdManager.AdAction.ADPOSITION_CHANGED_ACTION, this, data);
	}

	/**
	 * Sets whether the interstitial will force itself to fill the screen or not
	 * 
	 * @param displayInFullScreen
	 *            boolean indicating that the interstitial ad be in full screen
	 *            or not
	 */
	public void setFullScreenForInterstitial(boolean displayInFullScreen) {
		fullScreenForInterstitial = displayInFullScreen;
		return;
	}

	/**
	 * gets full screen mode for the interstitial ad
	 * 
	 * @return boolean indicating whether the interstitial ad is in full screen
	 *         or not
	 * @see RFMAdView#setFullScreenForInterstitial(boolean)
	 */
	public boolean isInterstitialFullScreen() {
		return fullScreenForInterstitial;
	}

	/**
	 * Destroys and cleans up the Ad view. Call this function in the
	 * activity's - OnDestroy() method.
	 */
	public void rfmAdViewDestroy() {
		if (RFMLog.canLogInfo()) {
			RFMLog.i("RFMAdView", "cleanUp",
					"Clean up Ad View");
		}
		// This only resets state and asks AdManager to reset. The view itself can still take a
		// later request.
		this.resetAdView();
	}

	/**
	 * @deprecated This method has no effect.
	 * 
	 * @param newConfig
	 */
	@Deprecated
	public void activityConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Sets the RFMAdViewListener to this object.
	 * 
	 * @param rfmAdViewListener
	 *            of the RFMAdViewListener interface
	 * 
	 */
	public void setRFMAdViewListener(RFMAdViewListener rfmAdViewListener) {
		setmRFMAdViewListener(rfmAdViewListener);
	}

	/**
	 * Sets the RFMAdViewListener to this object.
	 * 
	 * <p>
	 * User can assign separate listener specially for handling events specific
	 * to Interstitial ads.
	 * 
	 * @param rfmAdViewListener
	 *            of the RFMInterstitialAdViewListener interface
	 * 
	 */
	public void setRFMAdViewListener(
			RFMInterstitialAdViewListener rfmAdViewListener) {
		setmRFMAdViewListener(rfmAdViewListener);
	}
	
	public void setVideoContent(Uri videoUri, String adPosition) {
		videoPlaybackUri = videoUri;
		videoAdPosition = adPosition;
	}
	
	/**
	 * Only "none" and "solo" mean no video. Any other value counts as video content, including
	 * null passed through setVideoContent. For example, "preroll" returns true.
	 */
	public boolean hasVideoContent() {
		if ("none".equals(videoAdPosition) || "solo".equals(videoAdPosition))
			return false;
		else
			return true;
	}
	
	public Uri getVideoPlaybackUri() {
		return videoPlaybackUri;
	}

	public String getVideoAdPosition() {
		return videoAdPosition;
	}

	/**
	 * Requests an Ad and displays when the Ad is ready.
	 * 
	 * @param adRequest
	 *            Containing the params of the rfm ad request and video ad params
	 * @return Boolean indicating success or failure of request.
	 */
	public boolean requestRFMAd(RFMAdRequest adRequest) {

		/* Mark the ad type as "Not cacheable" */
		this.cacheableAd = false;

		// cacheableAd is set before startAdRequest because onVisibilityChanged and showCachedAd
		// branch on it as soon as the ad arrives.
		return startAdRequest(adRequest);
	}

	/**
	 * Request a new ad. If an ad is displayed in the banner view or as an
	 * interstitial, the ad view is reset first.
	 * 
	 * @param adRequest
	 * 
	 * @return {@code boolean} indicating request for ad was accepted or not
	 */
	private boolean startAdRequest(RFMAdRequest adRequest) {
		// An ad shown as a banner or interstitial, now or in the previous state, is torn down
		// first. The new request therefore never starts on top of an existing display.
		if (adState.isAdInBannerView()
				|| adState.getCurrentState() == AdState.AdViewState.INTERSTITIAL_DISP
				|| adState.getmRFMAdViewPrevState() == AdState.AdViewState.INTERSTITIAL_DISP) {

			/* Destroy the Ad view to clear the resources used by its views */
			rfmAdViewDestroy();
		}

		//clear before request
		if (adIssueReportEnabled) {
			adIssueManager.clearAdIssueData();
		}

		// The request is kept by reference. A null request throws NullPointerException on the next
		// line.
		this.adRequest = adRequest;
		// This re-applies the request's own video position and autoplay values through its setter.
		this.adRequest.setRFMAdAsVideo(adRequest.mVideoAdPosition, adRequest.mAutoPlay);

		/* Request for the Ad and it will get rendered after the download */
		return AdManager.getInstance().handleAction(AdManager.AdAction.ADREQUEST_ACTION, this, null);
	}

	/**
	 * Request for a ready to cache Ad.
	 * 
	 * @param adRequest
	 *            Containing the params of the rfm ad request and video ad params
	 * @return Boolean indicating success or failure of request.
	 */
	public boolean requestCachedRFMAd(RFMAdRequest adRequest) {
		/* Mark the ad type as "Cacheable" */
		this.cacheableAd = true;
		// A cacheable ad is never shown on a visibility change. It waits for showCachedAd.
		return startAdRequest(adRequest);
	}

	public boolean isCacheableAd() {
		return cacheableAd;
	}

	public RFMAdRequest getAdRequest() {
		return adRequest;
	}

	protected long getRequestedTimeStamp() {
		return requestedTimeStamp;
	}

	/**
	 * This is a static call into RFMPvtUtils, so it is not scoped to this view instance.
	 */
	public void enableHWAcceleration(boolean enabled) {
		RFMPvtUtils.setHwAccelerationAllowed(enabled);
	}

	/** Do some initialization on startup */
	@TargetApi(11)
	private void initialize(Context context, AttributeSet attrs) {
		// This runs only from the constructor. adState must exist before adStateRO delegates to it
		// and before any request is made.
		setBackgroundColor(Color.TRANSPARENT);
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

		// This starts as "none", so hasVideoContent is false until setVideoContent is called.
		videoAdPosition = "none";

		adState = new AdState();
		adState.resetAdStateToInit("RFMAdView");
		adStateRO = new AdStateROView();
		// Density is read once here. Later configuration changes do not update it unless
		// setmDensity is called.
		setmDensity(getResources().getDisplayMetrics().density);

		setFocusable(true);
		mCurrentRequestServerUrl = getResources().getString(R.string.syrodex_ad_server);

		/*
		 * Grab the User agent - to be sent to server as part of AdRequest
		 */
		WebView adhocWebView = new WebView(this.context);
		// This WebView is created only to read the platform's default user agent, which is sent
		// with ad requests. The CookieManager call after it is process-wide, so cookies are
		// accepted for every WebView in the app.
		userAgent = adhocWebView.getSettings().getUserAgentString();
		/* Enable cookies */
		CookieManager.getInstance().setAcceptCookie(true);
		cacheableAd = false;
		/* Initialize the time stamp of the Ad view request */
		requestedTimeStamp = System.currentTimeMillis();
	}

	// VAST linear creatives need the view's layer type reset to none before being added
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// VAST linear creatives need this container's layer type set to none before they are
		// added, and setLayerType exists only from API 11. All four addView overloads repeat the
		// check so every add path is covered.
		if(child instanceof VASTLinearCreativeView) {
			if (android.os.Build.VERSION.SDK_INT >= 11)
				setLayerType(LAYER_TYPE_NONE, null);
		}
		super.addView(child, index, params);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if(child instanceof VASTLinearCreativeView) {
			if (android.os.Build.VERSION.SDK_INT >= 11)
				setLayerType(LAYER_TYPE_NONE, null);
		}
		super.addView(child, params);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void addView(View child, int index) {
		if(child instanceof VASTLinearCreativeView) {
			if (android.os.Build.VERSION.SDK_INT >= 11)
				setLayerType(LAYER_TYPE_NONE, null);
		}
		super.addView(child, index);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void addView(View child) {
		if(child instanceof VASTLinearCreativeView) {
			if (android.os.Build.VERSION.SDK_INT >= 11)
				setLayerType(LAYER_TYPE_NONE, null);
		}
		super.addView(child);
	}

	private void resetAdView(){
		// Local state returns to INIT before AdManager handles the reset, so AdManager sees a
		// state that is already reset.
		adState.resetAdStateToInit("RFMAdView");
		if (RFMLog.canLogVerbose()) {
			RFMLog.v("RFMAdView", "cleanUp",
					"Requesting AdManager for resetAdView");
		}
		AdManager.getInstance().handleAction(AdManager.AdAction.ADRESET_ACTION, this, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here and never reaches FrameLayout. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @return the mContext
	 */
	public Context getmContext() {
		return context;
	}

	/**
	 * @param mContext
	 *            the mContext to set
	 */
	public void setContext(Context mContext) {
		this.context = mContext;
		// Calling this later also notifies AdManager, but the user agent and density read in
		// initialize are not refreshed.
		AdManager.getInstance().handleAction(AdManager.AdAction.SET_CONTEXT, this, null);
	}

	/**
	 * @return the mRFMAdViewListener
	 */
	protected RFMAdViewListener getRFMAdViewListener() {
		return listener;
	}

	/**
	 * @param mRFMAdViewListener
	 *            the mRFMAdViewListener to set
	 */
	private void setmRFMAdViewListener(RFMAdViewListener mRFMAdViewListener) {
		this.listener = mRFMAdViewListener;
	}

	/**
	 * @return the mDensity
	 */
	public float getmDensity() {
		return density;
	}

	/**
	 * @param mDensity
	 *            the mDensity to set
	 */
	public void setmDensity(float mDensity) {
		this.density = mDensity;
	}

	/**
	 * @param rFMAdViewEvent the rFMAdViewEvent to set
	 */
	protected synchronized void changeStateToNew(AdViewState rFMAdViewEvent,String callerClass) {
		// This is synchronized on this view, like onMeasure, so state changes and measure passes
		// do not interleave.
		adState.changeStateToNew(rFMAdViewEvent, callerClass);
	}

	/**
	 * @param mAdDownloadStatus
	 *            the mAdDownloadStatus to set
	 */
	protected void setmAdDownloadStatus(AdDownloadState mAdDownloadStatus,String callerClass) {
		adState.setmAdDownloadStatus(mAdDownloadStatus, callerClass);
	}

	protected void resetAdStateToInit(String callerClass) {
		// Unlike adState.resetAdStateToInit, this goes through the synchronized changeStateToNew.
		changeStateToNew(AdState.AdViewState.INIT, callerClass);
		setmAdDownloadStatus(AdState.AdDownloadState.DOWNLOAD_INIT, callerClass);
	}

	/**
	 * @return the adState
	 */
	public AdState.AdStateRO getAdStateRO() {
		return adStateRO;
	}


	public boolean isAdAvailableToDisplay() {
		boolean isready = false;
		// Only READY_TO_DISPLAY counts. A displayed or pre-cached ad returns false.
		if (adState.getCurrentState() == AdViewState.READY_TO_DISPLAY) {
			isready = true;
		}
		return isready;
	}

	public boolean showCachedAd() throws RFMException {
		boolean inits = false;

		// Only ads requested through requestCachedRFMAd may use this method. Any other ad gets
		// RFMException with NOT_APPLICABLE_CODE.
		if( !cacheableAd)
			throw new RFMException(RFMException.NOT_APPLICABLE_MESSAGE, RFMException.NOT_APPLICABLE_CODE);

		if (adState.isAdReadyToDisplay()) {
			inits = AdManager.getInstance().handleAction(AdManager.AdAction.ADDISPLAY_ACTION, this,null);
		} else {
			if (RFMLog.canLogInfo()) {
				RFMLog.i("RFMAdView", "adRequestStatus", "Cached Ad cannot be displayed");
			}
		}
		// This is false when the ad is not ready. Otherwise it is whatever AdManager returns for
		// the display action.
		return inits;

	}

	/**
	 * Displays the Banner/Interstitial Ad .
	 * 
	 * @deprecated displayAd will be supported only after requesting ad for caching Ads, use 
	 * 		{@link #showCachedAd()}
	 * 
	 * @return {@code boolean} indicating whether we are displaying he Ad or still waiting for it
	 */
	@Deprecated
	public boolean displayAd() {
		boolean inits = false;

		if (adState.isAdReadyToDisplay()) {
			inits = AdManager.getInstance().handleAction(AdManager.AdAction.ADDISPLAY_ACTION, this,
					null);
		} else {
			// The log appears only for ads that are not already shown as a banner or interstitial.
			if (!adState.isAdInBannerView()
					&& !adState.isAdInterstitial()) {
				if (RFMLog.canLogInfo()) {
					RFMLog.i(
							"RFMAdView",
							"adRequestStatus",
							"Ad cannot be displayed, "
									+ "Ad is in " + getAdStateRO().getCurrentState().name() + " state.");
				}
			}
		}
		return inits;
	}

	/**
	 * Returns the User Agent that will be sent to the RFM server
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Clears the cached ads.
	 */
	public static void clearAds() {
		AdManager.getInstance().clearAds();
	}

	protected void setHasDetectedUserTouch(boolean hasDetectedUserTouch) {
		this.hasDetectedUserTouch = hasDetectedUserTouch;
	}

	/**
	 * Displays a ready, non cacheable ad when the view becomes visible.
	 */
	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (RFMLog.canLogVerbose()) {
			Map logData = new WeakHashMap();
			logData.put("type", "visibility");
			logData.put("desc", "Visibility changed: " + visibility + " from Class = "
					+ changedView.getClass().getName());
			RFMLog.formatLog("RFMAdView", "error", logData, 5);
		}

		// changedView may be this view or an ancestor. Any change to VISIBLE shows a ready ad, but
		// only a non-cacheable one.
		if (!cacheableAd && visibility == VISIBLE) {
			if (adState.isAdReadyToDisplay()) {
				AdManager.getInstance().handleAction(AdManager.AdAction.ADDISPLAY_ACTION, this, null);
			} else if (RFMLog.canLogVerbose()) {
				RFMLog.v("RFMAdView", "adEvent",
						"onVisibilityChanged: Could not display, Ad is not in ready state");
			}
		}
	}

	public String getSDKVersion() {
		return RFMConstants.RFMAD_SDK_VERSION;
	}


    /**
     * Implementation for AdStateRO interface
     * AdViewState, AdViewState, AdDownloadState are implementations 
     * of the functions of AdState class
     *
     */
    class AdStateROInstance implements AdStateRO {   
            
        /**
         * This is a read-only view of adState. Each call reads the live state, so results change
         * as the ad moves between states.
         */
        @Override
        public AdViewState getRFMAdViewState() {
            return adState.getmRFMAdViewState();
        }
        
        @Override
        public AdViewState getRFMAdViewPrevState() {
            return adState.getmRFMAdViewPrevState();
        }
        
        @Override
        public AdViewState getCurrentState() {
            return adState.getCurrentState();
        }
        
        @Override
        public AdDownloadState getmAdDownloadStatus() {
            return adState.getmAdDownloadStatus();
        }
        
        @Override
        public boolean isTransitionFromBrowserToLanding() {
            
            return adState.isTransitionFromBrowserToLanding();
        }

        @Override
        public boolean isTransitionFromBrowserToInterstitial() {
            
            return adState.isTransitionFromBrowserToInterstitial();
        }
        
        @Override
        public boolean isAdInLandingView() {
                      
            return adState.isAdInLandingView();             
        }
        
        @Override
        public boolean isAdInBannerView() {
            
            return adState.isAdInBannerView();
        }
        
        @Override
        public boolean isAdInInit() {
                  
            return adState.isAdInInit();
        }

        @Override
        public boolean isAdInWaiting() {            
            
            return adState.isAdInWaiting();
        }
        
        @Override
        public boolean isAdInterstitial() {
                 
            return adState.isAdInterstitial();
        }

        @Override
        public boolean isAdResized() {
                     
            return adState.isResizedAd();
        }
        
        
        @Override
        public boolean isAdInPreCacheState() {
            
            return adState.isAdInPreCachedState();
        }
        
        @Override
        public boolean isAdReadyToDisplay() {
                        
            return adState.isAdReadyToDisplay();
        }

        protected RFMAdViewListener getmRFMAdViewListener() {
            return listener;
        }
    }
  
   /**
    * Implementation for AdStateRO interface 
    * AdViewState, AdViewState, AdDownloadState are implementations 
    * of the functions of AdState class
    *
    */
   class AdStateROView implements AdStateRO {          
       
       /**
        * This uses the same delegation as AdStateROInstance and is the instance returned by
        * getAdStateRO.
        */
       @Override
       public AdViewState getRFMAdViewState() {
           return adState.getmRFMAdViewState();
       }
       
       @Override
       public AdViewState getRFMAdViewPrevState() {
           return adState.getmRFMAdViewPrevState();
       }

       @Override
       public AdViewState getCurrentState() {
           return adState.getCurrentState();
       }
       
       @Override
       public AdDownloadState getmAdDownloadStatus() {
           return adState.getmAdDownloadStatus();
       }
       
       @Override
       public boolean isTransitionFromBrowserToLanding() {
           
           return adState.isTransitionFromBrowserToLanding();
       }

       @Override
       public boolean isTransitionFromBrowserToInterstitial() {
           
           return adState.isTransitionFromBrowserToInterstitial();
       }
       
       @Override
       public boolean isAdInLandingView() {
                     
           return adState.isAdInLandingView();             
       }
       
       @Override
       public boolean isAdInBannerView() {
           
           return adState.isAdInBannerView();
       }
       
       @Override
       public boolean isAdInInit() {
                 
           return adState.isAdInInit();
       }

       @Override
       public boolean isAdInWaiting() {            
           
           return adState.isAdInWaiting();
       }
       
       @Override
       public boolean isAdInterstitial() {
                
           return adState.isAdInterstitial();
       }
    
       @Override
       public boolean isAdResized() {
                    
           return adState.isResizedAd();
       }

       @Override
       public boolean isAdInPreCacheState() {
           
           return adState.isAdInPreCachedState();
       }
       
       @Override
       public boolean isAdReadyToDisplay() {
                       
           return adState.isAdReadyToDisplay();
       }                                    
   }
   
	/**
	 * This is declared false. While it is false, no AdIssueManager is created and the reporting
	 * methods below do nothing except log.
	 */
	private boolean adIssueReportEnabled = false;
 	/**adIssueManager can be created on every instance of adview and kept in adview
 	 * 
 	 */
 	private AdIssueManager adIssueManager;		

 	/**
 	 * if this method is called, it send issues to server and clear
 	 */
 	protected void sendAdIssueData(){
 		if(!adIssueReportEnabled){
 			if(RFMLog.canLogDebug()){
 				RFMLog.d("RFMAdView", "adReporting", "ad issue reporting is turned off!");
 			}

 			return;
 		}

 		// A snapshot of this view and its state is taken first, so the upload reflects the state
 		// at send time.
 		adIssueManager.captureSnapshot(this, adStateRO);
 		adIssueManager.sendAdIssueData();

 	}

 	protected void collectAdIssueData(RFMAdRequest adRequest, AdResponse response){
 		if(adIssueReportEnabled)
 			adIssueManager.collectAdIssueData(adRequest, response);
 	}

 	protected void collectAdIssueData(REPORT_TYPE type, String effect){

 		if(!adIssueReportEnabled){
 			if(RFMLog.canLogInfo()){
 				RFMLog.i("RFMAdView", "adReporting", "ad issue reporting is turned off!");
 			}

 			return;
 		}
 		adIssueManager.collectAdIssueData(type, effect);
 	}

 	
 public boolean isAdIssueReportEnabled() {
		return adIssueReportEnabled;
	}
}
