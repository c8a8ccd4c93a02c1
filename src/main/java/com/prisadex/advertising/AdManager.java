/*
 * Process-wide singleton that runs ad display for activities and a service. Hosts call start and
 * stop to share one ad cache, download source and analytics session, counted by refCount, and call
 * pause and resume to keep the current activity up to date. Banner views registered through
 * prepare are kept in banners and receive creatives picked by computeRotation after
 * meetsViewRequirements filters them by size, network, keywords and slot name. Interstitials and
 * web-view tags pass the same filter before a cached creative is loaded, or else alternate HTML is
 * shown.
 */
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

public final class AdManager
{
  /**
   * Created by the first getInstance(String, String) call; that call's id and version stick, and
   * later arguments are ignored.
   */
  private static AdManager instance = null;
  public static final int SERVER_ERROR = 1;
  /**
   * An Android Handler binds to the Looper of the thread that builds it, here the first caller of
   * getInstance(String, String).
   */
  protected Handler msgHandler;
  AdListener adListener;
  private String applicationId;
  private String applicationVersion;
  /**
   * Hosts started and not yet stopped; moves to and from 0 decide when the shared cache, source
   * and analytics are set up or torn down.
   */
  private int refCount;
  /**
   * Set only by useTestServers and read in start(Activity), so it must be on before a start to
   * affect analytics and the source URL.
   */
  private boolean testServersEnabled;
  private MMAnalyticsManager analyticsManager;
  private AdDataStore dataStore;
  private AdSource dataSource;
  private AdDownloadHandler dataSourceListener;
  /**
   * BannerAdView instances registered by prepare, without duplicates; the notify methods push ads
   * to them and stop() destroys them when the count reaches 0.
   */
  private List banners;
  /**
   * Used for new views, network checks and analytics; replaced by each start(Activity) and by
   * resume when a different activity is passed.
   */
  private Activity currentActivity;
  /**
   * Set when an interstitial is displayed; displayInterstitialAd(InterstitialAdView) shows nothing
   * while it is true.
   */
  protected boolean mInterstitialLaunched;

  private AdManager( String applicationId, String applicationVersion )
  {
    this.testServersEnabled = false;
    this.refCount = 0;
    this.mInterstitialLaunched = false;
    this.msgHandler = new AdManagerHandler( this );
    this.applicationId = applicationId;
    this.applicationVersion = applicationVersion;
    this.banners = new ArrayList();
  }

  /**
   * Returns null, after logging, if no host has yet created the instance through
   * getInstance(String, String).
   */
  protected static AdManager getInstance()
  {
    if ( instance == null )
      ThriftAdSource.logError( "Cannot create an AdManager from within the SDK!" );
    return instance;
  }

  public static AdManager getInstance( String applicationId, String applicationVersion )
  {
    if ( instance == null )
      instance = new AdManager( applicationId, applicationVersion );
    return instance;
  }

  /**
   * Weighted random pick among the ads that fit adView; returns null if none fit, and the single
   * fit without drawing.
   */
  protected final AdCreative computeRotation( AdView adView, Vector ads )
  {
    if ( ads.size() <= 0 )
      return null;

    ThriftAdSource.logVerbose( "Ads available before requirements..."
      + ads.size() );

    Vector fittingAds = new Vector();
    int j = ads.size();
    for ( int k = 0; k < j; k++ )
      if ( meetsViewRequirements( adView, (AdCreative)ads
        .get( k )))
        fittingAds.add( ads.get( k ));
    if ( fittingAds.size() <= 0 )
      return null;
    if ( fittingAds.size() == 1 )
      return ((AdCreative)fittingAds.get( 0 ));

    float[] weights = new float[fittingAds.size()];
    int m = fittingAds.size();

    ThriftAdSource.logVerbose( "Ads available after requirements..."
      + fittingAds.size() );

    float runningTotal = 0.0F;

    int n = 0;
    float totalWeight = 0.0F;
    for ( int i = 0; i < m; i++ )
    {
      AdCreative adCreative = (AdCreative)fittingAds.get( i );
      // A weight of 0 counts as 1, so unweighted creatives still get a share.
      if ( adCreative.adWeight == 0.0F )
        weights[n] = 1.0F;
      else
        weights[n] = adCreative.adWeight;
      totalWeight += weights[n];
      n++;
    }

    Random random = new Random();
    // Weights are scaled to sum to 100 and roll is uniform in [0, 100): with weights 1 and 3,
    // scale is 25, the running totals are 25 and 100, so a roll of 40 picks the second ad, which
    // has 75% odds.
    float scale = 100.0F / totalWeight;
    float roll = random.nextFloat() * 100.0F;
    for ( int i = 0; i < weights.length; i++ )
    {
      runningTotal += weights[i] * scale;
      if ( roll < runningTotal )
        return ((AdCreative)fittingAds.get( i ));
    }
    // Reached only if float rounding leaves the last running total at or below roll; the first
    // fitting ad is returned then.
    return ((AdCreative)fittingAds.get( 0 ));
  }

  public final void displayInterstitialAd()
  {
    this.dataStore.getAllAds();
  }

  public final void displayInterstitialAd( InterstitialAdView interstitialAdView )
  {
    Vector ads = this.dataStore.getAllAds();
    // Marked before rotation, so the view records a request even when no ad is shown.
    interstitialAdView.requestedAd = true;

    ThriftAdSource
      .logVerbose( "Number of interstitial ads available before computation..."
        + ads.size() );

    AdCreative adCreative = computeRotation( interstitialAdView,
      ads );

    ThriftAdSource.logVerbose( "Request to display an interstitial ad..." );
    // Only a non-null pick shows, and only while the flag is clear; a null pick leaves the flag as
    // it was.
    if ( ( !this.mInterstitialLaunched ) && ( adCreative != null ))
    {
      ThriftAdSource.logVerbose( "Displaying interstitial ad: "
        + adCreative.adID );

      this.mInterstitialLaunched = true;
      // Cached creative loaded, then layout built, then ad loaded; every interstitial display path
      // here uses this order.
      interstitialAdView.loadCachedAd( adCreative );
      interstitialAdView.renderLayout();
      interstitialAdView.loadAd();
    }
  }

  /**
   * Loads and renders a rotated ad but neither calls loadAd nor sets mInterstitialLaunched.
   */
  public final void displayInterstitialAd( InterstitialAdView interstitialAdView,
    String paramString1, String paramString2 )
  {
    Vector ads = this.dataStore.getAllAds();
    AdCreative adCreative = computeRotation( interstitialAdView,
      ads );
    if ( adCreative != null )
    {
      interstitialAdView.loadCachedAd( adCreative );
      interstitialAdView.renderLayout();
    }
  }

  /**
   * Shows one cached ad by id, ignoring mInterstitialLaunched but setting it; returns false if the
   * id is not cached or the ad fails meetsViewRequirements.
   */
  public final boolean displayInterstitialAd( InterstitialAdView interstitialAdView, String adId )
  {
    boolean displayed = true;
    AdCreative adCreative = this.dataStore.findAd( adId );
    if ( ( adCreative != null )
      && ( meetsViewRequirements( interstitialAdView, adCreative )))
    {
      this.mInterstitialLaunched = true;
      interstitialAdView.loadCachedAd( adCreative );
      interstitialAdView.renderLayout();
      interstitialAdView.loadAd();
    }
    else
    {
      displayed = false;
    }

    return displayed;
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
   * Builds a fixed-size view for a tag in a web view: type 1 gives a 320x50 banner, type 5 a
   * 320x480 interstitial, and any other type adds nothing and returns null. Needs currentActivity
   * from start or resume.
   */
  protected final AdView loadPrisadexTag( WebView webView,
    String slotName, int adType, String slotKeywords,
    String blockedKeywords, String adId, String alternateHtml )
  {
    AdView adView = null;

    boolean adLoaded = false;

    if (adType == 1) { // Banner ad type
      ThriftAdSource.logVerbose( "Loading id into registered webview: "
        + adId );

      BannerAdView bannerAdView = new BannerAdView(this.currentActivity);
      adView = bannerAdView;

      bannerAdView.slotName = slotName;
      bannerAdView.slotKeywords = slotKeywords;
      bannerAdView.blockedKeywords = blockedKeywords;
      bannerAdView.width = 320;
      bannerAdView.height = 50;

      // Set here because prepare(BannerAdView, String), used below, does not set it.
      bannerAdView.loadWhenReady(true);

      AdCreative adCreative;
      adCreative  = dataStore.findAd(adId);

      if (adCreative != null)
      {
        adLoaded = meetsViewRequirements( adView, adCreative);
      }

      if (adLoaded)
      {
        ThriftAdSource.logVerbose( "Loading prisadex ad into webview..." );

        // Registers the view in banners, so later notify calls and stop() reach it, and loads the
        // creative found by id.
        prepare( bannerAdView, adId );
        webView.addView( adView );
      }
      else
      {
        // A missing or unfit ad falls back to alternateHtml; the view is still added either way.
        ThriftAdSource.logVerbose( "Loading alternate html into webview..." );
        bannerAdView.renderLayout();
        bannerAdView.loadAlternative( alternateHtml );
        webView.addView( adView );
      }
    }

    else if (adType == 5) { // Interstitial ad type
      ThriftAdSource.logVerbose( "Loading id into registered webview: "
        + adId );

      InterstitialAdView interstitialAdView = new InterstitialAdView( this.currentActivity );
      adView = interstitialAdView;

      interstitialAdView.slotName = slotName;
      interstitialAdView.slotKeywords = slotKeywords;
      interstitialAdView.blockedKeywords = blockedKeywords;

      interstitialAdView.width = 320;
      interstitialAdView.height = 480;


      AdCreative adCreative;
      adCreative = dataStore.findAd( adId );

      if (adCreative != null) {
        adLoaded = meetsViewRequirements(adView, adCreative);
      }

      // Unlike the banner path, the interstitial is neither added to banners nor marks
      // mInterstitialLaunched.
      if (adLoaded) {
        interstitialAdView.loadCachedAd( adCreative );
        interstitialAdView.renderLayout();
        interstitialAdView.loadAd();
        webView.addView( adView );
      }
      else {
        interstitialAdView.renderLayout();
        interstitialAdView.loadAlternative( alternateHtml );
        webView.addView( adView );
      }

    }

    return adView;
  }

  /**
   * Every check must pass: exact width and height, a network type of at least minNetwork, the
   * keyword rules, and slot-name membership when slotTargetNames is non-empty; the first failed
   * check returns false at once.
   */
  protected final boolean meetsViewRequirements( AdView adView,
    AdCreative adCreative )
  {
    boolean meets = false;

    if ((adView.width != adCreative.width) || (adView.height != adCreative.height))
    {
      return meets;
    }

    // Reads currentActivity, so start(Activity) or resume must have run first.
    if ( AdDownloadHandler.getNetworkType( this.currentActivity ) < adCreative.minNetwork)
    {
      return meets;
    }


    // Keyword rules apply when the creative has a block list or target keywords; if both are
    // empty, no keyword is checked.
    if ( ( !adCreative.blockList.isEmpty() )
      || ( !adCreative.slotTargetKeywords
      .isEmpty() ))
    {
      // A null slotKeywords skips both slot checks, so such a view passes the block rule and the
      // target rule; a null blockedKeywords skips the second check.
      String slotKeywords = adView.slotKeywords;
      String blockedKeywords = adView.blockedKeywords;

      // rechazar si algún keyword del slot está en la lista de bloqueo del anuncio
      if ((adCreative.blockList.size() > 0) && (slotKeywords != null) && (!(slotKeywords.equals(""))))
      {
        // Split on commas without trimming: "sports, news" yields "sports" and " news", and the
        // second matches only a list entry with the leading space.
        String[] keywords = slotKeywords.split(",");
        for (int k = 0; k < keywords.length; k++)
          if (adCreative.blockList.contains(keywords[k]))
            return meets;
      }

      // rechazar si algún keyword bloqueado por la vista es keyword objetivo del anuncio
      if ((adCreative.slotTargetKeywords.size() > 0) && (blockedKeywords != null) && (!(blockedKeywords.equals(""))))
      {
        String[] keywords = blockedKeywords.split(",");
        for (int k = 0; k < keywords.length; k++)
          if (adCreative.slotTargetKeywords.contains(keywords[k]))
            return meets;
      }

      // al menos un keyword del slot debe ser keyword objetivo del anuncio
      if ((adCreative.slotTargetKeywords.size() > 0) && (slotKeywords != null))
      {
        boolean matched = false;
        String[] keywords = slotKeywords.split(",");
        for (int k = 0; k < keywords.length; k++)
        {
          if (adCreative.slotTargetKeywords.contains(keywords[k]))
          {
            matched = true;
            break;
          }
        }
        if (!matched)
          return meets;
      }

    }

    // No slot names means any slot fits; otherwise the view's slotName must be listed.
    if (adCreative.slotTargetNames
      .isEmpty())
    {
      meets = true;
    }
    else if (adCreative.slotTargetNames
      .contains( adView.slotName ))
    {
      meets = true;
    }

    return meets;
  }

  /**
   * Offers one newly ready creative to every registered view that fits it; each element is cast to
   * BannerAdView, which is all prepare adds.
   */
  protected final void notifyAdReady( AdCreative adCreative )
  {
    int i = this.banners.size();

    ThriftAdSource.logVerbose( "Notifying views that ad is ready: "
      + adCreative.adID );

    for ( int j = 0; j < i; j++ )
      if ( meetsViewRequirements( (AdView)this.banners.get( j ),
        adCreative ))
      {
        ThriftAdSource.logVerbose( "View meetings requirements... view: "
          + ((BannerAdView)this.banners.get( j )).slotName + " ad: "
          + adCreative.adID );

        ((BannerAdView)this.banners.get( j )).loadCachedAd( adCreative );
      }
  }

  /**
   * Draws a fresh rotation for each registered view from the cached ads in its size range; views
   * with no fitting ad are left unchanged.
   */
  protected final void notifyAdsReady()
  {
    int i = this.banners.size();
    for ( int j = 0; j < i; j++ )
    {
      AdView adView = (AdView)this.banners.get( j );
      Vector ads = this.dataStore.getAdsRange( adView.width,
        adView.height );
      AdCreative adCreative = computeRotation( adView,
        ads );
      if ( adCreative != null )
      {
        ThriftAdSource.logVerbose( "Ad ready to display..." + adCreative.adID );

        adView.loadCachedAd( adCreative );
      }
    }
  }

  /**
   * The callback is skipped when no listener is set.
   */
  protected final void notifyViewDisplayedAd( AdView adView )
  {
    if ( this.adListener != null )
      this.adListener.onFinishedLoadingView( adView );
  }

  /**
   * Pauses analytics only; downloads are paused separately through pauseDownloads.
   */
  public final void pause()
  {
    this.analyticsManager.pause();
  }

  protected final void pauseDownloads()
  {
    this.dataSource.pause();
  }

  /**
   * Registers the view once and, if a cached ad of its size fits, loads a rotated pick;
   * loadWhenReady(true) is set before that load.
   */
  public final void prepare( BannerAdView bannerAdView )
  {
    ThriftAdSource.logDebug( "Preparing banner view with slot name: "
      + bannerAdView.slotName );

    if ( !this.banners.contains( bannerAdView ))
    {
      ThriftAdSource.logVerbose( "Adding Banner View..." );

      this.banners.add( bannerAdView );
    }
    Vector ads = this.dataStore.getAdsRange(bannerAdView.width, bannerAdView.height);
    ThriftAdSource.logDebug( "Number of ads available for "
      + bannerAdView.slotName + ": " + ads.size() );

    AdCreative adCreative = computeRotation(bannerAdView, ads);
    bannerAdView.loadWhenReady(true);
    if ( adCreative != null)
    {
      ThriftAdSource.logVerbose( "Ad ready to display..." + adCreative.adID );

      bannerAdView.loadCachedAd( adCreative );
    }

  }

  /**
   * Same registration and rotation as prepare(BannerAdView), without setting loadWhenReady.
   */
  public final void prepare( BannerAdView bannerAdView, String paramString1,
    String paramString2 )
  {
    ThriftAdSource.logDebug( "Preparing banner view with slot name: "
      + bannerAdView.slotName );

    if ( !this.banners.contains( bannerAdView ))
    {
      ThriftAdSource.logVerbose( "Adding banner view..." );

      this.banners.add( bannerAdView );
    }

    Vector ads = this.dataStore.getAdsRange(bannerAdView.width, bannerAdView.height);
    AdCreative adCreative = computeRotation(bannerAdView, ads);
    if ( adCreative != null )
    {
      ThriftAdSource.logVerbose( "Ad ready to display..." + adCreative.adID );

      bannerAdView.loadCachedAd( adCreative );
    }

  }

  public final void prepare( BannerAdView bannerAdView, String paramString1,
    String paramString2, HashMap customMacros )
  {
    // Macros are set before delegating, so they are in place when a creative is loaded.
    bannerAdView.setCustomMacros( customMacros );
    prepare( bannerAdView, paramString1, paramString2 );
  }

  /**
   * Registers the view even when the ad is missing or unfit, returning false then; true means the
   * cached creative was loaded.
   */
  public final boolean prepare( BannerAdView bannerAdView, String adId )
  {
    ThriftAdSource.logDebug( "Preparing banner view with slot name: "
      + bannerAdView.slotName );

    boolean loaded = true;
    if ( !this.banners.contains( bannerAdView ))
    {
      ThriftAdSource.logVerbose( "Adding Banner View..." );

      this.banners.add( bannerAdView );
    }
    AdCreative adCreative = this.dataStore.findAd( adId );
    if ( ( adCreative != null )
      && ( meetsViewRequirements( bannerAdView, adCreative )))
    {
      bannerAdView.loadCachedAd( adCreative );
    }
    else
    {
      loaded = false;
    }

    return loaded;
  }

  public final void registerWebView( WebView webView,
    String slotName, int adType, String slotKeywords,
    String blockedKeywords )
  {
    ThriftAdSource.logDebug( "Registering webview with slot name: "
      + slotName );
  }

  /**
   * Only the activity reference changes; the count and shared objects stay. analyticsManager must
   * exist, so start(Activity) must have run before.
   */
  public final void resume( Activity activity )
  {
    if ( this.currentActivity != activity )
    {
      ThriftAdSource.logVerbose( "Updating the activity reference..." );

      this.currentActivity = activity;
    }
    this.analyticsManager.resume();
  }

  protected final void resumeDownloads()
  {
    this.dataSource.resume();
  }

  public final void setAdListener( AdListener adListener )
  {
    this.adListener = adListener;
  }

  protected final void setAppId( String applicationId )
  {
    this.applicationId = applicationId;
  }

  protected final void setAppVersion( String applicationVersion )
  {
    this.applicationVersion = applicationVersion;
  }

  /**
   * Adds to the current source's listeners; a source rebuilt in start(Activity) starts with only
   * its own download handler.
   */
  protected final void setDataSourceListener( AdDownloadHandler listener )
  {
    ThriftAdSource.logDebug( "Setting data source listener: "
      + listener );

    this.dataSource.addListener( listener );
  }

  /**
   * Counts a host that has no activity: nothing is built, so analytics and the data source stay as
   * they are.
   */
  protected final void start()
  {
    this.refCount += 1;
    ThriftAdSource.logVerbose( "Updating manager ref count...."
      + this.refCount );
  }

  /**
   * The first user, at refCount 0, builds the cache, handler and source, starts analytics, clears
   * the cache and starts downloads. Later users share them, so pause and resume reach the source
   * that downloads.
   */
  public final void start( Activity activity )
  {
    // Replaced on every call, so the latest started activity becomes current even when the count
    // is above 0.
    this.currentActivity = activity;
    this.analyticsManager = MMAnalyticsManager
      .sharedInstance( this.currentActivity );

    if ( this.refCount == 0 )
    {
      ThriftAdSource.logDebug( "Starting the Medialytics AdManager..." );
      if ( this.testServersEnabled )
        this.analyticsManager.useTestServers();

      this.analyticsManager.start( this.applicationId,
        this.applicationVersion, false );
    }

    // The null test also covers a count raised only by start(), which builds nothing; then store
    // and source are built here, but the clear and source start below are skipped because the
    // count is not 0.
    if ( this.refCount == 0 || this.dataSource == null )
    {
      this.dataStore = new AdCacheDatabase( activity );
      this.dataSourceListener = new AdDownloadHandler( this.dataStore );
      this.dataSource = new ThriftAdSource( activity );
      this.dataSource.addListener( this.dataSourceListener );
    }

    if ( this.refCount == 0 )
    {
      // Emptied only for the first user, so later hosts keep ads already downloaded.
      this.dataStore.clear();
    }

    if ( this.testServersEnabled )
    {
      // Applied on every call once test servers are on, including to a source kept from an earlier
      // start.
      this.dataSource.setUrl( "http://beta.medialytics.com/ad" );
    }
    if ( this.refCount == 0)
      this.dataSource.start();
    // Counted after setup, so every == 0 test above refers to the state before this call.
    this.refCount += 1;

    ThriftAdSource.logVerbose( "Activity ref count after start: "
      + this.refCount );
  }

  public final void stop()
  {
    // The count stays at 0 or above; an extra call leaves it at 0 and runs the cleanup again.
    if ( this.refCount > 0 )
      this.refCount -= 1;
    if ( this.refCount == 0 )
    {
      ThriftAdSource.logVerbose( "Banners: " + this.banners.size() );
      Iterator iterator = this.banners.iterator();

      while ( iterator.hasNext())
      {
        BannerAdView bannerAdView = (BannerAdView)iterator.next();

        ThriftAdSource.logVerbose( "Cleaning up Banner: "
          + bannerAdView.slotName );

        // Each banner's data is cleared and its view destroyed before the list is emptied, so
        // later prepare calls start from no registered views.
        bannerAdView.cleanUpData();
        bannerAdView.destroyView();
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

  protected final void trackAdEvent( MMEvent event )
  {
    this.analyticsManager.trackAdEvent( event );
  }

  public final void trackEvent( MMEvent event )
  {
    this.analyticsManager.trackEvent( event );
  }

  public final void useTestServers()
  {
    // Takes effect in start(Activity): the source URL on any start, analytics only on a start at
    // count 0.
    this.testServersEnabled = true;
  }
}
