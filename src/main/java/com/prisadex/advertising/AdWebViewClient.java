package com.prisadex.advertising;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView client serves as a a way to catch callbacks generated when WebViews
 * load resources
 */
final class AdWebViewClient extends WebViewClient {
    
    /**
     * The browser view this client serves
     */
    private AdBrowserView browser;
    
    /**
     * Creates a new AdWebViewClient instance
     * @param b the browser view to serve
     */
    public AdWebViewClient(AdBrowserView b) {
        browser = b;
    }  
    
    /**
     * Determine if the input URL is a direct click through or not
     * @return false always, the embedded browser loads every URL itself
     * 
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
        return false;
    }
    
    /**
     * {@inheritDoc}
     * 
     * Hides the progress indicator once the page has loaded.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
        this.browser.toggleProgressIndicator(false);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public final void onPageStarted(WebView view, final String url, Bitmap favicon) {
      //Adds a breadcrumb for the ad event.
      ThriftAdSource.logVerbose("Adding breadcrumb: " + url + " to the adevent in page started...");
      if (this.browser.adView.event != null) {
          this.browser.adView.event.addBreadCrumbUrl(url);
      }
      
      // hooking progressbar on
      this.browser.toggleProgressIndicator(true);
    }
}
