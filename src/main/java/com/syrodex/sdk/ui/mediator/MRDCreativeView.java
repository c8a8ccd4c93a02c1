package com.syrodex.sdk.ui.mediator;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.MraidVideoPlayerActivity;
import com.syrodex.sdk.OrientationManager;
import com.syrodex.sdk.RFMConstants;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The web view of an MRAID creative. The SDK's MRAID script (assets/rfm_mraid.js) goes in front of
 * the creative; the creative's mraid calls arrive as mraid://COMMAND?ARGS navigations (open, close,
 * expand, resize, playVideo, setOrientationProperties) and the view sets the script's properties
 * and state back. Expand and resize change the size of the ad view that holds this view.
 */
public class MRDCreativeView extends RFMCreativeView {

	public interface MRDCreativeViewListener extends RFMCreativeView.RFMCreativeViewListener {
		void onAdResized(int width, int height);

		void onResizedAdDismissed();

		void onAdResizeFailed(String errMsg);

		void storeImageToGalleryStatus(boolean status, String message);
	}

	/**
	 * Starts as loading, so position updates are held back until onCreativeLoaded has set default.
	 */
	private String mraidState = "loading";
	private Context hostContext;
	private final OrientationManager orientationManager;
	/**
	 * The ad view's layout width and height from before the first expand or resize; close restores
	 * them.
	 */
	private int savedWidth, savedHeight;
	/**
	 * The last position string sent to the script, so an unchanged rectangle is not sent again.
	 */
	private String lastPosition;

	public MRDCreativeView(Context context, AttributeSet attrs, MRDCreativeViewListener listener,
			AdState.AdStateRO adState, RFMAdViewTouchListener touchListener) {
		super(context, attrs, listener, adState, touchListener);
		hostContext = context;
		orientationManager = new OrientationManager(context);
	}

	public void setMrdCreativeViewListener(MRDCreativeViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the creative behind the MRAID script. The requested width and height go unused: the
	 * script gets the view's real size with its position.
	 */
	public void loadExpanded(AdResponse adResponse, String baseUrl, float width, float height) {
		String script;
		try {
			InputStream in = getContext().getAssets().open(RFMMediatorConstants.RFM_MRAID_JAVASCRIPT_PATH);
			// The \\A delimiter matches only at the start of input, so next returns the whole file
			// as one token.
			script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
		} catch (Exception e) {
			// Any read failure, including an empty file where next finds no token, reaches the
			// caller as an IllegalStateException.
			throw new IllegalStateException("Cannot read " + RFMMediatorConstants.RFM_MRAID_JAVASCRIPT_PATH, e);
		}
		loadCreativeCode(adResponse, "<script>" + script + "</script>" + adResponse.getCreativeCode(), baseUrl);
	}

	@Override
	protected void onCreativeLoaded() {
		ScreenDisplayMetrics screen = new ScreenDisplayMetrics(hostContext);
		runScript("mraid._set('placementType','" + (adState.isAdInterstitial() ? "interstitial" : "inline") + "');"
				+ "mraid._set('screenSize',{width:" + screen.getScreenWidthInDpr() + ",height:" + screen.getScreenHeightInDpr() + "});"
				+ "mraid._set('maxSize',{width:" + screen.getScreenWidthInDpr() + ",height:" + screen.getMaxHeightInDpr() + "});"
				+ "mraid._set('viewable',true);");
		// default is set before ready fires, so a ready handler already sees the default state.
		setState("default");
		runScript("mraid._fire('ready');");
		super.onCreativeLoaded();
	}

	private void setState(String state) {
		mraidState = state;
		runScript("mraid._setState('" + state + "');");
	}

	private void runScript(String script) {
		// evaluateJavascript exists from API 19 on; older versions run the script through a
		// javascript: URL.
		if (Build.VERSION.SDK_INT >= 19) {
			evaluateJavascript(script, null);
		} else {
			loadUrl("javascript:" + script);
		}
	}

	@Override
	protected boolean handleUrl(String url) {
		if (!url.startsWith("mraid://")) {
			return super.handleUrl(url);
		}
		Uri uri = Uri.parse(url);
		String command = uri.getHost();
		if ("open".equals(command)) {
			openBrowser(uri.getQueryParameter("url"));
		} else if ("close".equals(command)) {
			close();
		} else if ("expand".equals(command)) {
			expand();
		} else if ("resize".equals(command)) {
			resize(uri.getQueryParameter("width"), uri.getQueryParameter("height"));
		} else if ("playVideo".equals(command)) {
			MraidVideoPlayerActivity.startMraid(hostContext, uri.getQueryParameter("url"));
		} else if ("setOrientationProperties".equals(command)) {
			orientationManager.setOrientation(orientationManager.parseOrientation(uri.getQueryParameter("forceOrientation")),
					!"false".equals(uri.getQueryParameter("allowOrientationChange")), adState);
		}
		return true;
	}

	private void expand() {
		// Only an inline ad in the default state expands; an expanded, resized or interstitial ad
		// is ignored with no error event.
		if (!"default".equals(mraidState) || adState.isAdInterstitial()) {
			return;
		}
		listener.onFullScreenAdWillDisplay(false);
		setAdViewSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setState("expanded");
		listener.onFullScreenAdDisplayed(false);
	}

	/**
	 * Sizes are in dp, as the creative gives them.
	 */
	private void resize(String width, String height) {
		MRDCreativeViewListener mrdListener = (MRDCreativeViewListener) listener;
		float density = getResources().getDisplayMetrics().density;
		int widthPx, heightPx;
		try {
			// Width 320 at density 2.0 gives 640 px; a missing or non-numeric value gives 0, which
			// fails the check below.
			widthPx = Math.round(Float.parseFloat(width) * density);
			heightPx = Math.round(Float.parseFloat(height) * density);
		} catch (Exception e) {
			widthPx = heightPx = 0;
		}
		// A resized ad may be resized again but an expanded one may not; a failure goes both to
		// the listener and to the script as an error event.
		if (adState.isAdInterstitial() || "expanded".equals(mraidState) || widthPx <= 0 || heightPx <= 0) {
			mrdListener.onAdResizeFailed(RFMConstants.RESIZE_AD_INVALID);
			runScript("mraid._fire('error','" + RFMConstants.RESIZE_AD_INVALID + "','resize');");
			return;
		}
		setAdViewSize(widthPx, heightPx);
		setState("resized");
		mrdListener.onAdResized(widthPx, heightPx);
	}

	/**
	 * Gives the ad view (this view's parent) a new size, keeping the size it had before the first
	 * change.
	 */
	private void setAdViewSize(int width, int height) {
		View adView = (View) getParent();
		ViewGroup.LayoutParams params = adView.getLayoutParams();
		// The size is saved only when leaving default, so a second resize keeps the original size,
		// not the intermediate one.
		if ("default".equals(mraidState)) {
			savedWidth = params.width;
			savedHeight = params.height;
		}
		params.width = width;
		params.height = height;
		adView.setLayoutParams(params);
	}

	@Override
	protected void close() {
		if ("expanded".equals(mraidState)) {
			listener.onFullScreenAdWillDismiss(false);
			setAdViewSize(savedWidth, savedHeight);
			setState("default");
			listener.onFullScreenAdDismissed(false);
		} else if ("resized".equals(mraidState)) {
			setAdViewSize(savedWidth, savedHeight);
			setState("default");
			((MRDCreativeViewListener) listener).onResizedAdDismissed();
		} else if (adState.isAdInterstitial()) {
			// An interstitial is not resized back; it is marked hidden and closed through the base
			// class's close.
			setState("hidden");
			super.close();
		} else {
			// An inline ad in default is hidden by making the web view GONE, not by removing it.
			setVisibility(View.GONE);
			setState("hidden");
		}
		// Runs on every branch, so any forced orientation ends with the close.
		orientationManager.resetOrientation();
	}

	/**
	 * newPos is the ad view's rectangle in its parent, in pixels; the script gets it in dp.
	 */
	public void activityAdPositionChanged(Rect newPos) {
		float density = getResources().getDisplayMetrics().density;
		// Pixels are divided by density and truncated: left 301 at density 2.0 becomes x 150.
		String position = "{x:" + (int) (newPos.left / density) + ",y:" + (int) (newPos.top / density) + ",width:"
				+ (int) (newPos.width() / density) + ",height:" + (int) (newPos.height() / density) + "}";
		if (!"loading".equals(mraidState) && !position.equals(lastPosition)) {
			lastPosition = position;
			runScript("mraid._set('currentPosition'," + position + ");");
		}
	}

	public void setContext(Context context) {
		hostContext = context;
		orientationManager.setContext(context);
	}
}
