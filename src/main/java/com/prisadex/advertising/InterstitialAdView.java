/*
 * Full-screen ad view that shows a cached creative's local HTML in a web view placed over the
 * current activity's content. loadCachedAd sets the ad and its analytics event, renderLayout
 * builds the web view and bridge and attaches the view, and loadAd then loads the ad's main file
 * and records the impression; loadAd needs the other two first, since it reads mCachedAd, mWebView
 * and activity. dismiss slides the view out, and onAnimationEnd undoes the setup by restoring the
 * title bar, window flags and orientation, removing the view and reporting the event.
 */
package com.prisadex.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.prisadex.analytics.MMEvent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public final class InterstitialAdView extends AdView implements
		Animation.AnimationListener {
	private Activity activity;
	private ViewGroup titleBar;
	/**
	 * Requested orientation saved in renderLayout and restored once the exit animation ends.
	 */
	private int originalOrientation;
	/**
	 * Set by dismiss so that onAnimationEnd can tell the exit slide from any other animation.
	 */
	private boolean dismissed = false;
	private boolean rendered = false;
	protected AdController mBridge;
	protected AdCreative mCachedAd;
	protected AdWebView mWebView;
	/**
	 * Macro map handed to the web view in loadAd, so setCustomMacros only takes effect if it is
	 * called before loadAd.
	 */
	protected HashMap mCustomMacros = new HashMap();

	public InterstitialAdView(Context context) {
		super(context);
		init();
	}

	public InterstitialAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InterstitialAdView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		init();
	}

	private void init() {
		width = 320;
		height = 480;
		// Pointing every focus neighbour at the view itself keeps directional navigation on this
		// view, so key events such as back keep arriving here.
		setId(101);
		setNextFocusDownId(101);
		setNextFocusUpId(101);
		setNextFocusLeftId(101);
		setNextFocusRightId(101);
	}

	/**
	 * Needs renderLayout to have set mBridge. The listener hears of the dismissal at once, while
	 * the teardown waits for the end of the one-second slide.
	 */
	protected final void dismiss() {
		dismissed = true;
		unLoading = true;
		mBridge.cleanUp();

		Display display = AdDownloadHandler.getDisplay(getContext());
		// Moves the view from x 0 to the full display width, so it slides off to the right.
		TranslateAnimation exitAd = new TranslateAnimation(0, display.getWidth() - 0, 0, 0);
		exitAd.setDuration(1000);
		exitAd.setAnimationListener(this);
		startAnimation(exitAd);
		setFocusable(false);
		setFocusableInTouchMode(false);
		AdManager manager = AdManager.getInstance();
		if (manager.getAdListener() != null) {
			manager.getAdListener().onInterstitialDismissed();
		}
	}
	
	protected final AdCreative getCachedAd() {
		return mCachedAd;
	}
	
	public final int getSlotType() {
		return 5;
	}
	
	protected final AdWebView getWebView() {
		return mWebView;
	}

	/**
	 * URLs ending in m4v, .3gp or .mov go to the system video player, and everything else is
	 * counted on the event and opened in the in-app browser.
	 */
	protected final void launchPrisadexBrowser(String url) {
		if (url.endsWith("m4v") || url.endsWith(".3gp") || url.endsWith(".mov")) {
			if (!url.startsWith("http") && !url.startsWith("file://")) {
				if (!url.startsWith("/")) {
					url = String.format("file:///%s/%s/%s/%s", getContext().getFilesDir(), "medialytics", mCachedAd.adID, url);
				} else {
					url = "file://" + url;
				}
			}
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/mp4");
			ThriftAdSource.logVerbose("Considered a click event...".concat(String.valueOf(clickReceived)));
			ThriftAdSource.logVerbose("Launching video player...");
			getContext().startActivity(intent);
			return;
		} else {
			event.incrementNumberForKey("MMAdClickThru_Browser");

			AdBrowserView browser = new AdBrowserView(getContext(), this);
			browser.setInitialUrl(url);
			browser.renderLayout();
			return;
		}
	}

	protected final void loadAd() {
		// A transparentView of 0 means an opaque black full-screen ad with the title bar hidden;
		// any other value makes the web view transparent and leaves the window alone.
		if (mCachedAd.transparentView == 0)
			setBackgroundColor(Color.BLACK);
		else
			mWebView.setBackgroundColor(Color.TRANSPARENT);
		String adFilesDir;
		if (mCachedAd.transparentView == 0) {
			View titleV = activity.getWindow().findViewById(android.R.id.title);
			if (titleV != null) {
				titleBar = (ViewGroup) titleV.getParent();
				if (titleBar != null)
					titleBar.setVisibility(View.GONE);
			}
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		adFilesDir = String.format("%s/%s/%s/%s", getContext().getFilesDir(), "medialytics", mCachedAd.adID, mCachedAd.mainFile);
		// The main file name comes from the ad data, so the resolved path is checked before it is
		// loaded, and the ad is dismissed if the path falls outside the ad's folder.
		if (!isInAdFolder(adFilesDir)) {
			ThriftAdSource.logError("Ad main file is outside of the ad folder: " + adFilesDir);
			dismiss();
			return;
		}
		DisplayInfo displayInfo = DisplayInfo.getInstance();
		int currentDisplayWidth = displayInfo.getWidth(getContext());
		int currentDisplayHeight = displayInfo.getHeight(getContext());
		String adSize = currentDisplayWidth + "x" + currentDisplayHeight;
		// The same random id goes both into the page tokens and to the impression task, so both
		// carry one value.
		int uuid = Math
				.abs(new Random().nextInt() * 10000000);
		mWebView.populateTokens(mCachedAd, uuid);
		mWebView.setExtraReplacements(mCustomMacros);
		mWebView.loadHtml(adFilesDir);
		if (mCachedAd != null) {
			mCachedAd.recordImpression();
			mCachedAd.touchLastDisplay();

			ImpressionTask task = new ImpressionTask(
					mCachedAd.trackingPixels, uuid);
			// The tracking pixels are sent from a separate thread, so this method returns without
			// waiting on them.
			new Thread(task).start();
		}
		AdManager.getInstance().notifyViewDisplayedAd(this);
	}

	/**
	 * Canonical paths resolve .. and symlinks. For example, a main file of ../other/x.html ends up
	 * under the shared root but not under the ad's own folder, so it fails. Adding the separator
	 * stops a sibling folder such as a1x from matching the base a1. The base itself must lie
	 * strictly inside the root, so an adID of .. is rejected too. Any IOException counts as
	 * outside.
	 */
	private boolean isInAdFolder(String path) {
		try {
			String root = new File(getContext().getFilesDir(), "medialytics").getCanonicalPath();
			String base = new File(root, mCachedAd.adID).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return base.startsWith(root + File.separator)
					&& target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	protected final void loadAlternative(String alternativeSource) {
		mWebView.loadData(alternativeSource, "text/html", "utf-8");
	}

	/**
	 * A null ad is ignored and leaves any earlier ad and event in place. The event started here is
	 * later used for click counts and is completed in onAnimationEnd.
	 */
	protected final void loadCachedAd(AdCreative ad) {
		if (ad != null) {
			mCachedAd = ad;
			event = new MMEvent("MMAdViewed");
			event.setStringForKey("MMAdID", mCachedAd.adID);
			event.setNumberForKey("MMAdExit", 6);
			event.setStringForKey("MMAdSlot", slotName);
			event.setStringForKey("MMAdVersion",
					String.valueOf(mCachedAd.adVersion));
			event.setSlotName(slotName);
			startDurationTimer();
			event.setNumberForKey("MMAdStartTimeKey", (double) mStartTime);
		}
	}

	protected final void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * After the exit slide, the window is restored and the view is removed, the manager's launched
	 * flag is cleared, and the event is sent with its timer stopped. Any other animation end just
	 * brings the view back to the front with focus.
	 */
	public final void onAnimationEnd(Animation animation) {
		if (dismissed) {
			if (mCachedAd.transparentView == 0) {
				View titleV = activity.getWindow().findViewById(
						android.R.id.title);
				if (titleV != null) {
					titleBar = (ViewGroup) titleV.getParent();
					if (titleBar != null)
						titleBar.setVisibility(View.VISIBLE);
				}
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			mWebView.destroy();
			activity.setRequestedOrientation(originalOrientation);
			((ViewGroup) activity.getWindow().findViewById(
					android.R.id.content)).removeView(this);
			AdManager manager = AdManager.getInstance();
			manager.mInterstitialLaunched = false;

			stopDurationTimer();
			event.setNumberForKey("MMAdExit", 3);
			manager.trackAdEvent(event);
			activity = null;
		} else {
			bringToFront();
			requestFocus();
		}
		// Reset in both branches.
		requestedAd = false;
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}

	protected final void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus && mBridge != null) {
			mBridge.registerSensor();
		}
	}

	/**
	 * Consumes every key, so keys never reach the activity behind, and back dismisses the ad.
	 */
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return true;
	}

	/**
	 * Returning true swallows touches so that views underneath never see them.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public final boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	protected final void onWindowVisibilityChanged(int visibility) {
		if (visibility == VISIBLE && mBridge != null) {
			mBridge.registerSensor();
		}
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Forces portrait after saving the old orientation. JavaScript and file access are enabled
	 * because the ad loads local HTML that runs scripts. The bridge serves as the web view client
	 * and is the object that dismiss cleans up.
	 */
	protected final void renderLayout() {
		activity = AdManager.getInstance().getCurrentActivity();
		originalOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mWebView = new AdWebView(getContext());
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebChromeClient(new InterstitialChromeClient(this));
		mBridge = new AdController(getContext(), this);
		mWebView.setWebViewClient(mBridge);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(mWebView, params);
		setGravity(Gravity.CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		invalidate();
		requestLayout();
		setFocusable(true);
		setFocusableInTouchMode(true);
		final ViewGroup content = ((ViewGroup) activity.getWindow()
				.findViewById(android.R.id.content));
		// Adding the view to the activity's content frame overlays it on the app, and focus is
		// requested so that key events come here.
		content.addView(this);
		bringToFront();
		requestFocus();
	}

	public final void setCustomMacros(HashMap customMacros) {
		mCustomMacros = customMacros;
	}
}
