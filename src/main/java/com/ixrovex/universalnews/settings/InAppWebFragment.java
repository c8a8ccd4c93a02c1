/*
 * Shows either a bundled HTML asset or a web page in a WebView, chosen by the "type" and "uri"
 * arguments that newInstance, or a caller building the same Bundle, supplies. onCreateView
 * inflates the layout and wires two clients before loading the content. The WebViewClient keeps
 * navigation inside the view, hands mailto links to an email intent and injects the market name
 * and URL into each finished page. The WebChromeClient drives the progress bar. Local assets are
 * read into one string, get their version placeholder replaced and are loaded as HTML.
 */
package com.ixrovex.universalnews.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.RedEye_CTA.R;
import com.ensighten.Ensighten;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.universalnews.util.UIUtilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InAppWebFragment extends Fragment {

	private ProgressBar mProgressBar;
	private WebView mWebView;
	
	
	/**
	 * Type 0 means uri is an asset file name and type 1 means a web URL; any other type makes
	 * onCreateView load nothing.
	 */
	public static InAppWebFragment newInstance(int type, String uri) {
		Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.settings.InAppWebFragment", "newInstance",
				new Object[]{Integer.valueOf(type), uri});
		InAppWebFragment f = new InAppWebFragment();
		 
        // Supply the content type and uri as arguments.
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("uri", uri);
        f.setArguments(b);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		Ensighten.processView(this, "onCreate");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onCreateView",
				new Object[]{inflater, container, savedInstanceState});

		View v;
		v = inflater.inflate(R.layout.about_us_info, container, false);
		mProgressBar = (ProgressBar) v.findViewById(R.id.appinfo_progressbar);
		
		mWebView = (WebView) v.findViewById(R.id.appinfo_webview);
		// JavaScript must be on for the replace calls that are injected after each page finishes
		// loading.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// FAQ pages stay hidden until onPageFinished has injected the substitutions, so the
		// unreplaced text is not shown; the "uri" argument must be present, since it is
		// dereferenced here.
		if (getArguments().getString("uri").contains("faq")) {
			mWebView.setVisibility(View.GONE);
		}
				
		mWebView.setWebViewClient(new WebViewClient() {
			/*
			 * This is called when a new url is loaded. Always returns true to
			 * tell webView that the application has dealt with the url.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Ensighten.evaluateEvent(this, "shouldOverrideUrlLoading", new Object[]{view, url});
				// check if is a mailto request
		        if (url.startsWith("mailto:"))  {
		            // A mailto link is split into recipient, subject, body and cc and handed to an
		            // email intent instead of being loaded in the view.
		            MailTo mt = MailTo.parse(url);
		            Intent intent = UIUtilities.newEmailIntent(mt.getTo(),mt.getSubject(), mt.getBody(), mt.getCc());
		            startActivity(intent);
		      
		            return true;
		        } else {
		            // Every other URL loads in this same WebView; returning true tells it that the
		            // app has handled the navigation.
		            view.loadUrl(url);
		            return true;
		        }
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Ensighten.evaluateEvent(this, "onPageFinished", new Object[]{view, url});
				super.onPageFinished(view, url);
				// getString needs the fragment attached to an activity, so a page that finishes
				// after the fragment is gone is ignored.
				if (!InAppWebFragment.this.isAdded() || InAppWebFragment.this.isRemoving() ||
				        InAppWebFragment.this.isDetached() || InAppWebFragment.this.getActivity() == null) {
				    return;
				}

				// Builds calls to a replace function that the page itself must define, each
				// passing the text to find and its substitute taken from string resources.
				String replaceCommandName = "javascript:replace('" + getString(R.string.faq_market_name_sub_string)
						+ "', '" + getString(R.string.market_name) + "');";
				String replaceCommandUrl = "javascript:replace('" + getString(R.string.faq_market_url_sub_string)
						+ "', '" + getString(R.string.website_name) + "');";
				// Injecting market name and market url into the webpage
				// if SDK version is lower than 19 execute javascript by this way
					if (Build.VERSION.SDK_INT < 19) {
						// evaluateJavascript exists only from API 19, so older devices run the
						// same code as javascript: URLs.
						view.loadUrl(replaceCommandName);
						view.loadUrl(replaceCommandUrl);
					} else {
						view.evaluateJavascript(replaceCommandName, null);
						view.evaluateJavascript(replaceCommandUrl, null);
					}								
					// Reveals the FAQ page hidden in onCreateView now that its text has been
					// substituted.
					if (getArguments().getString("uri").contains("faq")) {
						mWebView.setVisibility(View.VISIBLE);
					}
				
			}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				Ensighten.evaluateEvent(this, "onProgressChanged", new Object[]{view, Integer.valueOf(progress)});
				// At 100 the bar fades from opaque to transparent over 750 ms and is hidden; any
				// lower value shows it again, for example when a tapped link starts a new load.
				mProgressBar.setProgress(progress);
				// fade out the progress bar once loading is complete
				if (progress == 100) {
					AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
					anim.setDuration(750);
					mProgressBar.startAnimation(anim);
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Type 0 reads a bundled asset and type 1 loads a URL, matching the values newInstance
		// documents.
		if (getArguments().getInt("type") == 0) {
			String fileUrl = getArguments().getString("uri");
			show_local(fileUrl);
		} else if (getArguments().getInt("type") == 1) {
			String webUrl = getArguments().getString("uri");
			show_web(webUrl);
		}
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
		// Stops any load still in progress when the fragment is destroyed.
		mWebView.stopLoading();
		
		super.onDestroy();
	}
	
	private void show_web(String url) {
		Ensighten.evaluateEvent(this, "show_web", new Object[]{url});
		mWebView.loadUrl(url);
	}

	private void show_local(String filename) {
		Ensighten.evaluateEvent(this, "show_local", new Object[]{filename});
		try {
			String strLine;
			String lines = "";
			InputStream fstream = getActivity().getAssets().open(filename);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			// Lines are joined without separators, so line breaks in the asset are dropped. For
			// example, "a" and "b" on two lines become "ab", which matters inside pre blocks or
			// inline scripts.
			while ((strLine = br.readLine()) != null) {
				lines += strLine;
			}
			// Closing the outer stream also closes the asset stream under it.
			in.close();

			// handle the versionEscape so we put the correct version in the html
			lines = lines.replace("versionEscape", 
					getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
			
			// After each "versionEscape" has been replaced by the app's versionName, the HTML is
			// loaded with the fixed base URL shown, which relative links resolve against.
			mWebView.loadDataWithBaseURL("http://fake.fake", lines,
					"text/html", "utf-8", null);
		} catch (Exception e) { // Catch exception if any
			// A missing asset or a failed package lookup is only logged, leaving the WebView
			// empty.
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityCreated", new Object[]{bundle});
		super.onActivityCreated(bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
				new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onAttach", new Object[]{activity});
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDestroyView", null);
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onDetach", null);
		super.onDetach();
	}

	@Override
	public void onPause() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
		super.onPause();
		Ensighten.processView(this, "onPause");
	}

	@Override
	public void onResume() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
		super.onResume();
		Ensighten.processView(this, "onResume");
	}

	@Override
	public void onStart() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
		super.onStart();
		Ensighten.processView(this, "onStart");
	}

	@Override
	public void onStop() {
		EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
		super.onStop();
	}

	@Override
	public void onViewStateRestored(Bundle bundle) {
		EnsightenActivityHandler.onLifecycleMethod(this, "onViewStateRestored", new Object[]{bundle});
		super.onViewStateRestored(bundle);
		Ensighten.processView(this, "onViewStateRestored");
	}
}
