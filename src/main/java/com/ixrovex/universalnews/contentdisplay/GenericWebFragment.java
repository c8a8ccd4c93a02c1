package com.ixrovex.universalnews.contentdisplay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrovex.universalnews.util.Constants;

/**
 * Shows a web page inside the app, for links that are neither the site's own articles nor store
 * links. Links followed on the page open in the same view.
 */
public class GenericWebFragment extends Fragment {

    private WebView mWebView;

    public static Fragment newInstance(String url) {
        GenericWebFragment fragment = new GenericWebFragment();
        Bundle args = new Bundle();
        args.putString(Constants.WEB_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getArguments().getString(Constants.WEB_URL));
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
        super.onDestroyView();
    }
}
