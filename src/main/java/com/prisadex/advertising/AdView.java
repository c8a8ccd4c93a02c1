/*
 * Base for ad slot views: it holds the analytics event, a view-duration stopwatch, a modal loading
 * overlay and a test of whether the ad is covered by other views. Subclasses supply the slot type,
 * the web view and the cached creative. The slot type decides where the loading overlay goes: on
 * the current activity's content view for banners, inside this view for other slots. The stopwatch
 * is started when the ad becomes viewable and stopped when it is not, and each stop adds the
 * elapsed time to the event's running total in seconds. URL interrogation, expand, dismiss and
 * content loading do nothing here unless a subclass overrides them.
 */
package com.prisadex.advertising;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.prisadex.analytics.MMEvent;

public abstract class AdView
extends RelativeLayout
{
	
	/**
	 * Slot type codes returned by getSlotType; in this class only BANNER changes behaviour, by
	 * choosing where the loading overlay is attached.
	 */
	public static final int BANNER = 1;
	public static final int BANNER_EXPANDABLE = 2;
	public static final int INTERSTITIAL = 5;
	
	/**
	 * True between startDurationTimer and a stopDurationTimer that had an event; mStartTime is
	 * meaningful only while it is set.
	 */
	protected boolean mDurationTimerRunning = false;
	protected MMEvent event;
	protected long mStartTime;
	/**
	 * When true, the next window-visible callback removes the loading overlay.
	 */
	protected boolean clickReceived = false;
	protected boolean requestedAd = false;
	protected boolean unLoading = false;
	protected RelativeLayout mLoading;
	protected boolean mLoadingVisible = false;
	/**
	 * This view's bounds in its parent's coordinates, the area another view must fully cover to
	 * hide the ad; reset on every isViewHidden call because values read at construction come
	 * before any layout.
	 */
	protected Rect mRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
	public int width;
	public int height;
	protected int slotType;
	public String slotName;
	public String slotKeywords;
	public String blockedKeywords;
	protected Handler handler = new Handler();
	
	public AdView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public AdView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public AdView(Context context) 
	{
		super(context);
	}
	
	public abstract int getSlotType();
	
	/**
	 * Hook for URL commands coming from an ad web view: true means the URL was consumed, and this
	 * default consumes none.
	 */
	public boolean interrogate(WebView source, String urlString)
	{
		return false;
	}
	
	/**
	 * Routes the URL through the subclass's own web view.
	 */
	protected boolean interrogate(String urlString)
	{
		return interrogate(getWebView(), urlString);
	}
	
	protected abstract void loadCachedAd(AdCreative cachedAd);
	
	protected abstract AdWebView getWebView();
	
	protected void expand()
	{
		
	}
	
	protected void dismiss()
	{
		
	}
	
	protected abstract void launchPrisadexBrowser(String url);
	
	protected void loadData(String data)
	{
		
	}
	
	protected void loadUrl(String url)
	{
		
	}
	
	protected abstract AdCreative getCachedAd();

	@Override
	protected void onWindowVisibilityChanged(int visibility) 
	{
		if (visibility == View.VISIBLE)
		{
			ThriftAdSource.logVerbose("AdView Visibilitiy is set to visible...");
			ThriftAdSource.logVerbose("Click received action...." + clickReceived);
			// The overlay comes off the same parent that showLoadingView chose: the content view
			// for banners, this view otherwise.
			if (clickReceived)
			{
				if (getSlotType() == BANNER)
				{
					Activity currentActivity = AdManager.getInstance().getCurrentActivity();
					ViewGroup decorView = (ViewGroup)currentActivity.getWindow().findViewById(android.R.id.content);
					decorView.removeView(mLoading);
				}
				else
					removeView(mLoading);
			}
			// Cleared on every visible callback, with or without a click.
			clickReceived = false;
		}
		
	}
	
	/**
	 * Returns true when a visible view drawn above this ad fully contains its bounds. index is the
	 * child of target to start from, scanning down in drawing order; -1 means start from the level
	 * above. A visible ViewGroup met in the scan is searched from its topmost child, and its
	 * answer is returned at once. The ad's own expanded, interstitial and browser view types are
	 * judged by their own bounds and not searched into. If a level finds nothing, the search
	 * climbs to parent and goes on with target's lower siblings.
	 */
	protected boolean isViewHidden(View target, ViewGroup parent, int index)
	{
		Rect targetRect = new Rect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
		mRect.set(getLeft(), getTop(), getRight(), getBottom());
		
		if (index == -1 && parent != null && parent.getParent() instanceof ViewGroup)
		{
			ViewGroup grandParent = (ViewGroup)parent.getParent();
			return isViewHidden(parent, grandParent, parent.indexOfChild(target) - 1);
		}
		else if (target instanceof ViewGroup && index >= 0 && !isPrisadexView(target))
		{
			ViewGroup parentView = (ViewGroup)target;
			parentView.getChildCount();
			
			// Walk the siblings above this view, from topmost down
			while (index >= 0)
			{
				View currentChild = parentView.getChildAt(index);
				// Reaching this ad means no view above it in this group covered it.
				if (currentChild == this)
					return false;
				else if (currentChild != null && currentChild.getVisibility() == View.VISIBLE)
				{
					// A visible group's result ends the scan of this level.
					if (currentChild instanceof ViewGroup)
						return isViewHidden((ViewGroup)currentChild, parentView, ((ViewGroup)currentChild).getChildCount() - 1);
					else
					{
						Rect currentRect = new Rect(currentChild.getLeft(), currentChild.getTop(), currentChild.getRight(), currentChild.getBottom());
						// Rect.contains needs full containment, so a partial overlap does not
						// count as hiding.
						if (currentRect.contains(mRect))
							return true;
					}
				}
				
				index--;
				
			}
		}
		else if (targetRect.contains(mRect))
			return true;
		
		// Climb one level, resuming below target's position in parent; the search ends with false
		// when parent has no ViewGroup parent.
		if (parent != null && parent.getParent() instanceof ViewGroup)
			return isViewHidden(parent, (ViewGroup)parent.getParent(), parent.indexOfChild(target) - 1);
		
		return false;
	}
	
	protected boolean isPrisadexView(View view)
	{
		return (view instanceof ExpandedAdView || view instanceof InterstitialAdView || view instanceof AdBrowserView);
	}
	
	/**
	 * False only when this view is VISIBLE and no covering view is found under the current
	 * activity's content view. For an ActivityGroup, the group's own content is checked first.
	 * Only if that finds no cover is the content of its current child activity checked, and with
	 * no child activity the ad counts as not hidden.
	 */
	protected boolean isViewHidden()
	{	
		if (getVisibility() != View.VISIBLE)
			return true;
		
		Activity currentActivity = AdManager.getInstance().getCurrentActivity();
		
		if (currentActivity instanceof ActivityGroup)
		{
			ActivityGroup activityGroup = (ActivityGroup)currentActivity;
			ViewGroup decorView = (ViewGroup)currentActivity.getWindow().findViewById(android.R.id.content);
			
			int index = decorView.getChildCount() - 1;
			
			if (!isViewHidden(decorView, null, index))
			{
				Activity subPeriod = activityGroup.getCurrentActivity();
				
				if (subPeriod != null)
				{
					decorView = (ViewGroup)subPeriod.getWindow().findViewById(android.R.id.content);
					index = decorView.getChildCount() - 1;
					return isViewHidden(decorView, null, index);
				}
				else
					return false;
			}
			else
				return true;
		}
		else
		{
			ViewGroup decorView = (ViewGroup)currentActivity.getWindow().findViewById(android.R.id.content);
			
			int index = decorView.getChildCount() - 1;
			
			return isViewHidden(decorView, null, index);
		}
	}
	
	/**
	 * Builds a new full-size, translucent black overlay with an indeterminate large progress bar
	 * and a NoOpTouchListener, then replaces mLoading with it. A banner puts it on the activity's
	 * content view so it covers that area instead of only the banner strip.
	 */
	protected void showLoadingView()
	{
		mLoading = new RelativeLayout(getContext());
		mLoading.setGravity(android.view.Gravity.CENTER);
		mLoading.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams mLoadingLayout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mLoadingLayout.alignWithParent = true;
		mLoading.setLayoutParams(mLoadingLayout);
		
		mLoading.setOnTouchListener(new NoOpTouchListener(this));
		
		ProgressBar loadingBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
		loadingBar.setIndeterminate(true);
		RelativeLayout.LayoutParams barLayout = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT
				);
		loadingBar.setLayoutParams(barLayout);
		mLoading.setBackgroundColor(Color.argb(165, 0, 0, 0));
		mLoading.addView(loadingBar);
		if (getSlotType() == BANNER)
		{
			Activity currentActivity = AdManager.getInstance().getCurrentActivity();
			ViewGroup decorView = (ViewGroup)currentActivity.getWindow().findViewById(android.R.id.content);
			decorView.addView(mLoading);
		}
		else
			addView(mLoading);
		mLoadingVisible = true;
		
	}
	
	/**
	 * Must see the same slot type as showLoadingView, so the overlay is removed from the parent it
	 * was added to.
	 */
	protected void dismissLoadingView()
	{
		if (getSlotType() == BANNER)
		{
			Activity currentActivity = AdManager.getInstance().getCurrentActivity();
			ViewGroup decorView = (ViewGroup)currentActivity.getWindow().findViewById(android.R.id.content);
			decorView.removeView(mLoading);
		}
		else
			removeView(mLoading);
		mLoadingVisible = false;
	}
	
	/**
	 * A second start while running keeps the earlier start time.
	 */
	protected void startDurationTimer()
	{
		if (!mDurationTimerRunning)
		{	
			mStartTime = System.currentTimeMillis();
			mDurationTimerRunning = true;
		}	
	}
	
	/**
	 * Adds the time since start to the event's MMAdViewDuration, which is stored in seconds.
	 * Example: stored 2.5 and started 1500 ms ago gives 2500 + 1500 = 4000 ms, stored back as 4.0.
	 * With no event, nothing happens and the timer keeps running.
	 */
	protected void stopDurationTimer()
	{
		if (mDurationTimerRunning && event != null)
		{
			mDurationTimerRunning = false;
			
			final long endTime = System.currentTimeMillis();
			
			double prevDuration = 0;
			double duration;
			
			double deltaTime = (endTime - mStartTime);
			
			if (event.getNumberForKey("MMAdViewDuration") != null)
			{
				prevDuration = event.getNumberForKey("MMAdViewDuration") * 1000;
				ThriftAdSource.logVerbose("Accumulated duration: " + prevDuration);
			}
			
			duration = prevDuration + deltaTime;
			
			duration = duration/1000.0;	
			ThriftAdSource.logVerbose("Total duration so far: " + duration);
			event.setNumberForKey("MMAdViewDuration", duration);
			ThriftAdSource.logVerbose("Setting duration to: " + event.getNumberForKey("MMAdViewDuration"));
			
		}
	}
	
}
