/*
 * Banner slot that shows a cached ad creative in a web view inside this layout and tracks how long
 * it stays viewable. A load request, from loadWhenReady or a launchAd URL, sets requestedAd and
 * renderWhenReady. When loadCachedAd then runs, it closes out the previous event, opens a new
 * MMAdViewed event and starts the timer; if rendering is wanted, it builds the web view with
 * renderLayout and fills it with showAd, which clears both flags. Layout, scroll and
 * window-visibility callbacks start and stop the timer as the banner becomes viewable or not.
 * Clicks open an in-app browser view, hand video files to the system player, or expand into an
 * ExpandedAdView.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prisadex.analytics.MMEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public final class BannerAdView 
extends AdView
implements ViewTreeObserver.OnGlobalFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener
{
	
	protected AdWebView mWebView;
	/**
	 * Makes the next loadCachedAd show the ad; showAd clears it together with requestedAd.
	 */
	protected boolean renderWhenReady = false;
	protected boolean hiddenUntilReady = false;
	protected boolean animateWhenReady = true;
	protected Context mContext;
	protected AdCreative mCachedAd;
	/**
	 * Random value shared by the creative's tokens and its tracking pixels for one display.
	 */
	protected int mRand;
	/**
	 * Stops expand from opening a second expanded view until expandFinished clears it.
	 */
	protected boolean mExpanding = false;
	protected boolean mHandleKeyEvents = true;
	/**
	 * Forces loadCachedAd to rebuild a web view that already exists; set by a launchAd URL and
	 * cleared by renderLayout.
	 */
	protected boolean mOverrideRender = false;
	/**
	 * Extra replacements handed to the web view on every showAd.
	 */
	protected HashMap mCustomMacros = new HashMap();
	
	public BannerAdView(Context context) 
	{
		super(context);
		mContext = context;
	}
	
	public BannerAdView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	public BannerAdView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
	}
	
	public int getSlotType()
	{
		return BANNER;
	}
	
	/**
	 * Only marks the request; nothing loads until loadCachedAd runs, and with false the event is
	 * prepared but the ad is not shown.
	 */
	public void loadWhenReady(boolean renderWhenReady)
	{
		this.renderWhenReady = renderWhenReady;
		requestedAd = true;
	}
	
	/**
	 * Handles a URL from a web view that may host this banner as a child. If the banner is already
	 * in source, the current event is tracked, the banner's own web view is destroyed and the
	 * banner is detached before source is cleared. Only a launchAd command returns true; other
	 * commands with this prefix do nothing further, and other URLs return false.
	 */
	public boolean interrogate(WebView source, String urlString)
	{
		if (source != null && source.indexOfChild(this) != -1)
		{
			cleanUpData();
			
			if (mWebView != null)
				mWebView.destroy();
			source.removeView(this);
			ThriftAdSource.logVerbose("Removed stale view from parent");
		}
		ThriftAdSource.logVerbose("Clearing the view and running the check...");
		if (source != null)
			source.clearView();
		
		if (urlString.startsWith("prisadex:"))
		{
			ThriftAdSource.logVerbose("Found prisadex url: " + urlString);
			// Text between the 9-character prefix and the first '?'. Example:
			// prisadex:launchAd?adID=42&alternate=x gives the command launchAd and the components
			// adID=42 and alternate=x.
			String command = urlString.indexOf("?") == -1 ? urlString.substring(9) : urlString.substring(9, urlString.indexOf("?"));
			// With no '?', indexOf gives -1, so the whole URL becomes the single component.
			String[] components = urlString.substring(urlString.indexOf("?")+1).split("&");
			if (command.equals("launchAd"))
			{	
				HashMap argMap = new HashMap();
				for(int x=0;x<components.length;x++){					
					// Pairs without '=' are skipped, and a value holding another '=' keeps only
					// the text before it, since only pair[1] is stored.
					String[] pair = components[x].split("=");
					if (pair.length > 1)
						argMap.put(pair[0], pair[1]);
				}
				
				ThriftAdSource.logVerbose("adID from arg map..." + (String)argMap.get("adID"));
				
				AdManager manager = AdManager.getInstance();
								
				AdCreative targetAd = manager.getDataStore().findAd((String) argMap.get("adID"));
				
				// A known ad that meets the manager's view requirements is requested for
				// rendering; mOverrideRender makes loadCachedAd replace the web view that exists.
				if (targetAd != null && manager.meetsViewRequirements(this, targetAd))
				{
					requestedAd = true;
					renderWhenReady = true;
					if (mWebView != null)
						mOverrideRender = true;
					manager.prepare(this, targetAd.adID);
					ThriftAdSource.logVerbose("Ad met requirements: " + targetAd.adID);
				}
				else
				{
					// Otherwise a fresh web view shows the HTML passed as the alternate argument.
					renderLayout();
					loadAlternative((String)argMap.get("alternate"));
					ThriftAdSource.logVerbose("Loading the alternative ad...");
				}
				
				setVisibility(View.VISIBLE);
				
				// Attached at full width and content height, because the opening block removed it
				// if it was there.
				if (source != null && source.indexOfChild(this) == -1)
					source.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				return true;
				
			}
		}
		else if (source != null && source.indexOfChild(this) != -1)
		{
			if (mWebView != null)
				mWebView.destroy();
			source.removeView(this);
		}
		return false;
		
	}
	
	@Override
	protected boolean interrogate(String urlString)
	{
		return interrogate(mWebView, urlString);
	}
	
	/**
	 * Loads the creative's main file from <files dir>/medialytics/<adID>/ into the web view, sized
	 * from the creative. It then records the impression, fires the tracking pixels on a new
	 * thread, clears the request flags and notifies the manager. It reads mCachedAd and mWebView,
	 * so a creative must be cached and renderLayout must have run.
	 */
	private void showAd()
	{	
		String cachedAdPath = String.format("%s/%s/%s/%s", getContext().getFilesDir(), "medialytics", mCachedAd.adID,
				mCachedAd.mainFile);
		
		
		WindowManager mgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int orientation = mgr.getDefaultDisplay().getOrientation();
		ThriftAdSource.logDebug("Orientation: " + orientation);
		
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;	
		

		DisplayInfo instance = DisplayInfo.getInstance();
		int dpi = instance.getDpi(getContext());
		String resolution = instance.getWidth(getContext()) + "x" + instance.getHeight(getContext());
		
		if (mCachedAd != null){
			// At 240 dpi the size is scaled by 1.5 and rounded up: 320x53 becomes 480x80, since
			// 79.5 rounds up to 80.
			if(dpi == 240){
				ThriftAdSource.logVerbose("DPI is 240 ... resizing");
				width = new Double(Math.ceil(mCachedAd.width * 1.5)).intValue();
				height = new Double(Math.ceil(mCachedAd.height * 1.5)).intValue();
				ThriftAdSource.logVerbose("Width: " + width + " height: " + height);
			}else{
				width = mCachedAd.width;
				height = mCachedAd.height;
			}
		}
		
		RelativeLayout.LayoutParams mlps;
		// When the display reports orientation 1, the web view is centered in this layout;
		// otherwise it keeps the default placement.
		if (orientation == 1)
		{
			mlps = new RelativeLayout.LayoutParams(width, height);
			mlps.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		}
		else
		{
			mlps = new RelativeLayout.LayoutParams(width, height);
		}

		

		mWebView.setLayoutParams(mlps);

		
		mRand = new Random().nextInt()*(10000000);
		mRand = Math.abs(mRand);

		mWebView.populateTokens(mCachedAd, mRand);
		
		mWebView.setExtraReplacements(mCustomMacros);

		mWebView.loadHtml(cachedAdPath);
		
		if (mCachedAd != null)
		{
			ThriftAdSource.logVerbose("Recording Impression for ad: " + mCachedAd.adID);
			mCachedAd.recordImpression();
			mCachedAd.touchLastDisplay();

			ImpressionTask tPix = new ImpressionTask(mCachedAd.trackingPixels, mRand);
			Thread trackingPixels = new Thread(tPix);
			trackingPixels.start();
		}
		
		// Cleared so that a later loadCachedAd without a new request neither opens a new event nor
		// redraws.
		renderWhenReady = false;
		requestedAd = false;
		setVisibility(VISIBLE);

		AdManager.getInstance().notifyViewDisplayedAd(this);
	}
	

	@Override
	protected AdWebView getWebView() 
	{
		return this.mWebView;
	}
	
	protected void loadData(String html)
	{
		mWebView.loadData(html, "text/javascript", "utf-8");
	}
	
	protected void loadUrl(String url)
	{
		mWebView.loadUrl(url);
	}
	
	/**
	 * Only detaches from source; unlike interrogate, it does not track the event or destroy the
	 * web view.
	 */
	public void cleanUp(WebView source, String urlString)
	{
		ThriftAdSource.logVerbose("Cleanup: removing the ad view from parent.");
		if (source.indexOfChild(this) != -1)
		{
			source.removeView(this);
			
		}
	}

	/**
	 * Re-renders the cached creative in a new web view, or does nothing when none is cached.
	 */
	public final void display()
	{
		if (mCachedAd != null)
		{
			renderLayout();
			showAd();
		}
		
	}
	
	/**
	 * Stops the timer and sends the event with MMAdExit set to 2.0; the event object stays
	 * assigned.
	 */
	protected void cleanUpData()
	{
		if (event != null){
			stopDurationTimer();
			event.setNumberForKey("MMAdExit", 2.0);
			ThriftAdSource.logVerbose("Tracking event...");
			AdManager.getInstance().trackAdEvent(event);
		}	
	}
	
	protected void destroyView()
	{		
		if (mWebView != null)
		{
			mWebView.destroy();
		}
	}

	@Override
	protected void loadCachedAd(AdCreative cachedAd)
	{
		// Only a pending request opens a new event; without one, the call can at most render.
		if (requestedAd)
		{
			// The previous creative's event is closed and tracked before it is replaced.
			if (event != null)
				cleanUpData();
			
			// A null argument keeps the creative already cached.
			if (cachedAd != null){
				mCachedAd = cachedAd;
			}
			
			ThriftAdSource.logVerbose("Loading ad......" +mCachedAd.adID);
	
			// Removing before adding keeps each listener registered only once across repeated
			// loads.
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			getViewTreeObserver().removeOnScrollChangedListener(this);
			getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
			getViewTreeObserver().addOnGlobalLayoutListener(this);
			getViewTreeObserver().addOnScrollChangedListener(this);
			getViewTreeObserver().addOnGlobalFocusChangeListener(this);
			
			// MMAdExit starts at 6.0 and stays there unless cleanUpData sets it to 2.0.
			event = new MMEvent("MMAdViewed");
			
			event.setStringForKey("MMAdID", mCachedAd.adID);
			event.setNumberForKey("MMAdExit", 6.0);
			event.setStringForKey("MMAdSlot", slotName);
			event.setStringForKey("MMAdVersion", String.valueOf(mCachedAd.adVersion));
			event.setSlotName(slotName);
			
			startDurationTimer();
			event.setNumberForKey("MMAdStartTimeKey", (double) mStartTime);
		}
		
		if (renderWhenReady)
		{
			// Reuses the current web view unless none exists or a launchAd URL asked for a fresh
			// one.
			if (mWebView == null || mOverrideRender){
				renderLayout();
			}
			showAd();
		}
	}
	
	/**
	 * Replaces any existing web view with a new one. JavaScript and file access are on, since
	 * showAd loads the creative from app files. The chrome and page clients are bound to this
	 * banner, scrollbars are off and the background is transparent. It clears mOverrideRender
	 * because the requested rebuild has now happened.
	 */
	protected void renderLayout()
	{
		ThriftAdSource.logVerbose("Rendering new layout for banner view.");
		if (mWebView != null)
		{
			this.removeView(mWebView);
			mWebView.destroy();
		}
		mWebView = new AdWebView(getContext());
		
		mWebView.setId(666);
				
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		mWebView.setWebChromeClient(new BannerChromeClient(this));
		mWebView.setWebViewClient(new AdController(getContext(), this));		
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		
		if (this.indexOfChild(mWebView) == -1)
			this.addView(mWebView);
		setGravity(android.view.Gravity.CENTER);		
		this.invalidate();
		this.requestLayout();
		mOverrideRender = false;
	}
	
	/**
	 * Needs an existing web view, so interrogate runs renderLayout first.
	 */
	protected void loadAlternative(String html)
	{		
		mWebView.loadData(html, "text/html", "utf-8");
	}
	
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) 
	{
        if(gainFocus)
		{
			ThriftAdSource.logVerbose("View " + slotName + " has gained focus");
		}
		else
		{
			ThriftAdSource.logVerbose("View " + slotName + " does not have focus");
		}
    }
	
	public void onGlobalFocusChanged(View oldFocus, View newFocus)
	{
	}
	
	/**
	 * The timer runs while the banner's top and bottom overlap the range 0 to screen height, both
	 * relative to the parent. A bottom of -5 or a top past the screen height stops it.
	 */
	public void onScrollChanged()
	{
		DisplayInfo info = DisplayInfo.getInstance();
		int realHeight = info.getHeight(getContext());
		
		if (getBottom() < 0 || getTop() > realHeight)
			stopDurationTimer();
		else
			startDurationTimer();
	}
	
	/**
	 * Net effect: the timer runs only while both this view and its window are visible.
	 */
	protected void onWindowVisibilityChanged(int visibility)
	{
		if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE)
			stopDurationTimer();
		else
			startDurationTimer();
		
		ThriftAdSource.logVerbose("Window visibility: " + visibility);
		
		if (visibility != View.VISIBLE)
			stopDurationTimer();
	}

	@Override
	protected void expand()
	{
		ThriftAdSource.logVerbose("Expanding the banner ad...");
		// Expects the event opened by loadCachedAd. It records the current epoch milliseconds
		// under MMAdExpand and passes the same event to the expanded view.
		if (!mExpanding)
		{
			mExpanding = true;
			
			Long endTime = new Date().getTime();
			event.setNumberForKey("MMAdExpand", endTime.doubleValue());
			ExpandedAdView expandedView = new ExpandedAdView(getContext(), mCachedAd, this);
			expandedView.setEvent(event);
			expandedView.renderLayout();
		}
	}
	
	protected void expandFinished()
	{
		mExpanding = false;
	}
	
	/**
	 * URLs ending in m4v, .3gp or .mov go to the system video player; anything else counts a
	 * browser click-through and opens an AdBrowserView.
	 */
	protected void launchPrisadexBrowser(String url)
	{
		if (!(url.endsWith("m4v") || url.endsWith(".3gp") || url.endsWith(".mov")))
		{
			if (event != null)
				event.incrementNumberForKey("MMAdClickThru_Browser");
			
			AdBrowserView browser = new AdBrowserView(getContext(), this);
			
			browser.setInitialUrl(url);
			browser.renderLayout();
		}
		else
		{
			String videoUrl = url;
			
			// Relative paths point into this ad's cached files
			if (!(videoUrl.startsWith("http") || videoUrl.startsWith("file://")))
			{
				if (videoUrl.startsWith("/"))
					videoUrl = "file://" + videoUrl;
				else
					videoUrl = String.format("file:///%s/%s/%s/%s", 
						getContext().getFilesDir(), 
						"medialytics", 
						mCachedAd.adID,
						videoUrl);
			}
			
			Intent dat = new Intent();
			dat.setAction(Intent.ACTION_VIEW);
			Uri videoURI = Uri.parse(videoUrl);
			// Typed as video/mp4 whichever of the three endings matched.
			dat.setDataAndType(videoURI, "video/mp4");
			ThriftAdSource.logVerbose("Launching video player...");
			getContext().startActivity(dat);
			
		}
	}

	/**
	 * Each layout pass runs the full covering-view search again and starts or stops the timer to
	 * match.
	 */
	@Override
	public void onGlobalLayout() 
	{
		
		if (!isViewHidden())
			startDurationTimer();
		else
			stopDurationTimer();
	}
	
	protected AdCreative getCachedAd()
	{
		return mCachedAd;
	}

	/**
	 * Swaps the whole map; it takes effect on the next showAd.
	 */
	public void setCustomMacros(HashMap customMacros) {
		mCustomMacros = customMacros;
	}
	
	protected void setEvent(MMEvent event)
	{
		this.event = event;
	}
	
}
