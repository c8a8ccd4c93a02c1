/*
 * Gathers the SDK's shared string keys, value codes, user-facing messages and numeric limits as
 * static fields, together with the SDK version string. That version is read through
 * getRFMSDKVersion here and through RFMAdView.getSDKVersion, which both return the same field, so
 * the two always agree. The video position values match the literals RFMAdView compares when it
 * decides whether a view carries video content.
 */
package com.syrodex.sdk;

/**
 * This class represents the constants used in the SDK, and gives the
 * <i>version</i> of this SDK.
 */

public class RFMConstants {

	public static final String RFM_LOCATION_AUTO = "auto";
	public static final String RFM_LOCATION_IP = "ip";
	public static final String RFM_LOCATION_GPS = "gps";
	public static final String RFM_MEDIATION_AD_CONTENT_CODE="rspData";
	public static final String RFM_MEDIATION_AD_UNIT_HEIGHT="adHeight";
	public static final String RFM_MEDIATION_AD_UNIT_WIDTH="adWidth";
	public static final String RFM_DATA_FORMAT="dataFormat";

	public static final String RFM_TARGETING_INFO_KEY_DMA="NBA_DMA";
	public static final String RFM_TARGETING_INFO_KEY_AGE="NBA_AGE";
	public static final String RFM_TARGETING_INFO_KEY_GENDER="NBA_GENDER";
	public static final String RFM_TARGETING_INFO_KEY_INCOME="NBA_INCOME";
	public static final String RFM_TARGETING_INFO_KEY_ZIP="NBA_ZIP";
	
	public static final String RFM_DEVTYPE_DEVICE_ID="DeviceId";
	
	public static final String RFM_AD_CONTENT_CLICKTHROUGH_URL="rspClickThroughURL";
	
	//Ad type
	public static final String RFM_AD_TYPE_FULL="full";
	public static final String RFM_AD_TYPE_SJS="sjs";
	
	//Content type
	public static final String RFM_AD_CONTENT_TYPE_KEY="contentType";
	public static final String RFM_AD_CONTENT_CODE_TYPE_KEY="type";
	
	public static final String RFM_AD_CONTENT_CODE_TYPE_HTML="html";
	public static final String RFM_AD_CONTENT_CODE_TYPE_JS="js";
	public static final String RFM_AD_CONTENT_CODE_TYPE_IMAGE="image";
	public static final String RFM_AD_CONTENT_CODE_TYPE_LINK="link";
	public static final String RFM_AD_CONTENT_CODE_TYPE_XML="xml";
	public static final String RFM_AD_CONTENT_CODE_TYPE_JSON="json";
	
	public static final String RFM_AD_CONTENT_CREATIVE_TYPE_KEY="rspApiType";
	
	public static final String RFM_GENDER_FEMALE="F";
	public static final String RFM_GENDER_MALE="M";
	
	//video info constants
	public static final String RFM_VIDEO_PREROLL="preroll";
	public static final String RFM_VIDEO_MIDROLL="midroll";
	public static final String RFM_VIDEO_POSTROLL="postroll";
	/**
	 * RFMAdView.hasVideoContent returns false only for "none" and "solo"; any other position,
	 * including preroll, midroll, postroll or a null position, counts as video content.
	 * RFMAdView.initialize sets the position to "none", so a new view reports no video until
	 * setVideoContent supplies a different position.
	 */
	public static final String RFM_VIDEO_NONE="none";
	public static final String RFM_VIDEO_SOLO="solo";

	public static final int HTTPREQUEST_TIMEOUT = 30000; // 30 second

	public static final int MAX_ADREQUESTS = 10;

	// Release Version number
	protected static String RFMAD_SDK_VERSION = "MBS_AND_SDK_3.2.0";

	// test Mode
	public static final String RFM_AD_MODE_TEST = "test";

	// Error display messages
	public static final String PHONE_NOT_SUPPORTED = "Device does not support Telephony";
	/**
	 * Fixed English texts for failed or unsupported device features; none of the code shown here
	 * localizes or formats them.
	 */
	public static final String SMS_NOT_SUPPORTED = "Device does not support Sms";
	public static final String CALENDAR_NOT_UPDATED = "Device could not update Calendar events";
	public static final String CALENDAR_NOT_SUPPORTED = "Device does not support Calendar events";
	public static final String STOREPICTURE_FAILURE = "Could not store image to Gallery";
	public static final String STOREPICTURE_NOT_SUPPORTED = "Storing image is not supported on this device";

	// Display Messages
	public static final String STOREPICTURE_TITLE = "Store Image";
	/**
	 * The storing of a picture has three texts: a title, a confirmation message and a denial
	 * message.
	 */
	public static final String STOREPICTURE_MESSAGE = "Image will be stored to Gallery(Camera)";
	public static final String STOREPICTURE_DENIED = "User denied storing image to Gallery";
	public static final String AD_PRELOAD_FAILED = "Could not preload Ad";
	public static final String DEVICE_OFFLINE = "Your device may be offline";
	public static final String RESIZE_AD_INVALID = "Could not Resize";
	public static final String RESIZE_AD_TOOBIG = "Could not Resize, dimensions too big";
	public static final String RESIZE_AD_TOOSMALL = "Could not Resize, dimensions too small";
	public static final String EXPANDURL_FAILURE = "Could not expand from URL";


	/**
	 * Reads the same field that RFMAdView.getSDKVersion returns, so a publisher gets one value
	 * whichever accessor it calls.
	 */
	public static String getRFMSDKVersion() {
		return RFMAD_SDK_VERSION;
	}
}
