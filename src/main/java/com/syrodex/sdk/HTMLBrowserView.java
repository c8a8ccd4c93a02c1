/*
 * Hosts an in-app browser Activity. onCreate builds a WebView above a four-button bar (back,
 * forward, reload, close), turns on JavaScript, storage, cookies and geolocation, and loads the
 * URL from the CUST_URL intent extra. PageWebViewClient routes each navigation: tel: links open
 * the dialer, links RFMPvtUtils flags as special app or video links go to an external ACTION_VIEW
 * activity, and other URLs load in place. Requests RFMJSSDKBridge recognises are handed to
 * jsBridge instead of the network. VideoChromeClient swaps the WebView for a full-screen custom
 * view held in a black overlay and restores it on completion, back or hide. Device-info commands
 * start an asynchronous advertising-info task whose result is injected back into the page as
 * script.
 */
package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.syrodex.sdk.ui.mediator.BaseWebView;
import com.syrodex.util.GooglePlayServiceHandler;
import com.syrodex.util.GooglePlayServicesTask;
import com.syrodex.util.RFMJSSDKBridge;
import com.syrodex.util.RFMLog;
import com.syrodex.util.TaskResponseHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Activity implementing the in-app browser.
 */

@SuppressLint({ "SetJavaScriptEnabled", "Registered" })
public class HTMLBrowserView extends Activity implements GooglePlayServiceHandler, RFMJSSDKBridge.RFMJSCommandHandler, TaskResponseHandler
{
	// Intent extra key whose string value onCreate passes to webView.loadUrl as the first page.
	public static final String CUST_URL = "cust_url";
	// These IDs let the click handlers and updateNavigationButtons find views with findViewById,
	// and let the RelativeLayout place the WebView ABOVE the button bar; they must stay distinct
	// from each other.
	private static final int BACK_BUTTON_ID = 10002;
	private static final int FORWARD_BUTTON_ID = 10003;
	private static final int WEB_VIEW_ID = 10005;
	private static final int BUTTONBAR_ID = 10001;
	// Intent extra key; when present, its value replaces dismissedAction for the whole process,
	// not only for this Activity.
	public static final String CLOSE_INTENT_ACTION = "close_intent";

	// Action of the broadcast the close button sends. It is static, so a value set by one launch
	// stays in effect for later launches until overwritten.
	private static String dismissedAction = "com.syrodex.sdk.rfmad.htmlbrowser.dismissed";

	// Created fresh in each onCreate; also the target of the script and HTML injected by
	// sendAdvertisingInfo and sendAsyncTaskResponse.
	private MainWebView webView;
	// Executes page commands found by both the API 11+ request interception and the older
	// onLoadResource path; it is built with this Activity as its handler.
	private RFMJSSDKBridge jsBridge;

	// Set only while a full-screen VideoView plays; the completion listener stops it and clears
	// it.
	private VideoView videoView;
	// Callback from the latest onShowCustomView; the video listeners call it to tell WebView the
	// custom view has gone.
	private WebChromeClient.CustomViewCallback customViewCallback;
	private VideoChromeClient chromeClient;
	// Non-null while a custom view is shown; onShowCustomView uses it to refuse a second view and
	// onHideCustomView to know what to remove.
	private View customView;
	// Black overlay laid over the activity content; it stays GONE unless a custom view is shown.
	private FrameLayout customViewContainer;
	// Advertising-info task started by processGetDeviceInfo; onDestroy closes it if set.
	protected GooglePlayServicesTask advertisingTask = null;

	public static String getCloseIntentAction()
	{
		return dismissedAction;
	}

	public static void setCloseIntentAction(String action)
	{
		dismissedAction = action;
	}

	// Callback contract for launch and dismiss events; an implementation is stored in
	// browserViewListener through the m-prefixed accessors.
	public static interface BrowserViewListener
	{
		void OnBrowserLaunched();

		void OnBrowserDismissed();
	}

	protected BrowserViewListener browserViewListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Root layout: the WebView fills the space above the bottom-aligned button bar.
		RelativeLayout layout = new RelativeLayout(this);

		if (webView != null)
		{
			webView = null;
		}
		// The bridge gets this Activity as its command handler, so commands the page sends arrive
		// at this Activity's handler methods.
		jsBridge = new RFMJSSDKBridge(this);
		webView = new MainWebView(this);

		// Window features must be requested before any content is set, so the progress feature is
		// requested before super.onCreate and setContentView; onProgressChanged later drives this
		// bar.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		super.onCreate(savedInstanceState);

		LinearLayout buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setId(BUTTONBAR_ID);
		// A weight sum of 100 with weight 25 per button gives each of the four buttons a quarter
		// of the bar's width.
		buttonLayout.setWeightSum(100);
		buttonLayout.setBackgroundColor(Color.LTGRAY);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RFMPvtUtils.getFillParentLP(), RFMPvtUtils.getFillParentLP());
		// Keeps the WebView from covering the bar; the rule refers to BUTTONBAR_ID, which is why
		// the bar's ID is set beforehand.
		relativeParams.addRule(RelativeLayout.ABOVE, BUTTONBAR_ID);
		layout.addView(webView, relativeParams);
		RFMPvtUtils.initialize(this);

		relativeParams = new RelativeLayout.LayoutParams(RFMPvtUtils.getFillParentLP(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		layout.addView(buttonLayout, relativeParams);

		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		backButtonParams.weight = 25;
		backButtonParams.gravity = Gravity.BOTTOM;

		ImageButton backButton = new ImageButton(this);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setId(BACK_BUTTON_ID);
		// Back starts disabled because a fresh WebView has no history; onPageFinished re-enables
		// it through updateNavigationButtons.
		setButtonEnabled(backButton, false);
		buttonLayout.addView(backButton, backButtonParams);
		Bitmap backb = RFMPvtUtils.getBitmap(getApplicationContext(), "bitmaps/back", true);
		backButton.setImageBitmap(backb);
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				goBack();

			}

		});
		ImageButton forwardButton = new ImageButton(this);
		forwardButton.setBackgroundColor(Color.TRANSPARENT);
		forwardButton.setId(FORWARD_BUTTON_ID);
		setButtonEnabled(forwardButton, false);
		forwardButton.setImageBitmap(RFMPvtUtils.getBitmap(getApplicationContext(), "bitmaps/forward", true));
		// Shares backButtonParams with the back button; the refresh and close buttons share a
		// second, identical params object.
		buttonLayout.addView(forwardButton, backButtonParams);
		forwardButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				goForward();

			}

		});

		ImageButton refreshButton = new ImageButton(this);
		refreshButton.setImageBitmap(RFMPvtUtils.getBitmap(getApplicationContext(), "bitmaps/reload", true));
		refreshButton.setBackgroundColor(Color.TRANSPARENT);
		backButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		backButtonParams.weight = 25;
		backButtonParams.gravity = Gravity.BOTTOM;
		buttonLayout.addView(refreshButton, backButtonParams);
		refreshButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Looks the WebView up by WEB_VIEW_ID at click time rather than reading the field.
				WebView webViewLocal = (WebView) findViewById(WEB_VIEW_ID);
				webViewLocal.reload();
			}
		});

		ImageButton closeButton = new ImageButton(this);
		closeButton.setImageBitmap(RFMPvtUtils.getBitmap(getApplicationContext(), "bitmaps/browser_close", true));
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		buttonLayout.addView(closeButton, backButtonParams);
		closeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The broadcast goes out before finish, so a receiver registered for the current
				// dismissedAction learns the browser closed.
				Intent dismissApp = new Intent();
				dismissApp.setAction(dismissedAction);
				sendBroadcast(dismissApp);
				if (RFMLog.canLogInfo())
				{
					Map<String, String> event = new WeakHashMap<String, String>();
					event.put("desc", "Browser view was closed");
					event.put("type", "close browser");
					RFMLog.formatLog("HTMLBrowserView", "userinteraction", event, 3);
				}
				finish();
			}

		});

		// Syncs the buttons with the new WebView's empty history; a button that findViewById
		// cannot find is skipped by updateNavigationButtons.
		this.updateNavigationButtons(webView);

		webView.setBackgroundColor(Color.LTGRAY);

		WebSettings webSettings = webView.getSettings();

		// Wide viewport plus overview mode makes pages laid out for desktop widths open zoomed out
		// to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// CookieManager is a process-wide singleton, so this turns cookie acceptance on for every
		// WebView in the app.
		CookieManager.getInstance().setAcceptCookie(true);

		Intent intent = this.getIntent();
		String uniqueIntent;
		// A caller can pick its own dismiss broadcast action through this extra; without it the
		// current static value is kept.
		uniqueIntent = intent.getStringExtra(HTMLBrowserView.CLOSE_INTENT_ACTION);
		if (uniqueIntent != null)
			HTMLBrowserView.setCloseIntentAction(uniqueIntent);

		webView.setId(WEB_VIEW_ID);

		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// setLayerType exists only from API 11; on those versions the WebView renders in software
		// when RFMPvtUtils reports hardware acceleration is not allowed.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && !RFMPvtUtils.isHwAccelerationAllowed())
		{
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		webView.setWebViewClient(new PageWebViewClient());

		setContentView(layout);

		// Created once per instance; the same client also updates the title bar progress and asks
		// the user about geolocation.
		if (chromeClient == null)
		{
			chromeClient = new VideoChromeClient();
		}

		webView.setWebChromeClient(chromeClient);
		webView.requestFocus(View.FOCUS_DOWN);

		// android.R.id.content is the frame that holds the layout set above, so the overlay added
		// to it sits on top of the browser.
		FrameLayout frameContentView = (FrameLayout) findViewById(android.R.id.content);
		if (customViewContainer == null)
		{
			customViewContainer = new FrameLayout(getApplicationContext());
			if ((customViewContainer != null) && (frameContentView != null))
			{
				customViewContainer.setBackgroundColor(Color.BLACK);
				customViewContainer.setVisibility(View.GONE);
				FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(RFMPvtUtils.getFillParentLP(), RFMPvtUtils.getFillParentLP());
				frameContentView.addView(customViewContainer, frameLayoutParams);

			}
		}
		String urlToLoad = null;
		Intent intentHTMLBrowserView;
		intentHTMLBrowserView = getIntent();
		urlToLoad = intentHTMLBrowserView.getStringExtra(HTMLBrowserView.CUST_URL);

		if (RFMLog.canLogInfo())
		{
			Map<String, String> event = new WeakHashMap<String, String>();
			event.put("url", urlToLoad);
			event.put("type", "open browser");
			RFMLog.formatLog("HTMLBrowserView", "userinteraction", event, 3);
		}
		// Starts the first load; PageWebViewClient then handles redirects and link clicks.
		webView.loadUrl(urlToLoad);

	}

	@Override
	public void onDestroy()
	{
		// Closes any advertising-info task started by processGetDeviceInfo before the Activity
		// goes away.
		if (advertisingTask != null)
		{
			advertisingTask.close();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// The back key first walks the WebView history; only when goBack reports no history does
		// the default key handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && goBack())
		{
			return true;
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	// Enables each history button only when the given view can move in that direction; a button
	// not found by ID is left alone.
	private void updateNavigationButtons(WebView view)
	{
		ImageButton backButton = (ImageButton) this.findViewById(BACK_BUTTON_ID);
		if (backButton != null)
		{
			if (!view.canGoBack())
			{
				setButtonEnabled(backButton, false);
			}
			else
			{
				setButtonEnabled(backButton, true);
			}
		}

		ImageButton forwardButton = (ImageButton) this.findViewById(FORWARD_BUTTON_ID);
		if (forwardButton != null)
		{
			if (!view.canGoForward())
			{
				setButtonEnabled(forwardButton, false);
			}
			else
			{
				setButtonEnabled(forwardButton, true);
			}
		}
	}

	// Disabled buttons are made non-clickable and dimmed. Above API 11 the float View alpha is
	// used (1.0 enabled, 0.25 disabled); otherwise the integer ImageView alpha on a 0-255 scale
	// (255 or 128). Any exception is swallowed and printed only at verbose log level.
	private void setButtonEnabled(ImageButton button, boolean enabled)
	{
		try
		{
			if (enabled)
			{
				button.setClickable(enabled);
				if (Build.VERSION.SDK_INT > 11)
				{
					button.setAlpha(1.0F);
				}
				else
				{
					button.setAlpha(255);
				}
			}
			else
			{
				button.setClickable(enabled);
				if (Build.VERSION.SDK_INT > 11)
				{
					button.setAlpha(.25F);
				}
				else
				{
					button.setAlpha(128);
				}
			}
		}
		catch (Exception ex)
		{
			if (RFMLog.canLogVerbose())
			{
				ex.printStackTrace();
			}
		}
	}

	// Returns true only if there was history to go back to, which lets onKeyDown fall back to
	// default back handling otherwise; any exception, such as the view not being found, yields
	// false.
	private boolean goBack()
	{
		boolean wentBack = false;
		try
		{
			WebView webViewLocal = (WebView) findViewById(WEB_VIEW_ID);
			if (webViewLocal.canGoBack())
			{
				webViewLocal.goBack();
				wentBack = true;
			}
		}
		catch (Exception ex)
		{
			if (RFMLog.canLogVerbose())
			{
				ex.printStackTrace();
			}
		}
		return wentBack;
	}

	// Mirrors goBack for the forward direction; the forward button ignores the result.
	private boolean goForward()
	{
		boolean wentForward = false;
		try
		{
			WebView webViewLocal = (WebView) findViewById(WEB_VIEW_ID);
			if (webViewLocal.canGoForward())
			{
				webViewLocal.goForward();
				wentForward = true;
			}
		}
		catch (Exception ex)
		{
			if (RFMLog.canLogVerbose())
			{
				ex.printStackTrace();
			}
		}
		return wentForward;
	}

	// WebViewClient that routes dialer, external-app and in-place loads and intercepts bridge
	// requests; it logs with RFMLog.i and RFMLog.e directly, where PageWebViewClient builds event
	// maps.
	private class HTMLWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Always returns true, so WebView never loads a URL on its own here. A tel: URL starts
			// ACTION_DIAL with FLAG_ACTIVITY_NEW_TASK, flagged app or video links go to an
			// external activity, and any other URL is loaded into the same view with loadUrl. A
			// failed dialer launch is only logged.
			if (url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					HTMLBrowserView.this.startActivity(intent);

				}
				catch (Exception ex)
				{
					RFMLog.e("HTMLBrowserView", "error", "exception in launching phone activity " + ex.getLocalizedMessage());
					return true;
				}
			}
			else if (RFMPvtUtils.isSpecialAppLink(url) || RFMPvtUtils.isVideoLink(url))
			{
				// Special app links and video links are opened by an external app.
				launchActionViewForExitingAppWithUrl(url);
				return true;
			}
			else
			{
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{

			// A null failing URL, or one without the fixed marker string, replaces the page with
			// about:blank; failures on marker URLs leave the page as it is.
			if ((failingUrl == null) || !failingUrl.contains("rfm_js.rfm.rubiconproject"))
			{
				// -2 is WebViewClient.ERROR_HOST_LOOKUP; only that code is logged, but every error
				// reaching this branch blanks the page.
				if (errorCode == -2)
				{// URL could not be loaded
					if (RFMLog.canLogInfo())
					{
						RFMLog.i("HTMLBrowserView", "custombrowser", "Could not load URL " + failingUrl);
					}
				}
				HTMLBrowserView.this.webView.loadUrl("about:blank");
			}

		}

		/**
		 * A failure to start the activity, such as no app handling the URL, is logged and
		 * otherwise ignored.
		 */
		private void launchActionViewForExitingAppWithUrl(String url)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				HTMLBrowserView.this.startActivity(intent);

			}
			catch (Exception ex)
			{
				RFMLog.e("HTMLBrowserView", "launchactivity", "exception in launching activity " + ex.getLocalizedMessage());
				return;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			// The history only settles once a load finishes, so the back and forward buttons are
			// refreshed here.
			updateNavigationButtons(view);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			// shouldInterceptRequest exists only from API 11, so older versions spot bridge
			// requests here; on this path the resource itself still loads normally.
			if (Build.VERSION.SDK_INT < 11)
			{
				if (RFMJSSDKBridge.isRFMJSRequest(url))
				{
					if (RFMLog.canLogVerbose())
					{
						RFMLog.v("HTMLBrowserView", "custombrowser", "Intercepting RFM JS request from onLoadResource, " + url);
					}

					if (jsBridge.processRFMJSRequest(url) && RFMLog.canLogVerbose())
					{
						RFMLog.v("HTMLBrowserView", "custombrowser", "RFM_JS command executed");
					}

				}
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			WebResourceResponse response = null;

			// Bridge requests are executed by jsBridge and answered with RFMJSSDKBridge's own
			// response instead of the network; other URLs get the default response, which lets
			// WebView load them normally.
			if (RFMJSSDKBridge.isRFMJSRequest(url))
			{
				if (RFMLog.canLogVerbose())
				{
					RFMLog.v("HTMLBrowserView", "custombrowser", "Intercepting RFM JS request  " + url);
				}

				if (jsBridge.processRFMJSRequest(url) && RFMLog.canLogVerbose())
				{
					RFMLog.v("HTMLBrowserView", "custombrowser", "RFM_JS command executed");
				}

				response = RFMJSSDKBridge.getWebResourceResponseForRFMJS(url);

			}
			else
			{
				response = super.shouldInterceptRequest(view, url);
			}

			return response;
		}
	}

	/**
	 * Interface for passing data between the page's JavaScript and the host code.
	 */
	protected class HtmlJavaScriptInterface
	{
		/**
		 * Logs the given HTML only at verbose level and has no other effect.
		 */
		public void processHTML(String html)
		{
			if (RFMLog.canLogVerbose())
			{
				RFMLog.v("HTMLBrowserView", "custombrowser", "content:" + html);
			}

		}

		public void logMessage(String message)
		{
			if (RFMLog.canLogVerbose())
			{
				RFMLog.v("HTMLBrowserView", "custombrowser", "message = " + message);
			}
		}
	}

	// Chrome client with alert logging, title-bar progress and custom-view handling; it grants
	// geolocation to any origin without asking the user.
	private class HTMLBrowserWebChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			try
			{
				if (RFMLog.canLogVerbose())
				{
					RFMLog.v("HTMLBrowserView", "jsalert", "message:" + message);
				}
			}
			catch (Exception ex)
			{

			}

			// Returning true marks the alert as handled, so WebView shows no dialog of its own.
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			try
			{
				RFMLog.v("HTMLBrowserView", "consolemessage", consoleMessage.message() + " " + consoleMessage.sourceId());
			}
			catch (Exception ex)
			{

			}

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// Activities and WebViews measure progress with different scales.

			try
			{
				Activity activity = (Activity) view.getContext();
				activity.setTitle("Loading...");
				// WebView reports progress on a 0-100 scale while Activity.setProgress takes
				// 0-10000, so 37 becomes 3700 and 100 fills the bar.
				activity.setProgress(progress * 100);
				if (progress == 100)
				{

					// When loading completes, the title becomes the page title, or the URL when
					// the page has none, and the progress bar is hidden.
					if (view.getTitle() != null)
					{
						activity.setTitle(view.getTitle());
					}
					else
					{
						activity.setTitle(view.getUrl());
					}
					activity.setProgressBarVisibility(false);
				}
			}
			catch (Exception ex)
			{

			}
		}

		@Override
		public View getVideoLoadingProgressView()
		{
			// WebView shows this spinner while a video buffers, before the custom view starts
			// playing.
			ProgressBar mVideoProgressView = new ProgressBar(HTMLBrowserView.this);
			return mVideoProgressView;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
		{
			webView.setVisibility(View.GONE);
			customViewCallback = callback;
			// Only one custom view at a time: a request arriving while one is shown is ended at
			// once through its own callback.
			if (customView != null)
			{
				callback.onCustomViewHidden();
			}
			else
			{
				customViewContainer.addView(view);
				customView = view;
				customViewContainer.setVisibility(View.VISIBLE);
				// Only a FrameLayout whose focused child is a VideoView gets player controls, full
				// screen and listeners; any other custom view is just displayed in the overlay.
				if (view instanceof FrameLayout)
				{
					FrameLayout frame = (FrameLayout) view;
					if (frame.getFocusedChild() instanceof VideoView)
					{
						VideoView vv = (VideoView) frame.getFocusedChild();
						videoView = vv;
						MediaController mediaController = new MediaController(HTMLBrowserView.this);
						vv.setMediaController(mediaController);
						Activity a = (Activity) vv.getContext();
						int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
						a.getWindow().setFlags(fullScreen, fullScreen);
						vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								if (videoView != null)
								{
									videoView.stopPlayback();
									videoView = null;
								}
								customViewCallback.onCustomViewHidden();

								try
								{
									mp.stop();
									mp.release();
								}
								catch (Exception ex)
								{
									RFMLog.e("HTMLBrowserView", "error", "Error while ending media player " + ex.getMessage());
								}

								onHideCustomView();
							}
						});

						vv.setOnErrorListener(new MediaPlayer.OnErrorListener()
						{

							@Override
							public boolean onError(MediaPlayer mp, int what, int extra)
							{
								RFMLog.e("HTMLBrowserView", "error", String.format("MP onError err:%x,xtra=%x", what, extra));
								try
								{
									mp.stop();
									mp.reset();
									mp.release();
								}
								catch (Exception ex)
								{
									RFMLog.e("HTMLBrowserView", "error", "Error while ending media player " + ex.getMessage());
								}
								return false;
							}

						});

						vv.setOnKeyListener(new View.OnKeyListener()
						{

							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event)
							{
								if (RFMLog.canLogVerbose())
								{
									RFMLog.v("HTMLBrowserView", "videoview", "Custom view container key event:" + keyCode);

								}

								boolean consumed = false;
								// Handle the back press here
								if (keyCode == KeyEvent.KEYCODE_BACK)
								{

									if (v instanceof VideoView)
									{
										((VideoView) v).stopPlayback();
									}

									customViewCallback.onCustomViewHidden();
									consumed = true;

								}

								return consumed;
							}

						});

						vv.requestFocus(View.FOCUS_DOWN);
						vv.start();

					}

				}
			}
		}

		@Override
		public void onHideCustomView()
		{
			if (customView != null)
			{
				customView.setVisibility(View.GONE);
				customViewContainer.removeView(customView);
				customView = null;
				customViewContainer.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// Grants location to the origin straight away; retain=false keeps the grant from being
			// remembered.
			callback.invoke(origin, true, false);
		}

	}

	// BaseWebView variant whose shouldAllowUrlLoading returns true for every URL and whose ad
	// issue report does nothing.
	class BrowserWebView extends BaseWebView
	{

		public BrowserWebView(Context context)
		{
			super(context);
		}

		protected boolean shouldAllowUrlLoading()
		{
			boolean allowed = true;
			return allowed;
		}

		@Override
		protected void sendAdIssueData()
		{

		}

		@Override
		protected void setHasDetectedUserTouch(boolean value)
		{
			hasDetectedUserTouch = value;

		}

		@Override
		protected boolean isUserTouchAllowed()
		{
			throw new AbstractMethodError();
		}
	}

	// BaseWebView used as the browser's WebView: ad issue reports are dropped, touches are always
	// allowed, and the touch flag is stored in the inherited hasDetectedUserTouch field.
	class MainWebView extends BaseWebView
	{
		public MainWebView(Context context)
		{
			super(context);
		}

		@Override
		protected void sendAdIssueData()
		{

		}

		@Override
		protected void setHasDetectedUserTouch(boolean value)
		{
			hasDetectedUserTouch = value;
		}

		@Override
		protected boolean isUserTouchAllowed()
		{
			return true;
		}
	}

	// Custom WebChromeClient for supporting video and geolocation
	private class VideoChromeClient extends WebChromeClient
	{

		/**
		 * Confirms the alert after logging so the page's script continues, and returns true so no
		 * dialog appears.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			try
			{
				if (RFMLog.canLogVerbose())
				{
					RFMLog.v("HTMLBrowserView", "jsalert", "message:" + message);
				}
			}
			catch (Exception ex)
			{

			}

			result.confirm();
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			try
			{
				RFMLog.v("HTMLBrowserView", "consolemessage", consoleMessage.message() + " " + consoleMessage.sourceId());
			}
			catch (Exception ex)
			{

			}

			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// Activities and WebViews measure progress with different scales.

			try
			{
				Activity activity = (Activity) view.getContext();
				activity.setTitle("Loading...");
				// Same 0-100 to 0-10000 scaling as the window expects; for example 50 sets 5000.
				activity.setProgress(progress * 100);
				if (progress == 100)
				{

					if (view.getTitle() != null)
					{
						activity.setTitle(view.getTitle());
					}
					else
					{
						activity.setTitle(view.getUrl());
					}
					activity.setProgressBarVisibility(false);
				}
			}
			catch (Exception ex)
			{

			}
		}

		@Override
		public View getVideoLoadingProgressView()
		{
			ProgressBar mVideoProgressView = new ProgressBar(HTMLBrowserView.this);
			return mVideoProgressView;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
		{
			// The WebView is hidden and the callback stored before the check below, so later
			// listeners always release whichever view is current.
			webView.setVisibility(View.GONE);
			customViewCallback = callback;
			if (customView != null)
			{
				callback.onCustomViewHidden();
			}
			else
			{
				customViewContainer.addView(view);
				customView = view;
				customViewContainer.setVisibility(View.VISIBLE);
				if (view instanceof FrameLayout)
				{
					FrameLayout frame = (FrameLayout) view;
					if (frame.getFocusedChild() instanceof VideoView)
					{
						// Plays the video full screen with a MediaController, installing the
						// completion, error and back-key listeners before start so that no event
						// is missed.
						VideoView vv = (VideoView) frame.getFocusedChild();
						videoView = vv;
						MediaController mediaController = new MediaController(HTMLBrowserView.this);
						vv.setMediaController(mediaController);
						Activity a = (Activity) vv.getContext();
						int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
						a.getWindow().setFlags(fullScreen, fullScreen);
						vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							@Override
							public void onCompletion(MediaPlayer mp)
							{
								// Cleanup order: stop and forget the VideoView, tell WebView the
								// view is gone, release the player, then restore the WebView and
								// window through onHideCustomView.
								if (videoView != null)
								{
									videoView.stopPlayback();
									videoView = null;
								}
								customViewCallback.onCustomViewHidden();

								try
								{
									mp.stop();
									mp.release();
								}
								catch (Exception ex)
								{
									RFMLog.e("HTMLBrowserView", "error", "Error while ending media player " + ex.getMessage());
								}

								onHideCustomView();
							}
						});

						vv.setOnErrorListener(new MediaPlayer.OnErrorListener()
						{

							@Override
							public boolean onError(MediaPlayer mp, int what, int extra)
							{
								RFMLog.e("HTMLBrowserView", "error", String.format("MP onError err:%x,xtra=%x", what, extra));
								try
								{
									mp.stop();
									mp.reset();
									mp.release();
								}
								catch (Exception ex)
								{
									RFMLog.e("HTMLBrowserView", "error", "Error while ending media player " + ex.getMessage());
								}
								// Returning false reports the error as unhandled, and MediaPlayer
								// then calls the completion listener, which runs the cleanup
								// above.
								return false;
							}

						});

						vv.setOnKeyListener(new View.OnKeyListener()
						{

							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event)
							{
								if (RFMLog.canLogVerbose())
								{
									RFMLog.v("HTMLBrowserView", "videoview", "Custom view container key event:" + keyCode);

								}

								// Back while the video has focus stops playback and reports the
								// view hidden; every other key is left unconsumed for normal
								// handling.
								boolean consumed = false;
								// Handle the back press here
								if (keyCode == KeyEvent.KEYCODE_BACK)
								{

									if (v instanceof VideoView)
									{
										((VideoView) v).stopPlayback();
									}

									customViewCallback.onCustomViewHidden();
									consumed = true;

								}

								return consumed;
							}

						});

						vv.requestFocus(View.FOCUS_DOWN);
						vv.start();

					}

				}
			}
		}

		@Override
		public void onHideCustomView()
		{
			// Does nothing when no custom view is shown; otherwise removes it, hides the overlay,
			// shows the WebView again and clears the FLAG_FULLSCREEN set when the video started.
			if (customView != null)
			{
				customView.setVisibility(View.GONE);
				customViewContainer.removeView(customView);
				customView = null;
				customViewContainer.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
		{
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			final String geoOrigin = origin;
			final GeolocationPermissions.Callback geoCallback = callback;
			// The user decides: OK grants and Cancel denies location for this origin, retain=false
			// means the answer is not remembered, and the dialog cannot be dismissed without
			// choosing.
			new AlertDialog.Builder(HTMLBrowserView.this)
					.setMessage(origin + " would like to use your location")
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							geoCallback.invoke(geoOrigin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							geoCallback.invoke(geoOrigin, false, false);
						}
					})
					.show();
		}

	}

	private class PageWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Installed by onCreate. Returning true for every URL keeps all routing here; when the
			// dialer launch succeeds, control falls through to the final return true.
			if (url.startsWith("tel:"))
			{
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					HTMLBrowserView.this.startActivity(intent);

				}
				catch (Exception ex)
				{
					RFMLog.e("HTMLBrowserView", "error", "exception in launching phone activity " + ex.getLocalizedMessage());
					return true;
				}
			}
			else if (RFMPvtUtils.isSpecialAppLink(url) || RFMPvtUtils.isVideoLink(url))
			{
				// Special app links and video links are opened by an external app.
				launchActionView(url);
				return true;
			}
			else
			{
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{

			// Marker URLs are exempt from blanking. Every other failure swaps the page for
			// about:blank on the Activity's webView field rather than the callback's view, after
			// logging host lookup failures as a structured event.
			if ((failingUrl == null) || !failingUrl.contains("rfm_js.rfm.rubiconproject"))
			{
				if (errorCode == -2)
				{// URL could not be loaded
					if (RFMLog.canLogInfo())
					{
						Map<String, String> event = new WeakHashMap<String, String>();
						event.put("url", failingUrl);
						event.put("type", "Failed to load");
						RFMLog.formatLog("HTMLBrowserView", "error", event, 3);
					}
				}
				HTMLBrowserView.this.webView.loadUrl("about:blank");
			}

		}

		/**
		 * When no activity accepts the intent, a structured error event with the exception text
		 * and URL is logged at error level.
		 */
		private void launchActionView(String dataString)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataString));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				HTMLBrowserView.this.startActivity(intent);

			}
			catch (Exception ex)
			{
				if (RFMLog.canLogErr())
				{
					Map<String, String> event = new WeakHashMap<String, String>();
					event.put("error", ex.toString());
					event.put("url", dataString);
					event.put("type", "Failed to launch");
					RFMLog.formatLog("HTMLBrowserView", "error", event, 1);
				}
				return;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			updateNavigationButtons(view);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			// Pre-API 11 path for bridge requests, matching the interception below.
			if (Build.VERSION.SDK_INT < 11)
			{
				if (RFMJSSDKBridge.isRFMJSRequest(url))
				{
					if (RFMLog.canLogVerbose())
					{
						RFMLog.v("HTMLBrowserView", "custombrowser", "Intercepting RFM JS request from onLoadResource, " + url);
					}

					if (jsBridge.processRFMJSRequest(url) && RFMLog.canLogVerbose())
					{
						RFMLog.v("HTMLBrowserView", "custombrowser", "RFM_JS command executed");
					}

				}
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			WebResourceResponse response = null;

			// Bridge URLs never reach the network: jsBridge runs the command and RFMJSSDKBridge
			// supplies the response body.
			if (RFMJSSDKBridge.isRFMJSRequest(url))
			{
				if (RFMLog.canLogVerbose())
				{
					RFMLog.v("HTMLBrowserView", "custombrowser", "Intercepting RFM JS request  " + url);
				}

				if (jsBridge.processRFMJSRequest(url) && RFMLog.canLogVerbose())
				{
					RFMLog.v("HTMLBrowserView", "custombrowser", "RFM_JS command executed");
				}

				response = RFMJSSDKBridge.getWebResourceResponseForRFMJS(url);

			}
			else
			{
				response = super.shouldInterceptRequest(view, url);
			}

			return response;
		}
	}

	public HTMLBrowserView.BrowserViewListener getmBrowserViewListener()
	{
		return this.browserViewListener;
	}

	public void setmBrowserViewListener(HTMLBrowserView.BrowserViewListener mBrowserViewListener)
	{
		this.browserViewListener = mBrowserViewListener;
	}

	@Override
	public boolean processGetDeviceInfo(HashMap<String, String> params)
	{
		// Starts the asynchronous advertising-info fetch with this Activity as both context and
		// result handler; the result arrives in sendAdvertisingInfo. Returns whether a task was
		// created.
		advertisingTask = GooglePlayServicesTask.fetchAdvertisingInfoAsTask(this, this, HTMLBrowserView.class.getSimpleName());
		return advertisingTask != null;
	}

	@Override
	public void sendAdvertisingInfo(HashMap<String, String> info, Context context, String callerTag)
	{
		// jsBridge builds a script from the info with an empty function name, and loading it as a
		// URL runs it in the current page; load errors are printed only at verbose level.
		String jsFunctionName = "", contentForJSWebView;
		contentForJSWebView = jsBridge.getDeviceInfoScript(info, jsFunctionName);

		try
		{
			webView.loadUrl(contentForJSWebView);
		}
		catch (Exception ex)
		{

			if (RFMLog.canLogVerbose())
			{
				ex.printStackTrace();
				RFMLog.v("HTMLBrowserView", "error", "Errors while sending device information to Webkit");
			}
		}
	}

	@Override
	public void sendAsyncTaskResponse(String url, String content, String errorMessage)
	{
		// Null content is ignored. Otherwise the content is shown as UTF-8 text/html with url as
		// its base, so relative links in it resolve against url.
		if (content != null)
		{
			webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", "");
		}
	}
}
