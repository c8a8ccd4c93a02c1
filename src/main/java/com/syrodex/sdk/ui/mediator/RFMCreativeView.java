/*
 * Loads creative code through loadCreative and reports the outcome to an RFMCreativeViewListener.
 * CreativeWebViewClient forwards only the first page finish or load error, guarded by pageLoaded,
 * and sends every navigation to handleUrl. handleUrl reads and clears the flag that
 * setHasDetectedUserTouch sets, so one touch lets one navigation through to openBrowser.
 * openBrowser enters the landing view, then registers a receiver for an action unique to this view
 * and passes that action to HTMLBrowserView. A broadcast of that action leaves the landing view
 * again, and releaseResources drops a receiver still waiting.
 */
package com.syrodex.sdk.ui.mediator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.syrodex.sdk.AdResponse;
import com.syrodex.sdk.AdState;
import com.syrodex.sdk.HTMLBrowserView;
import com.syrodex.sdk.RFMPvtConstants;
import com.syrodex.sdk.RFMPvtUtils;
import com.syrodex.util.RFMLog;

/**
 * The web view that shows an HTML creative. It reports the page load, opens the links the user
 * taps in the SDK's browser (HTMLBrowserView) and blocks the page's own redirects until the user
 * has touched it. An interstitial gets a close button.
 */
@SuppressWarnings("deprecation")
public class RFMCreativeView extends BaseWebView {

	public interface RFMCreativeViewListener {
		void onAdLoaded();

		void onAdLoadFailed(String errMsg);

		void onFullScreenAdWillDisplay(boolean modal);

		void onFullScreenAdDisplayed(boolean modal);

		void onFullScreenAdWillDismiss(boolean modal);

		void onFullScreenAdDismissed(boolean modal);

		void onInterstitialAdWillDismiss();

		void onInterstitialAdDismissed();

		void onAdTouched();

		void onBrowserIntentDisplay();

		void onBrowserIntentDismissed();

		void onGestureDetected();

		void onAutoRedirectBlocked(String url);
	}

	private static final String LOG_TAG = "RFMCreativeView";

	protected RFMCreativeViewListener listener;
	protected final AdState.AdStateRO adState;
	/**
	 * Set by the first onPageFinished or onReceivedError, so the listener hears onAdLoaded or
	 * onAdLoadFailed at most once per view.
	 */
	private boolean pageLoaded;
	/**
	 * Set by loadCreativeCode; when non-empty, every finger lift on the view opens it.
	 */
	private String clickUrl;
	private ImageButton closeButton;
	/**
	 * Non-null only between openBrowser and the close broadcast or releaseResources.
	 */
	private BroadcastReceiver browserCloseReceiver;

	public RFMCreativeView(Context context, AttributeSet attrs, RFMCreativeViewListener listener,
			AdState.AdStateRO adState, RFMAdViewTouchListener touchListener) {
		super(context);
		this.listener = listener;
		this.adState = adState;
		if (touchListener != null) {
			setTouchListener(touchListener);
		}
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
		if (!RFMPvtUtils.isHwAccelerationAllowed()) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Without this client, neither handleUrl nor the load callbacks would run.
		setWebViewClient(new CreativeWebViewClient());
	}

	/**
	 * Loads the creative code: a bare URL of a "link" ad is opened, anything else is HTML read
	 * against baseUrl. A click URL in the response is opened when the user taps the ad.
	 */
	public void loadCreative(AdResponse adResponse, String baseUrl) {
		loadCreativeCode(adResponse, adResponse.getCreativeCode().toString(), baseUrl);
	}

	protected void loadCreativeCode(AdResponse adResponse, String code, String baseUrl) {
		clickUrl = adResponse.getClickURL();
		if ("link".equals(adResponse.getType()) && code.trim().matches("https?://\\S+")) {
			loadUrl(code.trim());
		} else {
			loadDataWithBaseURL(baseUrl, code, "text/html", "UTF-8", null);
		}
		if (adState.isAdInterstitial()) {
			addCloseButton();
		}
	}

	private void addCloseButton() {
		closeButton = new ImageButton(getContext());
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(RFMPvtUtils.getBitmap(getContext(), RFMPvtConstants.CLOSE_BUTTON_IMAGE, true));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Placed at 0,0 first; onSizeChanged moves it once the width is known.
		addView(closeButton, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (closeButton != null) {
			// keeps the close button at the top right
			closeButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			closeButton.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, width - closeButton.getMeasuredWidth(), 0));
		}
	}

	/**
	 * Dismisses an interstitial.
	 */
	protected void close() {
		// Only notifies; taking the interstitial down is left to the listener.
		if (listener != null) {
			listener.onInterstitialAdWillDismiss();
		}
		if (listener != null) {
			listener.onInterstitialAdDismissed();
		}
	}

	/**
	 * Opens url over the ad: the landing view is entered, then the browser is shown. When the
	 * browser closes, both are left again. Links that only another app opens go to that app.
	 */
	protected void openBrowser(String url) {
		Context context = getContext();
		// App and video links skip the landing view and all its callbacks; when no app takes the
		// intent, the error is only logged.
		if (RFMPvtUtils.isSpecialAppLink(url) || RFMPvtUtils.isVideoLink(url)) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (Exception e) {
				RFMLog.e(LOG_TAG, "error", "No app opens " + url);
			}
			return;
		}
		if (listener == null) {
			return;
		}
		listener.onFullScreenAdWillDisplay(false);
		listener.onFullScreenAdDisplayed(false);
		// System.identityHashCode ties the action to this view instance, so another view's browser
		// closing does not reach this receiver.
		String closeAction = HTMLBrowserView.class.getName() + ".dismissed." + System.identityHashCode(this);
		// Drops a receiver left by a browser that has not closed, so at most one is registered per
		// view.
		unregisterBrowserCloseReceiver();
		browserCloseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// Removing itself first makes one close notify once.
				unregisterBrowserCloseReceiver();
				if (listener != null) {
					listener.onBrowserIntentDismissed();
					listener.onFullScreenAdWillDismiss(false);
					listener.onFullScreenAdDismissed(false);
				}
			}
		};
		// Registered on the application context because unregisterBrowserCloseReceiver unregisters
		// it there.
		context.getApplicationContext().registerReceiver(browserCloseReceiver, new IntentFilter(closeAction));
		Intent intent = new Intent(context, HTMLBrowserView.class);
		intent.putExtra(HTMLBrowserView.CUST_URL, url);
		intent.putExtra(HTMLBrowserView.CLOSE_INTENT_ACTION, closeAction);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		listener.onBrowserIntentDisplay();
	}

	private void unregisterBrowserCloseReceiver() {
		if (browserCloseReceiver != null) {
			getContext().getApplicationContext().unregisterReceiver(browserCloseReceiver);
			browserCloseReceiver = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The decoded clickUrl opens on each lift, and the event still goes to the WebView.
		if (event.getAction() == MotionEvent.ACTION_UP && clickUrl != null && clickUrl.length() > 0) {
			openBrowser(RFMPvtUtils.decodeUrl(clickUrl));
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Handles a navigation of the creative; true when it is taken care of here.
	 */
	protected boolean handleUrl(String url) {
		// A navigation with no touch since the last one is never loaded; returning true stops the
		// WebView and the listener is told.
		if (!hasDetectedUserTouch) {
			if (listener != null) {
				listener.onAutoRedirectBlocked(url);
			}
			return true;
		}
		// The next navigation needs a new touch.
		hasDetectedUserTouch = false;
		openBrowser(url);
		return true;
	}

	/**
	 * Called once the page has loaded.
	 */
	protected void onCreativeLoaded() {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void releaseResources() {
		unregisterBrowserCloseReceiver();
		stopLoading();
	}

	@Override
	protected void sendAdIssueData() {
		if (listener != null) {
			listener.onGestureDetected();
		}
	}

	@Override
	protected void setHasDetectedUserTouch(boolean value) {
		hasDetectedUserTouch = value;
		// Only setting the flag reports onAdTouched; handleUrl clears the field directly and
		// reports nothing.
		if (value && listener != null) {
			listener.onAdTouched();
		}
	}

	@Override
	protected boolean isUserTouchAllowed() {
		return true;
	}

	private class CreativeWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Once an error has set the flag, the page finishing is not reported as a load.
			if (!pageLoaded) {
				pageLoaded = true;
				onCreativeLoaded();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (!pageLoaded) {
				pageLoaded = true;
				if (listener != null) {
					listener.onAdLoadFailed(description);
				}
			}
		}
	}
}
