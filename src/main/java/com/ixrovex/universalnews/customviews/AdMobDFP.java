package com.ixrovex.universalnews.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.ImageLoader;
import com.android.volley.toolbox.tribune.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.MainCallbacks;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;
import com.ixrovex.universalnews.util.VolleySingleton;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Helper to initialize Ads
 */
@SuppressWarnings("deprecation")
public class AdMobDFP
{
    private static final int FIXED_PLACEHOLDER_TAG_KEY = R.id.fixed_ad_placeholder;
    private static final int PLACEHOLDER_NETWORKED_IMAGE_VIEW_TAG_KEY = R.id.ad_placeholder_networkimageview;
    private static final int PLACEHOLDER_TAG_KEY = R.id.ad_placeholder;
    private static final int PROGRESS_TAG_KEY = R.id.progress;

    private static final String TAG = AdMobDFP.class.getSimpleName();
    private static final boolean showErrors = false;
    
	/**
	 * Starts as a placeholder info so targeting never reads a null. It is replaced only when the
	 * background fetch in init returns a result, so requests built before that send the
	 * placeholder values.
	 */
	private static AdvertisingIdClient.Info googleAdInfo = new AdvertisingIdClient.Info("", false);

    /**
     * Custom targeting keys that carry the advertising id and its limit-ad-tracking flag on each
     * zone-based request.
     */
    private static final String KEY_ID = "dc_rdid";
    private static final String KEY_LAT = "dc_lat";

    /* allow application to define a default AdUnitID */
    public enum Ad
    {
          /**
           * Single instance; ad unit settings are shared process-wide.
           */
          INSTANCE;
          
          String defaultAdUnitId = null;
          String adUnitBase = null;
          
          /**
           * A null or empty value is ignored and the previous default kept.
           */
          public void setDefaultAdUnitId(String adUnitId)
          {
              if(adUnitId!=null && adUnitId.length()>0)
              {
                  defaultAdUnitId = adUnitId;
              }
          }

        /**
         * Set the base string which will be pre-pended to all ad unit values
         * @param adUnitBase the base value of the ad unit
         */
          public void setAdUnitBase(String adUnitBase)
          {
              if(adUnitBase!=null && adUnitBase.length()>0)
              {
                  // Strips one trailing slash so getAdUnitId can join with "/" without doubling
                  // it, e.g. "/a/b/" becomes "/a/b".
                  this.adUnitBase = adUnitBase.replaceFirst("/$", "");
              }
          }
          
          /**
           * Fetches the Google advertising id info in the background, used for ad targeting
           */
          public void init(Context context)
          {
              // getAdvertisingIdInfo blocks and may not run on the main thread, hence the
              // AsyncTask.
              AsyncTask<Context, Void, AdvertisingIdClient.Info> task = new AsyncTask<Context, Void, AdvertisingIdClient.Info>() {
                  @Override
                  protected AdvertisingIdClient.Info doInBackground(Context... params)
                  {
                      AdvertisingIdClient.Info adInfo = null;
                      try {
                          adInfo = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
                      } catch (IOException e) {
                          // ignored, the default info is kept
                      } catch (GooglePlayServicesNotAvailableException e) {
                          // ignored, the default info is kept
                      } catch (GooglePlayServicesRepairableException e) {
						  e.printStackTrace();
                      }
                      // Null on any caught failure; onPostExecute then keeps the current info.
                      return adInfo;
                  }
                  
                  @Override
                  protected void onPostExecute(AdvertisingIdClient.Info info)
                  {
                      super.onPostExecute(info);

                      // onPostExecute runs on the UI thread, so the static field is written there
                      // and only with a non-null result.
                      if(info != null)
                          googleAdInfo = info;
                  }
              };
              task.execute(context);
          }

        /**
         * Used to initialize an AdBanner when the hard-coded value is known for which ad to use
         * @param activity Activity used to create the ad views
         * @param adPlaceHolderId id of the container of the ad banner
         * @param adUnitId hard-coded value of the ad
         * @param rootView used to find the ad banner container based on the {@literal adPlaceHolderId}
         */
        public PublisherAdView initAdBannerHardCode(Activity activity, int adPlaceHolderId, String adUnitId, View rootView, AdResponseCallbacks adCallback)
        {
            PublisherAdView adView = getAdView(activity, AdSize.BANNER, adUnitId, false, adCallback);
            
            ViewGroup container = (ViewGroup)rootView.findViewById(adPlaceHolderId);
            if(container != null && adView != null)
            {
                ProgressBar pb		= createProgressBar(activity);
                // These keyed tags let the listener callbacks reach the progress bar and
                // placeholder from the ad view alone.
                adView.setTag(R.id.progress, pb);
                
                View placeholder	= createPlaceholder(activity);
                adView.setTag(R.id.ad_placeholder, placeholder);

                // Clearing first keeps a repeated call from stacking views. Children added later
                // draw on top, so the placeholder covers the ad once shown.
                container.removeAllViews();
                container.addView(pb);
                container.addView(adView);
                container.addView(placeholder);

                container.setVisibility(View.VISIBLE);

                // This path sends no advertising-id targeting, unlike the zone-based methods.
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
				Log.d(TAG, "loadAd");
                adView.loadAd(adRequest);
            }

            return adView;
        }

        /**
         * Used to initialize an Interstitial AdBanner
         * @param activity Activity used to create the ad view
         * @param useDynamicPosts if true the ad view itself is given to the callback, otherwise a bitmap of it
         * @param adZoneId ad zone used to build the AdUnitId
         * @param layout RelativeLayout that contains the ad view container
         * @param adCallback Calls that will occur after an Ad is received or if the request fails
         */
        public void initInterstitialAd(final Activity activity, final boolean useDynamicPosts, String adZoneId, RelativeLayout layout, final AdResponseCallbacks adCallback)
        {
            try
            {
                // Only non-empty zones are trimmed; null or empty is passed through so getAdUnitId
                // falls back to the default.
                adZoneId = (!TextUtils.isEmpty(adZoneId))?adZoneId.trim():adZoneId;
                String adUnitId = getAdUnitId(adZoneId, AdType.INTERSTITIAL);

                // Null only when the zone is empty and no default is set; then no view is built
                // and no callback fires.
                if(adUnitId!=null)
                {
                    Log.d(TAG, "Interstitial adUnitId: "+adUnitId);

                    int wpx = activity.getResources().getInteger(R.integer.interstitial_ad_width);
                    int hpx = activity.getResources().getInteger(R.integer.interstitial_ad_height);
                    // applyDimension with COMPLEX_UNIT_PX returns the value unchanged, so an
                    // integer resource of 320 is handed to AdSize as 320.
                    AdSize adSize = new AdSize(
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, wpx, activity.getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, hpx, activity.getResources().getDisplayMetrics()));
                    final PublisherAdView adView = getInterstitialAdView(activity, adSize, adUnitId, useDynamicPosts, adCallback);
					adView.setTag("adView");

                    FrameLayout adContainerView = (FrameLayout) layout.findViewById(R.id.ad_view_container);
                    // The bitmap image view is looked up before removeAllViews and re-added after
                    // the ad view. It stays in the container and is drawn above the ad.
                    ImageView adBitmapImageView = (ImageView) adContainerView.findViewById(R.id.ad_bitmap);

                    adContainerView.removeAllViews();
                    adContainerView.addView(adView);
                    adContainerView.addView(adBitmapImageView);

                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(KEY_ID, googleAdInfo.getId())
                            .addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()))
                            .build();
                    adView.loadAd(adRequest);
                }
            }
            catch (VerifyError e)
            {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }


        @SuppressWarnings("UnnecessaryUnboxing")
        private PublisherAdView getInterstitialAdView(final Activity activity, final AdSize adSize, final String adUnitId, final boolean useDynamicPosts, final AdResponseCallbacks adCallback)
        {
            final PublisherAdView adView = new PublisherAdView(activity);
            // The interstitial view gets explicit pixel layout params from the size, since it is
            // added to a FrameLayout without params.
            FrameLayout.LayoutParams adViewLayoutParams = new FrameLayout.LayoutParams(adSize.getWidthInPixels(activity), adSize.getHeightInPixels(activity));
            adView.setLayoutParams(adViewLayoutParams);
            adView.setAdSizes(adSize);
            adView.setAdUnitId(adUnitId);
            // Hidden until onAdLoaded makes it visible.
            adView.setVisibility(View.GONE);

            Log.i(TAG, "adSize from adView: Width: " + adView.getAdSize().getWidthInPixels(activity) + ", Height: " + adView.getAdSize().getHeightInPixels(activity));
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    super.onAdLoaded();
                    Log.i(TAG, "getInterstitialAdView(): onAdLoaded()");
                    adView.setVisibility(View.VISIBLE);
                    if(useDynamicPosts)
                    {
                        adCallback.onReceiveAd(adView);
                    }
                    else
                    {
                        // The bitmap is null when the view has zero width or height, so the
                        // callback may receive null.
                        adCallback.onReceiveAd(getBitmapFromView(adView, "getInterstitialAdView()"));
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    // An unrecognised code leaves the message empty, and the empty message still
                    // reaches the callback.
                    String error = "";
                    switch (errorCode)
                    {
                        case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                            error = "ERROR_CODE_INTERNAL_ERROR. Something happened internally; for instance, an invalid response was received from the ad server.";
                            break;
                        case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                            error = "ERROR_CODE_INVALID_REQUEST. The ad request was invalid; for instance, the ad unit ID was incorrect.";
                            break;
                        case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                            error = "ERROR_CODE_NETWORK_ERROR. The ad request was unsuccessful due to network connectivity.";
                            break;
                        case PublisherAdRequest.ERROR_CODE_NO_FILL:
                            error = "ERROR_CODE_NO_FILL. The ad request was successful, but no ad was returned due to lack of ad inventory.";
                            break;
                    }
                    // An interstitial failure only notifies the callback; no placeholder is shown
                    // here.
                    adCallback.onFailedReceivingAd(error);
                    Log.e(TAG, "getInterstitialAdView(), onAdFailedToLoad: " + error);
                }

                @Override
                public void onAdOpened()
                {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed()
                {
                    Log.d(TAG, "onAdClosed");
                }

                @Override
                public void onAdLeftApplication()
                {
                    Log.d(TAG, "onAdLeftApplication");
                }
            });

            return adView;
        }


        /**
         * Used to initialize a Front Ad Zone.
         * Sets up a PublisherAdView and then loads it with a PublisherAdRequest.
         * @param activity Activity used to create {@code PublisherAdView}
         * @param adContainerViewId id of the Ad Container view
         * @param adZoneId ad zone used to build the AdUnitId of the Ad
         * @param isFullAdZone if true {@code adZoneId} is used as the full AdUnitId
         * @param useDynamicPosts if true the ad view itself is given to the callback, otherwise a bitmap of it
         * @param cellView View which holds the ad
         * @param adCallback Calls that will occur after an Ad is received or if the request fails
         */
        public void initFrontAd(Activity activity, int adContainerViewId, String adZoneId, boolean isFullAdZone,
                                boolean useDynamicPosts, View cellView, AdResponseCallbacks adCallback)
        {
            try
            {
                //Initialize AdView Container
                AdSize adSize = AdSize.MEDIUM_RECTANGLE;

                PublisherAdView adView;
                // A full ad zone skips getAdUnitId, so no base is prepended. doGetAdView never
                // returns null.
                if(!isFullAdZone)
                {
                    adView = getAdView(activity, adSize, adZoneId, useDynamicPosts, adCallback);
                }
                else
                {
                    adView = doGetAdView(activity, adSize, adZoneId, useDynamicPosts, adCallback);
                }

                ViewGroup adContainerView = (ViewGroup) cellView.findViewById(adContainerViewId);
                if(adContainerView != null && adView != null)
                {

                    ProgressBar pb		= new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
                    pb.setIndeterminate(true);
                    RelativeLayout.LayoutParams pbLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    pb.setLayoutParams(pbLayoutParams);
                    adView.setTag(R.id.progress, pb);

                    // The front placeholder is sized to the min-height dimension rather than
                    // filling the container.
                    RelativeLayout placeholder	= (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_placeholder, null);
                    RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, (int)activity.getResources().getDimension(R.dimen.section_front_cube_ad_min_height));
                    placeholder.setLayoutParams(placeholderParams);
                    adView.setTag(R.id.ad_placeholder, placeholder);

                    RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

                    adView.setLayoutParams(pbLayoutParams);
                    adContainerView.addView(pb, pbLayoutParams);
                    adContainerView.addView(adView, adLayoutParams);
                    adContainerView.addView(placeholder, placeholderParams);
                    adContainerView.setVisibility(View.VISIBLE);

                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(KEY_ID, googleAdInfo.getId())
                            .addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()))
                            .build();
                    adView.loadAd(adRequest);
                }
            }
            catch (VerifyError e)
            {
                adCallback.onFailedReceivingAd(e.toString());
            }
        }


        /**
         * Used to initialize a Cube Ad Banner
         * @param fragment Used to retrieve the parent Activity used to create the ad views
         * @param adPlaceHolderId id of the Ad Container View used to populate once an Ad has been received
         * @param adZoneId ad zone used to build the AdUnitId of the Ad
         * @param rootView Used to find the view stored in {@code adPlaceHolderId}
         * @param adCallback Calls that will occur after an Ad is received or if the request fails
         */
        public void initCubeAd(Fragment fragment, int adPlaceHolderId, String adZoneId, View rootView, AdResponseCallbacks adCallback)
        {
            try
            {
                PublisherAdView adView = getAdView(fragment.getActivity(), AdSize.MEDIUM_RECTANGLE, adZoneId, false, adCallback);

                ViewGroup container = (ViewGroup)rootView.findViewById(adPlaceHolderId);
                if(container != null && adView != null)
                {
                    ProgressBar pb		= createProgressBar(fragment.getActivity());
                    adView.setTag(R.id.progress, pb);
                    
                    View placeholder	= createPlaceholder(fragment.getActivity());
                    adView.setTag(R.id.ad_placeholder, placeholder);

                    container.removeAllViews();
                    container.addView(pb);
                    container.addView(adView);
                    container.addView(placeholder);
                    container.setVisibility(View.VISIBLE);

                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(KEY_ID, googleAdInfo.getId())
                            .addCustomTargeting(KEY_LAT, String.valueOf(googleAdInfo.isLimitAdTrackingEnabled()))
                            .build();
                    adView.loadAd(adRequest);
                }
            }
            catch (VerifyError verifyError)
            {
                adCallback.onFailedReceivingAd(verifyError.toString());
            }
        }


        /**
         *
         * @param activity The activity to give to the new PublisherAdView used
         *                 to set LayoutParams and for later use for an error callback
         * @param adSize The size of the new PublisherAdView
         * @param adUnitId The base id of the ad. The ad unit base will be pre-pended
         * @param useDynamicPosts if true the ad view itself is given to the callback, otherwise a bitmap of it
         * @param adCallback An implementation of the {@code AdResponseCallbacks} interface
         *                   which informs other objects about the status of the ad Request
         * @return a {@code PublisherAdView} if the AdUnitId is valid, or null if it isn't
         */
        public PublisherAdView getAdView(Activity activity, AdSize adSize, String adUnitId, boolean useDynamicPosts, final AdResponseCallbacks adCallback)
        {
            // Returns null when no ad unit id can be resolved; callers must check before
            // attaching.
            String fullAdUnitId = getAdUnitId(adUnitId, AdType.STANDARD);
            return (TextUtils.isEmpty(fullAdUnitId))?null:doGetAdView(activity, adSize, fullAdUnitId, useDynamicPosts, adCallback);
        }

        /**
         *
         * @param activity The activity to give to the new PublisherAdView used
         *                 to set LayoutParams and for later use for an error callback
         * @param adSize The size of the new PublisherAdView
         * @param adUnitId The full ad unit id; a default is used when empty and a
         *                 leading '/' is added when missing
         * @param useDynamicPosts if true the ad view itself is given to the callback, otherwise a bitmap of it
         * @param adCallback An implementation of the {@code AdResponseCallbacks} interface
         *                   which informs other objects about the status of the ad Request
         * @return a {@code PublisherAdView}
         */
        public PublisherAdView doGetAdView(final Activity activity, AdSize adSize, String adUnitId, final boolean useDynamicPosts, final AdResponseCallbacks adCallback)
        {
            // An empty id is replaced by a fixed default unit, then a leading '/' is ensured.
            if((adUnitId==null || adUnitId.length()<1))
            {
				adUnitId = "4011";
            }
            if(adUnitId.charAt(0) != '/')
            {
            	adUnitId = "/"+adUnitId;
            }
            Log.d(TAG, "adUnitId: "+adUnitId);

            final PublisherAdView adView = new PublisherAdView(activity);
            adView.setAdSizes(adSize);
            adView.setAdUnitId(adUnitId);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    Log.i(TAG, "doGetAdView(), onAdLoaded()");
                    // The progress bar is found through the tag and removed before the ad becomes
                    // visible.
                    removeProgressBar(adView);

                    Log.i(TAG, "(adView.getParent() != null) "+(adView.getParent() != null));
                    // Shown only while still attached; a view removed from its container before
                    // loading stays GONE.
                    if(adView.getParent() != null)
                    {
                        adView.setVisibility(View.VISIBLE);
                    }
                    Log.i(TAG, "postDelayed "+useDynamicPosts);

                    // The callback runs 2000 ms after the load, on the view's thread, not at once.
                    // A bitmap taken before the view has been laid out would have zero size, and
                    // getBitmapFromView returns null for that.
                    adView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(useDynamicPosts) {
                                adCallback.onReceiveAd(adView);
                            } else {
                                boolean isOK = showErrors || true;
                                Log.i(TAG, "isOK " + isOK);

                                if (isOK) {
                                    adCallback.onReceiveAd(getBitmapFromView(adView, "doGetAdView()"));
                                } else {
                                    removeProgressBar(adView);
                                    adView.setVisibility(View.GONE);
                                    showPlaceholderView(activity, adView);
                                }
                            }
                        }
                    }, 2000);
                }

                @Override
                public void onAdFailedToLoad(int errorCode)
                {
                    Log.i(TAG, "onAdFailedToLoad()");
                    String error = "";
                    switch (errorCode)
                    {
                        case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                            error = "ERROR_CODE_INTERNAL_ERROR. Something happened internally; for instance, an invalid response was received from the ad server.";
                            break;
                        case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                            error = "ERROR_CODE_INVALID_REQUEST. The ad request was invalid; for instance, the ad unit ID was incorrect.";
                            break;
                        case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                            error = "ERROR_CODE_NETWORK_ERROR. The ad request was unsuccessful due to network connectivity.";
                            break;
                        case PublisherAdRequest.ERROR_CODE_NO_FILL:
                            error = "ERROR_CODE_NO_FILL. The ad request was successful, but no ad was returned due to lack of ad inventory.";
                            break;
                    }
                    adCallback.onFailedReceivingAd(error);
                    Log.e(TAG, "onAdFailedToLoad(): "+error);

                    // The callback is told first, then the progress bar is removed and the
                    // placeholder shown. This relies on the placeholder tag having been set before
                    // loadAd.
                    removeProgressBar(adView);
                    showPlaceholderView(activity, adView);
                }

                @Override
                public void onAdOpened()
                {
                    Log.d(TAG, "onAdOpened");
                }

                @Override
                public void onAdClosed()
                {
                    Log.d(TAG, "onAdClosed");
                }

                @Override
                public void onAdLeftApplication()
                {
                    Log.d(TAG, "onAdLeftApplication");
                }
            });
            
            return adView;
        }

        /**
         * Resolves an ad unit id and always returns it with a leading '/'. It returns null only
         * when id is empty and no default is set. A default id is used as-is, without the base.
         * Example with base "/a/b": STANDARD "c" gives "/a/b/c"; INTERSTITIAL "c" gives
         * "/a/b/interstitial/c".
         */
        public String getAdUnitId(String id, AdType type)
        {
            if(TextUtils.isEmpty(id))
            {
                if(defaultAdUnitId==null) return null;
                id = defaultAdUnitId;
            }
            else if(adUnitBase!=null)
            {
                // The default label is listed first but matches by value, so STANDARD and any
                // other non-interstitial type take it.
                switch(type)
                {
                    default:
                    {
                        if(id.charAt(0) == '/')
                            id = adUnitBase + id;
                        else
                            id = adUnitBase + "/" + id;
                        break;
                    }
                    case INTERSTITIAL:
                    {
                        if(id.charAt(0) == '/')
                            id = adUnitBase + "/interstitial" + id;
                        else
                            id = adUnitBase + "/interstitial/" + id;
                        break;
                    }
                }
            }

            // Covers the no-base case, e.g. "c" becomes "/c".
            if(id.charAt(0) != '/')
                id = "/" + id;

            return id;
        }

        /**
         * Creates a centered {@code ProgressBar} and sets it to be indeterminate
         * @param activity Used to create the {@code ProgressBar}
         * @return the newly created {@code ProgressBar}
         */
        private ProgressBar createProgressBar(Activity activity)
        {
            // Inflating with a null root drops the layout params from the XML, so centered params
            // are set here.
            ProgressBar pb          = (ProgressBar) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pb, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            pb.setLayoutParams(lp);
            pb.setIndeterminate(true);
            return pb;
        }

        /**
         * Creates the placeholder view which will be displayed after a failed Ad Request.
         * @param activity Activity which inflates the Placeholder layout
         * @return The newly inflated placeholder
         */
        private View createPlaceholder(Activity activity)
        {
            // Same null-root inflation; the placeholder is made to fill its parent.
            RelativeLayout view	= (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_placeholder, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            return view;
        }

        /**
         * Removes the {@code ProgressBar} from the view.
         * @param ad the {@code PublisherAdView} for which the progress bar is being removed
         */
        private void removeProgressBar(PublisherAdView ad)
        {
            // A detached ad view has no parent, and then nothing is removed.
            ViewGroup parent    = (ViewGroup) ad.getParent();
            ProgressBar pb      = (ProgressBar) ad.getTag(R.id.progress);

            if(parent != null && pb != null)
            {
                parent.removeView(pb);
            }
        }

        private void addErrorView(PublisherAdView ad, String errorMsg)
        {
            ViewGroup parent    = (ViewGroup) ad.getParent();
            if(parent != null)
            {
	    		Activity act = (Activity) ad.getTag(R.id.k_activity_tag);
	    		String adUnit = (String) ad.getTag(R.id.k_adUnitId_tag);
	            if(act!= null)
	            {
		            TextView tv	= new TextView(act.getBaseContext());
	            	tv.setTextColor(act.getResources().getColor(R.color.gray));
		            tv.setText("AdUnitId: ("+adUnit+"), errorMsg: "+errorMsg);
		            parent.addView(tv);
	            }
            }
        }
    }

	/**
	 * Precondition: the ad view must carry its placeholder under the R.id.ad_placeholder tag, and
	 * that placeholder must contain both placeholder image views; otherwise the lookups below
	 * throw. The fixed image is hidden first, so only one of the two placeholder styles is shown.
	 */
	public static void showPlaceholderView(final Activity activity, final View adView)
	{
		final ViewGroup parent								= (ViewGroup) adView.getParent();
		final View placeholder 								= (View) adView.getTag(R.id.ad_placeholder);
		final ImageView fixed_placeholder 				= (ImageView)placeholder.findViewById(R.id.fixed_ad_placeholder);
		fixed_placeholder.setVisibility(View.GONE);
		final NetworkImageView placeHolderImage = (NetworkImageView) placeholder.findViewById(R.id.ad_placeholder_networkimageview);
		String imageUrl = AuthManager.Instance.getFailedAdPlaceholder(activity, true);

		// With a configured placeholder URL, the networked image is loaded and the placeholder
		// appears and becomes clickable only once a response arrives. This branch does not require
		// a parent. Without a URL, the fixed image fades in, and only while the ad view is still
		// attached.
		if(!TextUtils.isEmpty(imageUrl))
		{
			final String targetUrl = AuthManager.Instance.getFailedAdTargetUrl(activity);
			placeHolderImage.setImageUrl(imageUrl, VolleySingleton.getInstance(activity).getImageLoader(),  new ImageLoader.ImageListener()
			{
				@Override
				public boolean onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
				{
					placeholder.setVisibility(View.VISIBLE);
					placeholder.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							((MainCallbacks) activity).onWebLinkClicked(targetUrl);
						}
					});
					return false;
				}
				
				@Override
				public void onErrorResponse(VolleyError error)
				{
				}
			});
		}
		else if(parent != null && placeholder != null)
		{
			Animation fadeInAnimation = new AlphaAnimation(0, 1);
			fadeInAnimation.setDuration(500);
			// Keeps the final alpha of 1 after the 500 ms fade ends.
			fadeInAnimation.setFillAfter(true);

			fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
					// Visibility is switched on as the fade starts, so the placeholder does not
					// appear at full opacity first.
					fixed_placeholder.setVisibility(View.VISIBLE);
					
					placeholder.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
				}
			});

			placeholder.setAnimation(fadeInAnimation);
			fadeInAnimation.start();
		}
	}

	/**
	 * Returns null for a null or unmeasured view. The background is drawn first, or white when
	 * there is none, so transparent areas come out white. ARGB_8888 uses 4 bytes per pixel, e.g.
	 * 300x250 takes 300,000 bytes.
	 */
	public static Bitmap getBitmapFromView(View view, String caller)
	{
		Log.d(TAG, "getBitmapFromView() " + caller);
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
	
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null) {
			bgDrawable.draw(canvas);
		}   else{
			canvas.drawColor(Color.WHITE);
		}
		view.draw(canvas);
		return returnedBitmap;
	}

	public static boolean isAdViewOK(View adView)
	{
		if(adView!=null)
		{
			Bitmap bmp		= getViewBitmap(adView);
			if(bmp!=null)
			{
				for(int i=0; i<10; i++)
				{
					for(int j=0; j<10; j++)
					{
						int pixel	= bmp.getPixel(bmp.getWidth()*i/10, bmp.getHeight()*j/10);
						if(pixel!=0) return true;
					}
				}
				return false;
			}
			return true;
		}
		return false;
	}
    
    /**
     * Copies the drawing cache so the bitmap survives disabling it. Any exception, such as an
     * empty cache, yields null.
     */
    private static Bitmap getViewBitmap(View v)
    {
		Bitmap iBitmap	= null;
		if(v!=null)
		{
			try
			{
				v.setDrawingCacheEnabled(true);
				iBitmap		= Bitmap.createBitmap(v.getDrawingCache());
				v.setDrawingCacheEnabled(false);
			}
			catch(Exception ex)
			{
				// no bitmap available for this view
			}
		}
		return iBitmap;
    }
    
    
    /**
     * Selects the path shape built by getAdUnitId.
     */
    public enum AdType
    {
    	INTERSTITIAL,
    	STANDARD
    }
}
