package com.brightcove.ima;

/**
 * Used to keep the event type identifiers in one place.
 */
public final class GoogleIMAEventType {

  /* The following strings are the ad event names. */
  /**
   * Ad JSON called didCompleteAd received.
   */
  public static final String DID_COMPLETE_AD = "didCompleteAd";

  /**
   * Ad JSON called didFailToPlayAd received.
   */
  public static final String DID_FAIL_TO_PLAY_AD = "didFailToPlayAd";

  /**
   * Ad JSON called didPauseAd received.
   */
  public static final String DID_PAUSE_AD = "didPauseAd";

  /**
   * Ad JSON called didResumeAd received.
   */
  public static final String DID_RESUME_AD = "didResumeAd";

  /**
   * Ad JSON called didStartAd received.
   */
  public static final String DID_START_AD = "didStartAd";

  /* The following strings are the lifecycle event names. */

  /**
   * Used to indicate that the ads requests command has received.
   */
  public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";

  /**
   * Used to indicate that the Ads Manager was loaded successfully.
   */
  public static final String ADS_MANAGER_LOADED = "adsManagerLoaded";
}
