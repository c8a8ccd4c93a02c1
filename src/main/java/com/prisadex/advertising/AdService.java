/*
 * Service base that holds the shared AdManager for as long as the service lives, with the subclass
 * giving app id, version and the test-server choice. Creation counts the service as a user and
 * destruction calls stop to release it.
 */
package com.prisadex.advertising;

import android.app.Service;
import android.content.Intent;

public abstract class AdService extends Service
{
  public AdManager mAdManager;

  public AdManager getAdManager()
  {
    return mAdManager;
  }

  public abstract String getAppId();

  public abstract String getAppVersion();

  @Override
  public void onCreate()
  {
    super.onCreate();
    ThriftAdSource.logVerbose( "Creating the AdService..." );
    this.mAdManager = AdManager.getInstance( getAppId(), getAppVersion() );
    if ( useTestServers() )
      mAdManager.useTestServers();
    // start() only raises the count; it sets no activity and builds neither cache nor source, so
    // those wait for an activity's start.
    this.mAdManager.start();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    ThriftAdSource.logVerbose( "Destroying the AdService..." );
    this.mAdManager.stop();
  }

  @Override
  public void onStart( Intent intent, int startId )
  {
    super.onStart( intent, startId );
    ThriftAdSource.logVerbose( "Starting the Ad Service..." );
  }

  public abstract boolean useTestServers();
}
