/*
 * Shows an expanded ad full screen over the current activity, in a web view loaded from the ad's
 * unpacked HTML. renderLayout builds and attaches the view and slides it up from the bottom;
 * dismiss slides it back down. One animation listener handles both directions, choosing by the
 * dismissed flag: after the slide-in it hides the title bar and goes fullscreen, and around the
 * slide-out it restores them, destroys the web view, restores the saved orientation and removes
 * the view. The banner view hears about every animation end, and key, touch and trackball events
 * are all consumed.
 */
package com.prisadex.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.prisadex.analytics.MMEvent;

import java.io.File;
import java.io.IOException;

final class ExpandedAdView extends AdView implements Animation.AnimationListener {
    private AdWebView webView;
    private boolean dismissed = false;
    private AdCreative cachedAd;
    private Activity activity;
    private ViewGroup titleContainer;
    /**
     * Orientation requested before portrait was forced; put back when the dismiss animation ends.
     */
    private int savedOrientation;
    private String htmlPath;
    private AdController bridge;
    private BannerAdView bannerAdView;

    protected final void renderLayout() {
        activity = AdManager.getInstance().getCurrentActivity();
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.webView = new AdWebView(getContext());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new SilentChromeClient(this));

        this.bridge = new AdController(getContext(), this);

        this.webView.setWebViewClient(this.bridge);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        // The same AdController handles navigation as the WebViewClient and is exposed to the
        // page's JavaScript under the name MMBridge.
        this.webView.addJavascriptInterface(this.bridge, "MMBridge");

        this.htmlPath = String.format("%s/%s/%s/%s", getContext().getFilesDir(),
                "medialytics", cachedAd.adID, cachedAd.expandedMainFile);

        DisplayInfo di = DisplayInfo.getInstance();
        di.getDpi(getContext());
        String sizes = di.getWidth(getContext()) + "x" + di.getHeight(getContext());

        this.webView.populateTokens(cachedAd, bannerAdView.mRand);
        this.webView.setExtraReplacements(bannerAdView.mCustomMacros);

        File adsRoot = new File(getContext().getFilesDir(), "medialytics");
        File adFolder = new File(adsRoot, String.valueOf(cachedAd.adID));
        // Loads only if the ad folder lies inside the ads root and the HTML inside the ad folder,
        // after resolving ".." and links. Example: expandedMainFile "../other/page.html" resolves
        // outside the folder, so nothing loads and the error is logged, though the view is still
        // shown.
        if (isWithin(adsRoot, adFolder) && isWithin(adFolder, new File(htmlPath))) {
            this.webView.loadHtml(htmlPath);
        } else {
            ThriftAdSource.logError("Expanded ad file is outside the ad folder: " + htmlPath);
        }

        android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
            android.widget.RelativeLayout.LayoutParams.FILL_PARENT,
            android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.addView(this.webView, layoutParams);
        this.setGravity(Gravity.CENTER);

        // Opaque ads get a black backdrop; any other value makes the web view background
        // transparent (color 0).
        if (cachedAd.transparentView == 0) {
            this.setBackgroundColor(Color.BLACK);
        } else {
            webView.setBackgroundColor(0);
        }

        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Slide the expanded view up from the bottom of the screen
        TranslateAnimation ta = new TranslateAnimation(0.0f, 0.0f, di.getHeight(getContext()), 0.0f);
        // Lasts 1000 ms; this view is the listener, so onAnimationEnd finishes the entry while
        // dismissed is still false.
        ta.setDuration(1000);
        ta.setAnimationListener(this);
        this.startAnimation(ta);
        this.invalidate();
        this.requestLayout();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Attaches to the activity's content frame, then raises and focuses itself so key events
        // reach onKeyDown.
        ViewGroup vg = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        vg.addView(this);
        this.bringToFront();
        this.requestFocus();
        this.startDurationTimer();
    }

    private static boolean isWithin(File base, File file) {
        try {
            // The trailing separator stops a sibling sharing the prefix: with base
            // /files/medialytics/42, /files/medialytics/420/a.html fails. A path equal to the base
            // also fails, and an IOException counts as outside.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public ExpandedAdView(Context context, AdCreative ad, BannerAdView aView) {
        super(context);

        cachedAd = ad;
        bannerAdView = aView;
    }

    @Override
    protected final void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Entry branch: for opaque ads the title bar is hidden only after the slide-in has
        // finished.
        if (!dismissed) {
            if (cachedAd.transparentView == 0) {
                View title = activity.getWindow().findViewById(android.R.id.title);

                if (title != null) {
                    titleContainer = (ViewGroup)title.getParent();
                    if (titleContainer != null)
                        titleContainer.setVisibility(View.GONE);
                }

                // 1024 = fullscreen window flag
                activity.getWindow().addFlags(1024);
            }

            this.bringToFront();
            this.requestFocus();
        }

        if (dismissed) {
            // Exit branch: the collapse time set in dismiss is overwritten with the time the
            // slide-out ends, then the web view is destroyed and the view removed.
            Long currTime = System.currentTimeMillis();
            event.setNumberForKey("MMAdCollapse", currTime.doubleValue());
            this.webView.destroy();
            this.activity.setRequestedOrientation(savedOrientation);
            ViewGroup vg = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
            vg.removeView(this);
        }

        // Reached at the end of both the entry and the exit animation.
        bannerAdView.expandFinished();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // At the start of the slide-out, opaque ads get the title bar and non-fullscreen window
        // back, undoing what onAnimationEnd did after the slide-in.
        if (dismissed) {
            if (cachedAd.transparentView == 0) {
                View title = activity.getWindow().findViewById(android.R.id.title);

                if (title != null) {
                    titleContainer = (ViewGroup)title.getParent();
                    if (titleContainer != null)
                        titleContainer.setVisibility(View.VISIBLE);
                }

                activity.getWindow().clearFlags(1024);
            }
        }
    }

    @Override
    public final int getSlotType() {
        return 2;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Here event is the KeyEvent parameter, not the inherited event field. Every key is
        // consumed, and only Back dismisses.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
        }

        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps touches from reaching the views underneath.
        return true;
    }

    @Override
    public final boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        ThriftAdSource.logVerbose("View visiblility: " + this.getVisibility());

        // The sensor is registered each time the window becomes visible or the view gains focus.
        if (visibility == View.VISIBLE)
            bridge.registerSensor();
    }

    @Override
    protected final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        ThriftAdSource.logVerbose("Gaining Focus: " + gainFocus);

        if (gainFocus)
            bridge.registerSensor();
    }

    @Override
    protected final void dismiss() {
        webView.stopLoading();
        // dismissed has to be set before the animation starts so both listener callbacks take
        // their exit branches.
        dismissed = true;
        unLoading = true;
        bridge.cleanUp();
        event.setNumberForKey("MMAdCollapse", (double) System.currentTimeMillis());
        Display display = AdDownloadHandler.getDisplay(getContext());
        // Slides down from its current place by the full display height.
        TranslateAnimation ta = new TranslateAnimation(0.0F, 0.0F, 0.0F, display.getHeight());
        ta.setDuration(1000);
        ta.setAnimationListener(this);
        this.startAnimation(ta);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        // Hands the event, with its collapse time, to the banner view.
        this.bannerAdView.setEvent(event);
        this.stopDurationTimer();
    }

    @Override
    protected final AdCreative getCachedAd() {
        return cachedAd;
    }

    @Override
    protected final AdWebView getWebView() {
        return webView;
    }

    protected final void setEvent(MMEvent e) {
        event = e;
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        ThriftAdSource.logVerbose("State Changed...");
    }

    @Override
    protected final void loadCachedAd(AdCreative ca) {

    }

    @Override
    protected final void launchPrisadexBrowser(String url) {
        // Ignored once dismissal has begun. URLs ending in m4v, .3gp or .mov open in an external
        // player as video/mp4; all others open in an AdBrowserView created with this view.
        if (!dismissed) {
            ThriftAdSource.logDebug("Raw URL: " + url);

            if (url.endsWith("m4v") || url.endsWith(".3gp") || url.endsWith(".mov")) {
                if (!url.startsWith("http") && !url.startsWith("file://")) {
                    if (!url.startsWith("/")) {
                        url = String.format("file://%s/%s/%s/%s", getContext().getFilesDir(),
                                "medialytics", cachedAd.adID, url);
                    } else {
                        url = "file://" + url;
                    }
                }

                Intent i = new Intent();
                i.setAction("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), "video/mp4");
                event.incrementNumberForKey("MMAdClickThru_Video");
                getContext().startActivity(i);
            } else {
                event.incrementNumberForKey("MMAdClickThru_Browser");
                AdBrowserView adb = new AdBrowserView(getContext(), this);
                adb.setInitialUrl(url);
                adb.renderLayout();
            }
        }
    }
}
