package com.ixrovex.universalnews.contentdisplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays an embedded video: the page at "destURL" in a full-screen web view. Back goes back in the
 * page's history, or closes the screen when "closeOnBack" is set or there is no history.
 */
public class VideoWebIntentViewActivity extends Activity {

    private WebView mWebView;
    private boolean mCloseOnBack;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCloseOnBack = getIntent().getBooleanExtra("closeOnBack", false);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        setContentView(mWebView);
        mWebView.loadUrl(getIntent().getStringExtra("destURL"));
    }

    @Override
    public void onBackPressed() {
        if (!mCloseOnBack && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
