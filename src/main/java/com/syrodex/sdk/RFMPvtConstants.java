package com.syrodex.sdk;

/**
 * @exclude Private constant values used by the SDK
 */
public class RFMPvtConstants {

	/* Feature key for telephony */
	public static final String FEATURE_TEL = "tel";

	/* Feature key for storing pictures */
	public static final String FEATURE_STOREPICTURE = "storepicture";

	/* Feature key for calendar events */
	public static final String FEATURE_CALENDAR = "calendar";

	/* Feature key for sms */
	public static final String FEATURE_SMS = "sms";

	/* Feature key for inline video */
	public static final String FEATURE_INLINEVIDEO = "inlinevideo";

	/* Directory name to store pictures */
	public static final String PICTURES_DIR = "Pictures";

	/* Scheme for Sms */
	public static final String SCHEME_SMS = "sms";

	/* Resource image required for back button on the Browser */
	public static final String BROWSER_BACK_IMAGE = "bitmaps/back";

	/* Resource image required for forward button on the Browser */
	public static final String BROWSER_FORWARD_IMAGE = "bitmaps/forward";

	/* Resource image required for reload button on the Browser */
	public static final String BROWSER_RELOAD_IMAGE = "bitmaps/reload";
	
	/* Resource image required for close button on the Browser */
	public static final String BROWSER_CLOSE_IMAGE = "bitmaps/browser_close";

	/* Resource image required for close button on the AdView */
	public static final String CLOSE_BUTTON_IMAGE = "bitmaps/close_indicator";

	/* Resource image required for play button of inline video */
	public static final String MEDIA_PLAY_IMAGE = "bitmaps/ic_media_play";

	/* Resource image required for pause button of inline video */
	public static final String MEDIA_PAUSE_IMAGE = "bitmaps/ic_media_pause";

	/* Resource image required for expand button of inline video */
	public static final String MEDIA_FULLSCREEN_STRETCH_IMAGE = "bitmaps/ic_media_fullscreen_stretch";

	/* Resource image required for collapse button of inline video */
	public static final String MEDIA_FULLSCREEN_SHRINK_IMAGE = "bitmaps/ic_media_fullscreen_shrink";

	/* Resource image required for play button on the Video Clip */
	public static final String MEDIA_PLAY_OVERLAY_IMAGE = "bitmaps/ic_media_play_overlay";
}
