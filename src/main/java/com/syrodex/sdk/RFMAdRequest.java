package com.syrodex.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.syrodex.sdk.ui.mediator.RFMBaseMediator;
import com.syrodex.util.RFMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** General Ad Request about the properties and techniques to be adopted by 
 * HTTP ad request.
 * The Class AdRequest
 */
public class RFMAdRequest
{
	/**
	 * -1 means unset. Any value of 0 or less is replaced by the screen size in dp when parameters
	 * are built.
	 */
	private float adWidth;
	private float adHeight;
		
	private boolean locationConfigured= false;
	protected boolean mRFMInterstitialAd= false;
	private boolean interstitialFullScreen = false;
	private Location location;
	private String locationDetectType = "default";
    public static final String RFM_LOCATION_DETECT_DEFAULT="default";
    
    protected String mRFMAdMode="default";
    public static final String RFM_AD_MODE_DEFAULT="default";
    protected String mRFMTestAdId = "0";
    public static final String RFM_TEST_AD_ID_DEFAULT = "0";
   
    protected String mRFMServerName;     
    protected String mRFMPubId;             
    protected String mRFMAppId;
    
    protected String mVideoAdPosition;
    protected boolean mAutoPlay;
    
    protected float mLandingViewAlpha;
    
    /**
     * Static, so it is shared by every request. It stays null until getAdvertisingInfoAsParams
     * runs, and each call of that method replaces it.
     */
    private static List<NameValuePair> advertisingInfoParams;
    
    private HashMap<String,String> targetingInfo;
    
    /**
     * Holds the last request URL built, for logs only. It is reset to empty if building fails.
     */
    private  StringBuffer requestUrl = new StringBuffer();
    
   /**
    * Constructor for RFMAdRequest
    */

   public RFMAdRequest()
	{
		initRequestParams();
	}
   
   
	/** Returns boolean value
	 * @return mRFMInterstitialAd
	 */
	public boolean isAdInterstitial()
	{
		return mRFMInterstitialAd;
	}
	
	/** Returns boolean value
	 * @return true/false
	 */
	public boolean isVASTAd()
	{
		return !"none".equals(mVideoAdPosition);
	}
	/** Returns boolean value 
	 * true if interstitialFullScreen is true else returns false
	 */
	public boolean isInterstitialFullScreen()
	{
		if(interstitialFullScreen) {
			return true;
		}
		return false;
	}
	/** Sets RFM Ad as Interstitial Ad
	 * true if fullScreenMode is true else false
	 */
	public void setRFMAdAsInterstitial(boolean fullScreenMode)
	{
		// This is the only place the interstitial flag is set, and initRequestParams does not
		// reset it.
		mRFMInterstitialAd = true;
		interstitialFullScreen = fullScreenMode;
	}

	/** Gets the serverName that needs to be queried for RFM ads
	 * @return mRFMServerName
	 */
	public String getRFMServerName() {
		return mRFMServerName;
	}
	
	/** Sets the serverName to be queried for ads
	 * @param mRFMServerName
	 */
	public void setRFMServerName(String mRFMServerName) {
		
		// Ensures a trailing slash so "ad_request?" can be appended, e.g. "host/path" becomes
		// "host/path/". Null and "" are stored as is.
		if(mRFMServerName!=null && mRFMServerName.length() > 0 &&
				 mRFMServerName.charAt(mRFMServerName.length()-1)!='/') {
			mRFMServerName=new String(mRFMServerName+"/"); 
		}
		
		this.mRFMServerName = mRFMServerName;
	}

	/** Gets the publisher id
	 * @return Pub id
	 */
	public String getRFMPubId() {
		return mRFMPubId;
	}

	/** Sets the publisher id
	 * @param mRFMPubId
	 */
	public void setRFMPubId(String mRFMPubId) {
		this.mRFMPubId = mRFMPubId;
	}

	/** Gets the application id.
	 * @return App id
	 */
	public String getRFMAppId() {
		return mRFMAppId;
	}
	
	/** Sets the appliaction id
	 * @param mRFMAppId
	 */
	public void setRFMAppId(String mRFMAppId) {
		this.mRFMAppId = mRFMAppId;
	}
	
	/** Sets targeting params 
	 * @param hashMap
	 */
	public void setTargetingParams(HashMap<String,String> hashMap) {
		// The old map is emptied in place, so a map the caller passed earlier loses its entries.
		// The new map is kept by reference, not copied.
		if(this.targetingInfo!= null && !this.targetingInfo.isEmpty()) {
			this.targetingInfo.clear();
		}
		this.targetingInfo = hashMap;
	}
	
	/** Returns HashMap for targeting params
	 * @return HashMap
	 */
	public HashMap<String,String> getTargetingInfoHashMap() {
		return this.targetingInfo;
	}
	
	/** Set the dimensions for RFM Ads
	 * @param width
	 * @param height
	 */
	public void setAdDimensionParams(float width, float height) {
		this.setRFMAdWidth(width);
		this.setRFMAdHeight(height);
	}
	
	/** Sets the alpha value for AdView
	 * @param alpha value
	 */

	public void mLandingViewAlpha(float alpha) {
		mLandingViewAlpha = alpha;
	}
	/** Gets the user-defined width of the RFM ad, or -1 if not set.
     */
	public float getRFMAdWidth() {
		return adWidth;
	}

	/** Sets the user-defined width of the RFM ad.
     * @param mRFMAdWidth in dp (density-independent pixels) units.
     */
	public void setRFMAdWidth(float mRFMAdWidth) {
		this.adWidth = mRFMAdWidth;
	}

	/**Gets the user-defined height of the RFM ad, or -1 if not set.
     */
	 public float getRFMAdHeight() {
		return adHeight;
	}

	 /**Sets the user-defined height of the RFM ad.
      * @param mRFMAdHeight in dp (density-independent pixels) units.
      */
	public void setRFMAdHeight(float mRFMAdHeight) {
		this.adHeight = mRFMAdHeight;
	}

	/** Sets the ad request as Video Request
	 * @param videoAdPosition String value for video position
	 * @param autoPlay boolean value for AutoPlay
	 */
	
	public void setRFMAdAsVideo(String videoAdPosition, boolean autoPlay) {
		mVideoAdPosition = videoAdPosition;
		mAutoPlay = autoPlay;
	}
	
	/** Returns boolean value for mAutoPlay
	 * @return boolean value
	 */
	public boolean shouldAutoPlayVASTAd() {
		return mAutoPlay;
	}

	/** Set location for the ad request
	 * @param location location
	 */
	
	public void setLocation(Location location) {	
				
		    this.location = location;
            // Marks location as configured even for null. The lat/lng parameters also require a
            // non-null location.
            setLocationConfigured(true);
	}

    
    /** location detection type
	 * @param locationDetectType
	 */
	public void setLocationDetectType(String locationDetectType) {
	        this.locationDetectType = locationDetectType;
	}
	
	 /** Set RFM Ad Mode
	 * @param rfmAdMode
	 */
	public void setRFMAdMode(String rfmAdMode) {
		this.mRFMAdMode = rfmAdMode;
	}
	
	/** returns String value
	 * @return String value
	 */
	public String getRFMAdMode() {
		return mRFMAdMode;
	}
	
	/** Setting RFM Test Ad Id
	 * @ return Nothing
	 */
	public void setRFMTestAdId(String rfmTestAdId)
	{
		this.mRFMTestAdId = rfmTestAdId;
	}

	/** getting RFM Test Ad Id
	 * @return String Value
	 */
	public String getRFMTestAdId()
	{
		return mRFMTestAdId;
	}
	
	/**Gets the advertising in for as params list
	 * @return {@link List}-Params list
	 */
	public List<NameValuePair> getAdInfoAsParams()
	{
		return advertisingInfoParams;
	}
	
	
	/** Returns boolean value
	 * @return true if locationConfigured else false
	 */
	public boolean isLocationConfigured()
	{
		if(locationConfigured==true) {
			return true;
		}
		return false;
	}
	
	/** Sets boolean value for locationConfigured
	 * @param locationConfigured
	 */
	public void setLocationConfigured(boolean locationConfigured) {
		this.locationConfigured = locationConfigured;
	}
	
	/**Initializes the request parameters
	 */
	protected void initRequestParams() {

		// Location
		setLocationConfigured(false);
		// Restores the defaults that the parameter builder treats as "not set", so those
		// parameters are left out.
		setTargetingParams(null);
                setLocationDetectType(RFM_LOCATION_DETECT_DEFAULT);
                
		mRFMAdMode= RFM_AD_MODE_DEFAULT;
		mRFMTestAdId = RFM_TEST_AD_ID_DEFAULT;

		// VAST
		mVideoAdPosition= "none";
		
		//adWidth & adHeight
		setRFMAdWidth(-1);
		setRFMAdHeight(-1);
		
		//landing view alpha
		mLandingViewAlpha=0.6f;
	}
	
	/**Sets the serverName,publisher Id,Application Id
	 * @param serverName
	 * @param pubid
	 * @param appid
	 */
	public void setRFMParams(String serverName, String pubid, String appid) {
		setRFMServerName(serverName);
		mRFMPubId = pubid;
		mRFMAppId = appid;
	}

	/** Returns the location as set by user
	 * @return location
	 */
	public Location getLocation() {
		return location;
	}

   /** location detection type
	 * return locationDetectType
	 */
	public String getLocationDetectType() {
		return locationDetectType;
	}
	
	/** Returns the last built request url, for debugging.
	 * @return request url
	 */
	protected String getDebugUrl() {
		return requestUrl.toString();
	}

	/** Create the Params List for ads request
	 * @param mContext
	 * @return List Object
	 */
	
	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
	protected List<NameValuePair> createRFMRequestParamsList(Context mContext, boolean isTypeCacheMethodSupported) {
		List listParams = new ArrayList();
		RFMAdRequest request = this;
		if (request != null) {
			listParams.add(new BasicNameValuePair("app", getRFMAppId()));
			listParams.add(new BasicNameValuePair("pub", getRFMPubId()));
			Random rand = new Random();
			// Random request id in the range 1..65536.
			int randVal = rand.nextInt(65536) + 1;
			listParams.add(new BasicNameValuePair("id", String.valueOf(randVal)));
			//add client version
			listParams.add(new BasicNameValuePair("clt",RFMConstants.RFMAD_SDK_VERSION));
			//add rtype
			listParams.add(new BasicNameValuePair("rtyp","json"));

			float adWidth = getRFMAdWidth();
			float adHeight = getRFMAdHeight();
			float density = mContext.getResources().getDisplayMetrics().density;
			DisplayMetrics displayMetrics = RFMPvtUtils.a(mContext);

			// Example: 1080 px at density 3.0 gives 360 dp. With 1920 px height, sze is "360x640".
			// The int cast drops fractions, so 360.7 becomes 360.
			if (adWidth <= 0) {
				adWidth = displayMetrics.widthPixels / density;
			}
				
			if(adHeight <= 0) {
				adHeight = displayMetrics.heightPixels / density;
			}

			String widthStr = String.valueOf((int)adWidth);
			String heightStr = String.valueOf((int)adHeight);
			String strSize = widthStr + "x" + heightStr;

			listParams.add(new BasicNameValuePair("sze", strSize));
			
			if(isAdInterstitial() == true) {
				// Interstitials send TYP=2. igsz=1 is added only when full screen was requested.
				listParams.add(new BasicNameValuePair("TYP","2"));
				if(isInterstitialFullScreen()== true) {
					listParams.add(new BasicNameValuePair("igsz", "1"));
				}
			}
			
			listParams.add(new BasicNameValuePair("dpr", String.valueOf(density)));
			
			String sdkSupportedFeatures = getSdkCapabilitiesInfo();
			
			// "sup" is omitted when no extra mediators are registered.
			if(!"".equalsIgnoreCase(sdkSupportedFeatures)) {
				listParams.add(new BasicNameValuePair("sup", sdkSupportedFeatures));
			}
						
			if (isVASTAd()) {
				listParams.add(new BasicNameValuePair("ctInc", "vast2"));
				listParams.add(new BasicNameValuePair("videopos", mVideoAdPosition));
			}

			String str = getRFMAdMode();
			if ((str != null) && !RFM_AD_MODE_DEFAULT.equals(str)) {
				listParams.add(new BasicNameValuePair("m", str));
			}

			str = getRFMTestAdId();
			if ((str != null) && !RFM_TEST_AD_ID_DEFAULT.equals(str)) {
				listParams.add(new BasicNameValuePair("adid", str));
			}

                 //set as per user, set location parameters
                                             if( isLocationConfigured() && getLocation() != null )
                                             {
                                            	 // Sent only when a location was set and is non-null.
                                            	 listParams.add(new BasicNameValuePair("lat", String.valueOf(getLocation().getLatitude())));
                                            	 listParams.add(new BasicNameValuePair("lng", String.valueOf(getLocation().getLongitude())));
                                             }
                                             //send location detection type
                                             if((getLocationDetectType() != null) && !RFM_LOCATION_DETECT_DEFAULT.equals(getLocationDetectType())) {
                                            	 listParams.add(new BasicNameValuePair("ldt", getLocationDetectType()));
                                             }
                                             
                                             
                                             //send targeting params 
                                         	if(getTargetingInfoHashMap() != null && !getTargetingInfoHashMap().isEmpty()) {                                      		
                                         		// Targeting entries are appended as raw parameters.
                                         		// The list allows duplicates, so a key may repeat a
                                         		// built-in name.
                                         		for(Map.Entry<String,String> entry : getTargetingInfoHashMap().entrySet()) {	
                                         				listParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                                         			    
                                         		}
                                         	}
                                         	
	
			//add more device info
			listParams.addAll(getDeviceInfoList(mContext));
			//add dft=sjs when a cached ad is requested
			if (isTypeCacheMethodSupported) { 
				// Added last, only when the caller supports the cached-ad method.
				listParams.add(new BasicNameValuePair("dft", "sjs"));
			}
		}

		// The URL string is for logging only. Values are appended unencoded, and the returned list
		// is what gets used.
		try {
            
            //build the request url for debugging and logging
            requestUrl = new StringBuffer();
            requestUrl.append(mRFMServerName);
            requestUrl.append("ad_request?");
            
            int index = 0;
            for (Iterator iterator = listParams.iterator(); iterator.hasNext();) {
                    // Separator before every pair except the first.
                    if (index > 0) {
                            requestUrl.append("&");
                    }
                    NameValuePair valuePair = (NameValuePair) iterator.next();
                    requestUrl.append(valuePair.getName());
                    requestUrl.append("=");
                    requestUrl.append(valuePair.getValue());
                    index++;
            }
            if (RFMLog.canLogInfo()) {
                HashMap <String,String> reportItemsMap = new HashMap<String,String>();
                reportItemsMap.put("url", requestUrl.toString());
                reportItemsMap.put("version", RFMConstants.getRFMSDKVersion());
                reportItemsMap.put("type" , "adRequest");
                RFMLog.formatLog("RFMAdRequest", "adRequestStatus", reportItemsMap, 3);
            }
        } catch (Exception e) {
            if (RFMLog.canLogVerbose()) 
                e.printStackTrace();
			// On failure the debug URL is emptied, but the parameter list is still returned.
			requestUrl = new StringBuffer();
        }
		return listParams;
	}
	
	/** Get the mediators which SDK has
	 * Return supported mediators
	 */
	@SuppressWarnings("rawtypes")
	protected String getSdkCapabilitiesInfo()
	{
		String supportedMediators = "";
		for (Map.Entry tempEntry : RFMBaseMediator.getMediatorhashmap().entrySet()) {
			String key = tempEntry.getKey().toString();
			// Built-in ad types are excluded, case-insensitively. Keys {rfm, a, b} give "a,b", in
			// the map's iteration order.
			if(!"rfm".equalsIgnoreCase(key) &&  !"MRAID".equalsIgnoreCase(key) && !"html".equalsIgnoreCase(key)  && !"cache".equalsIgnoreCase(key)) {
				if(!"vast2".equalsIgnoreCase(key)) {
				    supportedMediators+= key+",";
				}
			}
		}
		// Drops the trailing comma. No matching keys leaves "".
		if(supportedMediators.endsWith(",")) {
			supportedMediators = supportedMediators.substring(0, supportedMediators.length()-1);
		}
		return supportedMediators;
	}
	
	
	/**Collect device related information.
		@param mContext ,application context
		Return list
	 **/ 
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<NameValuePair> getDeviceInfoList(Context mContext) {
		List listParams = new ArrayList();
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String str = manager.getNetworkOperatorName();
		// Sent whenever the name is non-null, including an empty name.
		if (str != null) {
			listParams.add(new BasicNameValuePair("car", str));
		}

		PackageManager packageManager = mContext.getApplicationContext().getPackageManager();
		listParams.add(new BasicNameValuePair("bdl", mContext.getPackageName()));
		try {
			// If the lookup fails, only apver is skipped. bdl is already added.
			PackageInfo pInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			listParams.add(new BasicNameValuePair("apver", String.valueOf(pInfo.versionCode)));
		} catch (PackageManager.NameNotFoundException e) {
			RFMLog.e("RFMAdRequest", "error" , "Errors while gathering device info " + e.getLocalizedMessage());
			if (RFMLog.canLogVerbose()) 
				e.printStackTrace();
		}

		listParams.add(new BasicNameValuePair("mak", Build.MANUFACTURER));
		listParams.add(new BasicNameValuePair("model", Build.MODEL));
		listParams.add(new BasicNameValuePair("osver", String.valueOf(Build.VERSION.SDK_INT)));
		listParams.add(new BasicNameValuePair("osn", "Android"));
		ConnectivityManager connectionMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectionMgr.getActiveNetworkInfo();
		// Omitted with no active network. The value is the numeric network type.
		if(netInfo!=null) {
			listParams.add(new BasicNameValuePair("con",String.valueOf(netInfo.getType())));
		}
		return listParams;
	}

	/** Extract the advertising info param list 
	 * @param advertisingInfo  HashMap carrying advertising info
	 * @return  Params list
	 */
	public static List<NameValuePair> getAdvertisingInfoAsParams(HashMap<String,String> advertisingInfo) {
		// A null or empty map yields an empty list, not null. udid with tud=4 is added only when
		// AdvertisingId is present.
		if (advertisingInfo!=null && advertisingInfo.size()>0) {
			advertisingInfoParams = new ArrayList<NameValuePair> (advertisingInfo.size());
			String str = advertisingInfo.get("AdvertisingId");
			if (str != null) {
				advertisingInfoParams.add(new BasicNameValuePair("udid", str));
				advertisingInfoParams.add(new BasicNameValuePair("tud","4"));
			}
			
			// ntrk=1 only when LimitedAdTracking equals "true", ignoring case.
			if (advertisingInfo.get("LimitedAdTracking") != null && 
					advertisingInfo.get("LimitedAdTracking").equalsIgnoreCase(Boolean.TRUE.toString())) {
				advertisingInfoParams.add(new BasicNameValuePair("ntrk", "1"));
			}
		} else {
			RFMLog.e("RFMAdRequest", "error" , "Advertising Info not available from Google play sevices");
			advertisingInfoParams = new ArrayList<NameValuePair> (0);
		}
		return advertisingInfoParams;
	}
	
	/**
	 * Perform ad request.
	 *
	 * @param mResponseHandler AdResponse Handler
	 * returns nothing
	 */
	@SuppressWarnings("unused")
	public void performRequest(AdResponseHandler mResponseHandler,int volatiledLatencyTime) {
			RFMLog.v("RFMAdRequest", "adRequest" , "adResponseHandler ");
	}
}
