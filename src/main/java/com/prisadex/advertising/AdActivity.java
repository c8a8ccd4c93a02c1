/*
 * Activity base that binds the shared AdManager to the activity lifecycle, with the subclass
 * supplying app id, version and the test-server choice. onCreate fetches the singleton, turns on
 * test servers before start, and starts with the parent activity when embedded, else itself.
 * onPause and onResume forward the same way, and onDestroy calls stop to balance the start count.
 */
package com.prisadex.advertising;

import android.app.Activity;
import android.os.Bundle;

public abstract class AdActivity extends Activity
{
  public AdManager mAdManager;

  public AdManager getAdManager()
  {
    return mAdManager;
  }

  public abstract String getAppId();

  public abstract String getAppVersion();

  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    this.mAdManager = AdManager.getInstance( getAppId(), getAppVersion() );
    if ( useTestServers() )
      mAdManager.useTestServers();
    if ( getParent() != null )
    {
      this.mAdManager.start( getParent() );
    }
    else
    {
      this.mAdManager.start( this );
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.mAdManager.stop();
  }

  @Override
  public void onPause()
  {
    super.onPause();
    this.mAdManager.pause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    this.mAdManager.resume( getParent() != null ? getParent() : this );
  }

  public abstract boolean useTestServers();
}
