/*
 * TabActivity base that ties the shared AdManager to the tab host's lifecycle, with the subclass
 * giving app id, version and the test-server choice; onDestroy's stop balances the start.
 */
package com.prisadex.advertising;

import android.app.TabActivity;
import android.os.Bundle;

public abstract class AdTabActivity extends TabActivity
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

    this.mAdManager = AdManager.getInstance( getAppId(), getAppVersion());

    if ( useTestServers() )
      this.mAdManager.useTestServers();

    // Unlike the other bases it never checks getParent(), so the tab host itself becomes the
    // current activity.
    this.mAdManager.start( this );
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
    // Resumes with itself, as it starts: views look through it (an ActivityGroup) for the tab shown.
    this.mAdManager.resume( this );
  }

  public abstract boolean useTestServers();
}
