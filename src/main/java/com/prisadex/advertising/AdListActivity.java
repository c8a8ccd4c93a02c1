/*
 * ListActivity base that ties the shared AdManager to the list screen's lifecycle, with the
 * subclass giving app id, version and the test-server choice. onCreate gets the singleton, enables
 * test servers before start, then starts with the parent activity if embedded, else itself. Pause
 * and resume forward likewise, and onDestroy's stop balances the start count.
 */
package com.prisadex.advertising;

import android.app.ListActivity;
import android.os.Bundle;

public abstract class AdListActivity extends ListActivity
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
