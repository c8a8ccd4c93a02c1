/*
 * Base of all ad mediators and the factory that picks one. A static map from mediation type to
 * class name drives getMediator. getMediator builds the chosen class through its no-argument
 * constructor, and falls back to RFMApiMediator when the type is unknown or construction fails.
 * Each instance holds the mediator listener, the host ad view and an isReset flag; init fills them
 * in and resetMediator clears them. The map and the test creative fields are static, so every
 * mediator shares them.
 */
package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.graphics.Rect;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.RFMAdView;
import com.syrodex.util.RFMLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class RFMBaseMediator {


	/**
	 * Callbacks the mediators use to report loading, full-screen, interstitial, browser, resize
	 * and touch events to the ad view side.
	 */
	public interface RFMMediatorListener{

		public void OnMediatorDidFinishLoadingAd(String mediatorType);
		public void OnMediatorDidFailToLoadAd(String erorrString);
		public void OnMediatorWillPresentFullScreenAd(boolean isVideoAd);
		public void OnMediatorDidDismissFullScreenAd(boolean isVideoAd) ;
		public void OnMediatorWillDismissFullScreenAd(boolean isVideoAd);
		public void OnMediatoDidPresentFullScreenAd(boolean isVideoAd);
		public void OnMediatorWillDismissInterstitialAd();
		public void OnMediatorDidDismissInterstitialAd();    // for interstitial only
		public void OnBrowserDismissed();
		public void OnMediatorResponseMessage(String message);
		public void OnMediatorResizedAdFailed(String message);
		public void OnMediatorDidResized(int width,int height);
		public void OnMediatorResizedAdDismissed();
		public void OnBrowserDisplay();
		public void onAdTouched();
		public void onGestureDetected();
		public void onAutoRedirectBlocked(String blockedUrl);
	}

	protected RFMMediatorListener mMediatorListener;
	protected RFMAdView baseAdView;
	/**
	 * Maps a type key to a fully qualified class name. It is static, so replacing or updating it
	 * changes what getMediator returns for every caller.
	 */
	protected static HashMap<String, String> mediatorHashMap = new HashMap<String, String>();

	/**
	 * resetMediator sets this and init clears it. The subclasses' loadAd returns early while it is
	 * true.
	 */
	protected boolean isReset;
	
	static{
		mediatorHashMap.put(RFMMediatorConstants.RFM_MEDIATION_TYPE_RFM, "com.syrodex.sdk.ui.mediator.RFMApiMediator");
		mediatorHashMap.put(RFMMediatorConstants.RFM_MEDIATION_TYPE_HTML, "com.syrodex.sdk.ui.mediator.HTMLAdMediator");
		mediatorHashMap.put(RFMMediatorConstants.RFM_MEDIATION_TYPE_MRAID, "com.syrodex.sdk.ui.mediator.MRDApiMediator");
		mediatorHashMap.put(RFMMediatorConstants.RFM_MEDIATION_TYPE_CACHE, "com.syrodex.sdk.ui.mediator.CachedViewMediator");
		mediatorHashMap.put(RFMMediatorConstants.RFM_MEDIATION_TYPE_VAST2, "com.syrodex.sdk.ui.mediator.VASTApiMediator");
	}
	
	public static RFMBaseMediator getMediator(String adType){

		RFMBaseMediator mediatorObj = null;

		// A null type is treated as rfm.
		if(adType == null){
			adType = RFMMediatorConstants.RFM_MEDIATION_TYPE_RFM;
		}

		try{
			String mediatorClassName = mediatorHashMap.get(adType);
			if(RFMLog.canLogVerbose()){
				Map<String,String> customDict = new WeakHashMap<String, String>();
				customDict.put("adapter", mediatorClassName);
				customDict.put("mediator", adType);
				customDict.put("type", "ad load");
				RFMLog.formatLog("RFMBaseMediator", "adRequestStatus", customDict, 5);
			}

			// An unknown type gives no class name. For example, getMediator("mraid") misses the
			// "MRAID" key and ends up with RFMApiMediator.
			if (mediatorClassName == null || mediatorClassName.length() == 0) {
				// Load RFMApiMediator explicitly.
				mediatorClassName = mediatorHashMap.get(RFMMediatorConstants.RFM_MEDIATION_TYPE_RFM);
			}
			
			// A missing class raises ClassNotFoundException, which is caught below so the default
			// is used. Errors such as NoClassDefFoundError are not caught here.
			Class<?> sdkMediatorClass = Class.forName(mediatorClassName);

			if (sdkMediatorClass != null) {
				// The class needs a public no-argument constructor. A failed cast or reflection
				// call also lands in the catch.
				mediatorObj = (RFMBaseMediator) sdkMediatorClass.getConstructor().newInstance();
			}

			if(mediatorObj !=null){

				return mediatorObj;
			}

		}catch(Exception e){
			if(RFMLog.canLogErr()){
				Map<String,String> customDict = new WeakHashMap<String, String>();
				customDict.put("error", e.toString());
				customDict.put("desc", "Could not create adapter of type " + adType);
				customDict.put("type", "ad load error");
				RFMLog.formatLog("RFMBaseMediator", "error", customDict, 1);
			}
		}

		// This guarantees callers a non-null mediator.
		if(mediatorObj==null){
			//set RFMApiMediator as default.
			mediatorObj = new RFMApiMediator();
		}

		return mediatorObj;
	}
	
	/**
	 * Returns the live map, not a copy, so changes to it affect later lookups.
	 */
	public static HashMap<String, String> getMediatorhashmap() {
		return mediatorHashMap;
	}

	/**
	 * Replaces the whole map. Types missing from the new map then fall back to RFMApiMediator in
	 * getMediator.
	 */
	public static void setMediatorHashMap(
			HashMap<String, String> newMediatorHashMap) {
		mediatorHashMap = newMediatorHashMap;
	}
	
	/*
	 * Adds the mediator type to class name pairs that are not registered yet.
	 * Existing pairs are not overwritten, and a pair is only added when its
	 * class can be instantiated.
	 */
	public static void updateMediatorHashMap(
			HashMap<String, String> newMediatorHashMap) {
		RFMBaseMediator mediator;
		Set<Map.Entry<String, String>> addMediatorsList = newMediatorHashMap
				.entrySet();
		for (Map.Entry<String, String> entry : addMediatorsList) {
			// Keys already present are skipped, so a registered class is never replaced through
			// this method.
			if (mediatorHashMap.containsKey(entry.getKey()) == false) {
				// The trial instance only checks that the class loads and constructs. It is
				// discarded, and only the name is stored.
				mediator = RFMBaseMediator
						.instantiateMediator(newMediatorHashMap.get(entry
								.getKey()));
				if (mediator != null) {
					mediatorHashMap.put(entry.getKey(), entry.getValue());
				} else {
					if (RFMLog.canLogVerbose()) {
						Map<String, String> customDict = new WeakHashMap<String, String>();
						customDict.put("desc", "no mediator class found for "
								+ entry.getKey());
						customDict.put("type", "ad load error");
						RFMLog.formatLog("RFMBaseMediator",
								"adRequestStatus", customDict, 5);
					}
				}
			}
		}
	}

	/**
	 * Returns a new instance of the named class. It returns null for a null or empty name, or when
	 * loading or construction throws an exception. NoClassDefFoundError is passed up to the caller
	 * instead.
	 */
	private static RFMBaseMediator instantiateMediator(String mediatorClassName) {
		RFMBaseMediator mediatorObj = null;
		Class<?> sdkMediatorClass = null;
		try {
			// skip a null or empty class name
			if (mediatorClassName != null && mediatorClassName.length() != 0) {
				sdkMediatorClass = Class.forName(mediatorClassName);
				if (sdkMediatorClass != null) {
					mediatorObj = (RFMBaseMediator) sdkMediatorClass
							.getConstructor().newInstance();
				}
			}
		}catch(NoClassDefFoundError ce){
			throw (ce); // rethrow class not found error
		} catch (Exception ex) {
			// Verbose logging prints the stack trace; otherwise only a summary goes to the error
			// log.
			if(RFMLog.canLogVerbose()){
				ex.printStackTrace();
			}else if(RFMLog.canLogErr()){
				Map<String, String> customDict = new WeakHashMap<String, String>();
				customDict.put("type", "adload");
				customDict.put("desc", "failed to handle mediation, class " + mediatorClassName);
				customDict.put("error", ex.toString());
				RFMLog.formatLog("RFMBaseMediator", "error", customDict, 1);
			}
		}

		return mediatorObj;
	}

	
	/**
	 * Drops the listener and ad view references. After this, getBaseAdView returns null until init
	 * is called again.
	 */
	public void resetMediator(){
		mMediatorListener = null;
		baseAdView = null;
		isReset = true;
	}
	/**
	 * Must run before loadAd. It also clears isReset, so a mediator that was reset can be used
	 * again.
	 */
	public void init(RFMMediatorListener listener, RFMAdView adView){
		
		setmMediatorListener(listener);
		setBaseAdView(adView);
		isReset = false;
	}
	
	public abstract void loadAd(AdResponse adResponseObj);
	public abstract void resetMediatorAdView();
	/**
	 * No-op defaults, overridden by the mediators that hold a creative view.
	 */
	public void activityAdPositionChanged(Rect rect){
	
	}
	public void setContext(Context c){
		
	}

	public RFMMediatorListener getmMediatorListener() {
		return mMediatorListener;
	}

	public void setmMediatorListener(RFMMediatorListener mMediatorListener) {
		this.mMediatorListener = mMediatorListener;
	}

	public RFMAdView getBaseAdView() {
		return baseAdView;
	}

	public void setBaseAdView(RFMAdView baseAdView) {
		this.baseAdView = baseAdView;
	}

	public abstract void loadAdWithParams(String adParams);	
	
	
	/**
	 * Both fields are static, shared by all mediators, and start as "none". This class reads them
	 * only in the getters.
	 */
	protected static String testCreativeType= "none";
	public static String testCreativeData= "none";
	public static String getTestCreativeType() {
		return testCreativeType;
	}
	public static void setTestCreativeType(String testCreativeType) {
		RFMBaseMediator.testCreativeType = testCreativeType;
	}
	public static String getTestCreativeData() {
		return testCreativeData;
	}
	public static void setTestCreativeData(String testCreativeData) {
		RFMBaseMediator.testCreativeData = testCreativeData;
	}
	
	/**
	 * Subclasses return whether a creative was there to show.
	 */
	public abstract boolean displayCreative();

}
