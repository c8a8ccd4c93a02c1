/*
 * Callbacks for ad events; AdManager calls onFinishedLoadingView once a view has displayed an ad.
 */
package com.prisadex.advertising;

public abstract interface AdListener
{
  public abstract void onDownloadFailed( int errorCode );

  public abstract void onFinishedLoadingView( AdView adView );

  public abstract void onInterstitialDismissed();

  public abstract void onNoAdsAvailable();
}
