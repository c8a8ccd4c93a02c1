package com.prisadex.advertising;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.prisadex.analytics.MMAnalyticsManager;
import com.prisadex.analytics.MMEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Process-wide singleton shared by activities and the service. refCount counts active users; the
 * first start and the last stop bring analytics, the cache and banners up and down.
 */
public final class AdManager
{
  private static AdManager instance = null;
  public static final int SERVER_ERROR = 1;
  protected Handler msgHandler;
  AdListener adListener;
  private String applicationId;
  private String applicationVersion;
  private int refCount;
  private boolean testServersEnabled;
  private MMAnalyticsManager analyticsManager;
  private AdDataStore dataStore;
  private AdSource dataSource;
  private AdDownloadHandler dataSourceListener;
  private List banners;
  private Activity currentActivity;
  protected boolean mInterstitialLaunched;

  private AdManager( String paramString1, String paramString2 )
  {
    this.testServersEnabled = false;
    this.refCount = 0;
    this.mInterstitialLaunched = false;
    this.msgHandler = new AdManagerHandler( this );
    this.applicationId = paramString1;
    this.applicationVersion = paramString2;
    this.banners = new ArrayList();
  }

  /**
   * SDK-internal accessor: it returns null, with an error log, until a public getInstance call has
   * created the manager.
   */
  protected static AdManager getInstance()
  {
    if ( instance == null )
      ThriftAdSource.logError( "Cannot create an AdManager from within the SDK!" );
    return instance;
  }

  /**
   * The first caller's id and version win; later arguments are ignored.
   */
  public static AdManager getInstance( String paramString1, String paramString2 )
  {
    if ( instance == null )
      instance = new AdManager( paramString1, paramString2 );
    return instance;
  }

  /**
   * Picks one creative at random, weighted by adWeight, from those that fit the view. Returns null
   * for empty input or when none fit.
   */
  protected final AdCreative computeRotation( AdView paramAdView, Vector paramVector )
  {
    if ( paramVector.size() <= 0 )
      return null;

    ThriftAdSource.logVerbose( "Ads available before requirements..."
      + paramVector.size() );

    Vector localVector = new Vector();
    int j = paramVector.size();
    for ( int k = 0; k < j; k++ )
      if ( meetsViewRequirements( paramAdView, (AdCreative)paramVector
        .get( k )))
        localVector.add( paramVector.get( k ));
    if ( localVector.size() <= 0 )
      return null;
    if ( localVector.size() == 1 )
      return ((AdCreative)localVector.get( 0 ));

    float[] arrayOfFloat = new float[localVector.size()];
    int m = localVector.size();

    ThriftAdSource.logVerbose( "Ads available after requirements..."
      + localVector.size() );

    float f1 = 0.0F;

    int n = 0;
    float f2 = 0.0F;
    for ( int i = 0; i < m; i++ )
    {
      AdCreative localAdCreative = (AdCreative)localVector.get( i );
      // A weight of 0 counts as 1, so unweighted ads compete equally.
      if ( localAdCreative.adWeight == 0.0F )
        arrayOfFloat[n] = 1.0F;
      else
        arrayOfFloat[n] = localAdCreative.adWeight;
      f2 += arrayOfFloat[n];
      n++;
    }

    Random localRandom = new Random();
    // Scales the weights to fill 0..100. For example, weights 1 and 3 total 4, giving a factor of
    // 25; a roll of 30 passes 25 and stops below 100, picking the second ad.
    float f3 = 100.0F / f2;
    float f4 = localRandom.nextFloat() * 100.0F;
    for ( int i = 0; i < arrayOfFloat.length; i++ )
    {
      f1 += arrayOfFloat[i] * f3;
      if ( f4 < f1 )
        return ((AdCreative)localVector.get( i ));
    }
    // Fallback for when float rounding leaves the final running total at or below the roll.
    return ((AdCreative)localVector.get( 0 ));
  }

  public final void displayInterstitialAd()
  {
    this.dataStore.getAllAds();
  }

  public final void displayInterstitialAd( InterstitialAdView paramInterstitialAdView )
  {
    Vector localVector = this.dataStore.getAllAds();
    paramInterstitialAdView.requestedAd = true;

    ThriftAdSource
      .logVerbose( "Number of interstitial ads available before computation..."
        + localVector.size() );

    AdCreative localAdCreative = computeRotation( paramInterstitialAdView,
      localVector );

    ThriftAdSource.logVerbose( "Request to display an interstitial ad..." );
    // Once set, this flag blocks further rotated interstitials; nothing in this class clears it.
    if ( ( !this.mInterstitialLaunched ) && ( localAdCreative != null ))
    {
      ThriftAdSource.logVerbose( "Displaying interstitial ad: "
        + localAdCreative.adID );

      this.mInterstitialLaunched = true;
      paramInterstitialAdView.loadCachedAd( localAdCreative );
      paramInterstitialAdView.renderLayout();
      paramInterstitialAdView.loadAd();
    }
  }

  /**
   * Renders the chosen ad without calling loadAd and without checking or setting the launched
   * flag.
   */
  public final void displayInterstitialAd( InterstitialAdView paramInterstitialAdView,
    String paramString1, String paramString2 )
  {
    Vector localVector = this.dataStore.getAllAds();
    AdCreative localAdCreative = computeRotation( paramInterstitialAdView,
      localVector );
    if ( localAdCreative != null )
    {
      paramInterstitialAdView.loadCachedAd( localAdCreative );
      paramInterstitialAdView.renderLayout();
    }
  }

  /**
   * Shows one ad by id and returns false if it is missing or does not fit. It ignores the launched
   * flag but still sets it.
   */
  public final boolean displayInterstitialAd( InterstitialAdView paramInterstitialAdView, String paramString )
  {
    boolean bool = true;
    AdCreative localAdCreative = this.dataStore.findAd( paramString );
    if ( ( localAdCreative != null )
      && ( meetsViewRequirements( paramInterstitialAdView, localAdCreative )))
    {
      this.mInterstitialLaunched = true;
      paramInterstitialAdView.loadCachedAd( localAdCreative );
      paramInterstitialAdView.renderLayout();
      paramInterstitialAdView.loadAd();
    }
    else
    {
      bool = false;
    }

    return bool;
  }

  protected final AdListener getAdListener()
  {
    return this.adListener;
  }

  protected final String getApplicationId()
  {
    return this.applicationId;
  }

  protected final String getApplicationVersion()
  {
    return this.applicationVersion;
  }

  protected final Activity getCurrentActivity()
  {
    return this.currentActivity;
  }

  protected final AdSource getDataSource()
  {
    return this.dataSource;
  }

  protected final AdDataStore getDataStore()
  {
    return this.dataStore;
  }

  /**
   * Builds a view for web content: type 1 is a 320x50 banner, type 5 is a 320x480 interstitial,
   * and any other type returns null. With these fixed sizes, only creatives of exactly that size
   * pass.
   */
  protected final AdView loadPrisadexTag( WebView paramWebView,
    String paramString1, int paramInt, String paramString2,
    String paramString3, String paramString4, String paramString5 )
  {
    AdView localObject = null;

    boolean adLoaded = false;

    if (paramInt == 1) { // Banner ad type
      ThriftAdSource.logVerbose( "Loading id into registered webview: "
        + paramString4 );

      BannerAdView localBannerAdView = new BannerAdView(this.currentActivity);
      localObject = localBannerAdView;

      localBannerAdView.slotName = paramString1;
      localBannerAdView.slotKeywords = paramString2;
      localBannerAdView.blockedKeywords = paramString3;
      localBannerAdView.width = 320;
      localBannerAdView.height = 50;

      localBannerAdView.loadWhenReady(true);

      AdCreative ac;
      ac  = dataStore.findAd(paramString4);

      if (ac != null)
      {
        adLoaded = meetsViewRequirements( localObject, ac);
      }

      if (adLoaded)
      {
        ThriftAdSource.logVerbose( "Loading prisadex ad into webview..." );

        // prepare registers the banner for later ready notifications and loads the ad by id.
        prepare( localBannerAdView, paramString4 );
        paramWebView.addView( localObject );
      }
      else
      {
        // A missing or unfit ad falls back to paramString5; the view is still added either way.
        ThriftAdSource.logVerbose( "Loading alternate html into webview..." );
        localBannerAdView.renderLayout();
        localBannerAdView.loadAlternative( paramString5 );
        paramWebView.addView( localObject );
      }
    }

    else if (paramInt == 5) { // Interstitial ad type
      ThriftAdSource.logVerbose( "Loading id into registered webview: "
        + paramString4 );

      InterstitialAdView localInterstitialAdView = new InterstitialAdView( this.currentActivity );
      localObject = localInterstitialAdView;

      localInterstitialAdView.slotName = paramString1;
      localInterstitialAdView.slotKeywords = paramString2;
      localInterstitialAdView.blockedKeywords = paramString3;

      localInterstitialAdView.width = 320;
      localInterstitialAdView.height = 480;


      AdCreative ac;
      ac = dataStore.findAd( paramString4 );

      if (ac != null) {
        adLoaded = meetsViewRequirements(localObject, ac);
      }

      if (adLoaded) {
        localInterstitialAdView.loadCachedAd( ac );
        localInterstitialAdView.renderLayout();
        localInterstitialAdView.loadAd();
        paramWebView.addView( localObject );
      }
      else {
        localInterstitialAdView.renderLayout();
        localInterstitialAdView.loadAlternative( paramString5 );
        paramWebView.addView( localObject );
      }

    }

    return localObject;
  }

  /**
   * Checks, in order: exact size, network type at least minNetwork, keywords, then slot-name
   * targeting. Any failure returns false.
   */
  protected final boolean meetsViewRequirements( AdView paramAdView,
    AdCreative paramAdCreative )
  {
    boolean bool = false;

    if ((paramAdView.width != paramAdCreative.width) || (paramAdView.height != paramAdCreative.height))
    {
      return bool;
    }

    if ( AdDownloadHandler.getNetworkType( this.currentActivity ) < paramAdCreative.minNetwork)
    {
      return bool;
    }


    // Keyword rules apply when the creative has a block list or target keywords; if both are
    // empty, no keyword is checked.
    if ( ( !paramAdCreative.blockList.isEmpty() )
      || ( !paramAdCreative.slotTargetKeywords
      .isEmpty() ))
    {
      String str1 = paramAdView.slotKeywords;
      String str2 = paramAdView.blockedKeywords;

      // rechazar si algún keyword del slot está en la lista de bloqueo del anuncio
      if ((paramAdCreative.blockList.size() > 0) && (str1 != null) && (!(str1.equals(""))))
      {
        // Keywords are comma-separated and matched exactly with no trimming, so "a, b" yields "
        // b".
        String[] arrayOfString = str1.split(",");
        for (int k = 0; k < arrayOfString.length; k++)
          if (paramAdCreative.blockList.contains(arrayOfString[k]))
            return bool;
      }

      // rechazar si algún keyword bloqueado por la vista es keyword objetivo del anuncio
      if ((paramAdCreative.slotTargetKeywords.size() > 0) && (str2 != null) && (!(str2.equals(""))))
      {
        String[] arrayOfString = str2.split(",");
        for (int k = 0; k < arrayOfString.length; k++)
          if (paramAdCreative.slotTargetKeywords.contains(arrayOfString[k]))
            return bool;
      }

      // al menos un keyword del slot debe ser keyword objetivo del anuncio
      if ((paramAdCreative.slotTargetKeywords.size() > 0) && (str1 != null))
      {
        // Null slot keywords skip this check, but an empty string splits to one "" and fails
        // unless "" is a target keyword.
        boolean matched = false;
        String[] arrayOfString = str1.split(",");
        for (int k = 0; k < arrayOfString.length; k++)
        {
          if (paramAdCreative.slotTargetKeywords.contains(arrayOfString[k]))
          {
            matched = true;
            break;
          }
        }
        if (!matched)
          return bool;
      }

    }

    // Empty slotTargetNames accepts any slot; otherwise the view's slotName must be listed.
    if (paramAdCreative.slotTargetNames
      .isEmpty())
    {
      bool = true;
    }
    else if (paramAdCreative.slotTargetNames
      .contains( paramAdView.slotName ))
    {
      bool = true;
    }

    return bool;
  }

  /**
   * Loads the ad into every registered banner it fits, so several banners can receive the same ad.
   */
  protected final void notifyAdReady( AdCreative paramAdCreative )
  {
    int i = this.banners.size();

    ThriftAdSource.logVerbose( "Notifying views that ad is ready: "
      + paramAdCreative.adID );

    for ( int j = 0; j < i; j++ )
      if ( meetsViewRequirements( (AdView)this.banners.get( j ),
        paramAdCreative ))
      {
        // The cast holds because only prepare adds to banners, and it adds only BannerAdView.
        ThriftAdSource.logVerbose( "View meetings requirements... view: "
          + ((BannerAdView)this.banners.get( j )).slotName + " ad: "
          + paramAdCreative.adID );

        ((BannerAdView)this.banners.get( j )).loadCachedAd( paramAdCreative );
      }
  }

  /**
   * Reruns rotation for each registered banner over the cached ads of its size.
   */
  protected final void notifyAdsReady()
  {
    int i = this.banners.size();
    for ( int j = 0; j < i; j++ )
    {
      AdView localAdView = (AdView)this.banners.get( j );
      Vector localVector = this.dataStore.getAdsRange( localAdView.width,
        localAdView.height );
      AdCreative localAdCreative = computeRotation( localAdView,
        localVector );
      if ( localAdCreative != null )
      {
        ThriftAdSource.logVerbose( "Ad ready to display..." + localAdCreative.adID );

        localAdView.loadCachedAd( localAdCreative );
      }
    }
  }

  protected final void notifyViewDisplayedAd( AdView paramAdView )
  {
    if ( this.adListener != null )
      this.adListener.onFinishedLoadingView( paramAdView );
  }

  public final void pause()
  {
    this.analyticsManager.pause();
  }

  protected final void pauseDownloads()
  {
    this.dataSource.pause();
  }

  /**
   * The contains check registers each banner once so notifications reach it once; then a rotated
   * ad is shown if one is cached.
   */
  public final void prepare( BannerAdView paramBannerAdView )
  {
    ThriftAdSource.logDebug( "Preparing banner view with slot name: "
      + paramBannerAdView.slotName );

    if ( !this.banners.contains( paramBannerAdView ))
    {
      ThriftAdSource.logVerbose( "Adding Banner View..." );

      this.banners.add( paramBannerAdView );
    }
    Vector localVector = this.dataStore.getAdsRange(paramBannerAdView.width, paramBannerAdView.height);
    ThriftAdSource.logDebug( "Number of ads available for "
      + paramBannerAdView.slotName + ": " + localVector.size() );

    AdCreative localAdCreative = computeRotation(paramBannerAdView, localVector);
    paramBannerAdView.loadWhenReady(true);
    if ( localAdCreative != null)
    {
      ThriftAdSource.logVerbose( "Ad ready to display..." + localAdCreative.adID );

      paramBannerAdView.loadCachedAd( localAdCreative );
    }

  }

  public final void prepare( BannerAdView paramBannerAdView, String paramString1,
    String paramString2 )
  {
    ThriftAdSource.logDebug( "Preparing banner view with slot name: "
      + paramBannerAdView.slotName );

    if ( !this.banners.contains( paramBannerAdView ))
    {
      ThriftAdSource.logVerbose( "Adding banner view..." );

      this.banners.add( paramBannerAdView );
    }

    Vector localVector = this.dataStore.getAdsRange(paramBannerAdView.width, paramBannerAdView.height);
    AdCreative localAdCreative = computeRotation(paramBannerAdView, localVector);
    if ( localAdCreative != null )
    {
      ThriftAdSource.logVerbose( "Ad ready to display..." + localAdCreative.adID );

      paramBannerAdView.loadCachedAd( localAdCreative );
    }

  }

  /**
   * Macros are set before preparing so they are in place when an ad is loaded.
   */
  public final void prepare( BannerAdView paramBannerAdView, String paramString1,
    String paramString2, HashMap paramHashMap )
  {
    paramBannerAdView.setCustomMacros( paramHashMap );
    prepare( paramBannerAdView, paramString1, paramString2 );
  }

  /**
   * The banner is registered even when the ad is missing or unfit, so later notifications can
   * still fill it.
   */
  public final boolean prepare( BannerAdView paramBannerAdView, String paramString )
  {
    ThriftAdSource.logDebug( "Preparing banner view with slot name: "
      + paramBannerAdView.slotName );

    boolean bool = true;
    if ( !this.banners.contains( paramBannerAdView ))
    {
      ThriftAdSource.logVerbose( "Adding Banner View..." );

      this.banners.add( paramBannerAdView );
    }
    AdCreative localAdCreative = this.dataStore.findAd( paramString );
    if ( ( localAdCreative != null )
      && ( meetsViewRequirements( paramBannerAdView, localAdCreative )))
    {
      paramBannerAdView.loadCachedAd( localAdCreative );
    }
    else
    {
      bool = false;
    }

    return bool;
  }

  public final void registerWebView( WebView paramWebView,
    String paramString1, int paramInt, String paramString2,
    String paramString3 )
  {
    ThriftAdSource.logDebug( "Registering webview with slot name: "
      + paramString1 );
  }

  /**
   * Each resume updates the activity used for new views and network checks.
   */
  public final void resume( Activity paramActivity )
  {
    if ( this.currentActivity != paramActivity )
    {
      ThriftAdSource.logVerbose( "Updating the activity reference..." );

      this.currentActivity = paramActivity;
    }
    this.analyticsManager.resume();
  }

  protected final void resumeDownloads()
  {
    this.dataSource.resume();
  }

  public final void setAdListener( AdListener paramAdListener )
  {
    this.adListener = paramAdListener;
  }

  protected final void setAppId( String paramString )
  {
    this.applicationId = paramString;
  }

  protected final void setAppVersion( String paramString )
  {
    this.applicationVersion = paramString;
  }

  protected final void setDataSourceListener( AdDownloadHandler paramAdDownloadHandler )
  {
    ThriftAdSource.logDebug( "Setting data source listener: "
      + paramAdDownloadHandler );

    this.dataSource.addListener( paramAdDownloadHandler );
  }

  /**
   * Counts a user without starting analytics, the cache or downloads; AdService uses it because it
   * has no Activity.
   */
  protected final void start()
  {
    this.refCount += 1;
    ThriftAdSource.logVerbose( "Updating manager ref count...."
      + this.refCount );
  }

  /**
   * Every call rebuilds the cache, handler and source for this activity. Only the first user, at
   * refCount 0, starts analytics, clears the cache and starts downloads.
   */
  public final void start( Activity paramActivity )
  {
    this.currentActivity = paramActivity;
    this.analyticsManager = MMAnalyticsManager
      .sharedInstance( this.currentActivity );

    if ( this.refCount == 0 )
    {
      ThriftAdSource.logDebug( "Starting the Medialytics AdManager..." );
      // Test servers must be chosen before the first start to reach analytics.
      if ( this.testServersEnabled )
        this.analyticsManager.useTestServers();

      this.analyticsManager.start( this.applicationId,
        this.applicationVersion, false );
    }

    this.dataStore = new AdCacheDatabase( paramActivity );
    this.dataSourceListener = new AdDownloadHandler( this.dataStore );
    this.dataSource = new ThriftAdSource( paramActivity );

    if ( this.refCount == 0 )
    {
      this.dataStore.clear();
    }

    if ( this.testServersEnabled )
    {
      this.dataSource.setUrl( "http://beta.medialytics.com/ad" );
    }
    this.dataSource.addListener( this.dataSourceListener );
    if ( this.refCount == 0)
      this.dataSource.start();
    // Incremented last so every refCount check above sees the count from before this start.
    this.refCount += 1;

    ThriftAdSource.logVerbose( "Activity ref count after start: "
      + this.refCount );
  }

  /**
   * The count never drops below zero. At zero, registered banners are cleaned up and forgotten,
   * and analytics stops.
   */
  public final void stop()
  {
    if ( this.refCount > 0 )
      this.refCount -= 1;
    if ( this.refCount == 0 )
    {
      ThriftAdSource.logVerbose( "Banners: " + this.banners.size() );
      Iterator localIterator = this.banners.iterator();

      while ( localIterator.hasNext())
      {
        BannerAdView localBannerAdView = (BannerAdView)localIterator.next();

        ThriftAdSource.logVerbose( "Cleaning up Banner: "
          + localBannerAdView.slotName );

        localBannerAdView.cleanUpData();
        localBannerAdView.destroyView();
      }
      this.banners.clear();
    }
    ThriftAdSource.logVerbose( "Activity ref count after stop: "
      + this.refCount );

    if ( this.refCount == 0 )
    {
      ThriftAdSource.logDebug( "Stopping the Medialytics AdManager..." );
      this.analyticsManager.stop();
    }
  }

  protected final void trackAdEvent( MMEvent paramMMEvent )
  {
    this.analyticsManager.trackAdEvent( paramMMEvent );
  }

  public final void trackEvent( MMEvent paramMMEvent )
  {
    this.analyticsManager.trackEvent( paramMMEvent );
  }

  public final void useTestServers()
  {
    this.testServersEnabled = true;
  }
}
