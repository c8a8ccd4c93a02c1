/*
 * Shows a full-window embedded web browser that slides in over the current activity's content and
 * slides back out when closed. setInitialUrl must be called before renderLayout. renderLayout
 * builds the web view and control bar, hides the title and status bars, starts loading initialUrl
 * and attaches this view to the window's content frame. As pages load, the AdWebViewClient calls
 * toggleProgressIndicator, which swaps the refresh button for a spinner and syncs the back and
 * forward buttons. dismiss starts the slide-out, and onAnimationEnd then tears the view down and
 * restores the window state.
 */
package com.prisadex.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Embedded browser view that slides in over the current activity's content
 * 
 * 
 */
final class AdBrowserView extends RelativeLayout implements Animation.AnimationListener {
    
    /**
     * Fetched from AdManager in renderLayout and null until then, so dismiss and the animation
     * callbacks rely on renderLayout having run first.
     */
    private Activity activity;
    
    private Button backButton;
    private Button forwardButton;
    private Button refreshButton;
    private RelativeLayout controlBar;
    private ProgressBar progressBar;
    
    private LinearLayout contentLayout;
    
    WebView webView;
        
    /**
     * Orientation the activity requested before renderLayout cleared it; it is restored on close
     * only when the ad view is a BannerAdView.
     */
    private int savedOrientation;
    
    /**
     * Set only by dismiss, so onAnimationStart and onAnimationEnd act on the slide-out and ignore
     * the slide-in, which reports to this same listener.
     */
    private boolean dismissing = false;
    
    /**
     * Cleared in renderLayout when no visible title bar was found, so closing never shows a title
     * that was hidden or absent beforehand.
     */
    private boolean restoreTitle = true;
    private ViewGroup titleBar;
    private String initialUrl;
    
    /**
     * Click handlers built around this view; renderLayout attaches them to the close, back,
     * refresh and forward buttons.
     */
    private OnClickListener closeListener = new DismissClickListener(this);
    private OnClickListener backListener = new BackClickListener(this);
    private OnClickListener refreshListener = new ReloadClickListener(this);
    private OnClickListener forwardListener = new ForwardClickListener(this);
                 
    protected AdView adView;
    
    public AdBrowserView(Context context, AdView av){
        super(context);
        
        this.adView = av;
    }
    
    /**
     * Slides the view 960 pixels to the right over 1100 ms. The flag is set before startAnimation
     * so the listener callbacks treat this run as the close; the actual teardown happens in
     * onAnimationEnd.
     */
    protected final void dismiss() {
        // setup the animation
        TranslateAnimation slide = new TranslateAnimation(0f, 960f, 0f, 0f);
        slide.setDuration(1100);
        slide.setAnimationListener(this);
        this.dismissing = true;
        this.startAnimation(slide);        
    }
    
    // Animation.AnimationListener methods
    @Override
    public final void onAnimationEnd(Animation animation){
        // The slide-in animation also ends here, so teardown runs only after dismiss has set the
        // flag.
        if (this.dismissing) {
            // Dismiss the AdBrowserView
            this.webView.destroy();
            
            // The title view's parent is the title bar that renderLayout hid; it is shown again
            // only if restoreTitle is still true.
            View view = activity.getWindow().findViewById(android.R.id.title);
            if(view != null) {
                titleBar = (ViewGroup) view.getParent();
                if (titleBar != null && this.restoreTitle) {
                    titleBar.setVisibility(View.VISIBLE);
                }
            }
            
            // Only banner ads get fullscreen cleared and the saved orientation restored; for other
            // ad views both stay as renderLayout left them.
            if (this.adView instanceof BannerAdView) {
                this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ThriftAdSource.logVerbose("Setting orientation back to: " + savedOrientation);
                activity.setRequestedOrientation(savedOrientation);
            }
            
            // Detaching from the content frame undoes the addView at the end of renderLayout.
            ViewGroup content = (ViewGroup) this.activity.getWindow().findViewById(android.R.id.content);
            content.removeView(this);
            
            // Set focus back to the original view
            if (this.adView != null) {
                this.adView.requestFocus();
                // clickReceived is cleared here, after onAnimationStart has already used it to
                // decide whether to dismiss the loading view.
                this.adView.clickReceived = false;
            }
            
            // Record the browser close on the ad event
            if (this.adView.event != null) {
              // A fixed breadcrumb marks the close on the ad's event, next to the page URLs that
              // the web view client records as pages start.
              this.adView.event.addBreadCrumbUrl("MMEmbeddedBrowserClosed");
            }
        }
    }
    
    @Override
    public final void onAnimationRepeat(Animation animation) {}
    
    @Override
    public final void onAnimationStart(Animation animation){
        // At the start of the slide-out, the ad view's loading view is dismissed only when one
        // exists and a click was received. The slide-in never gets here because dismissing is
        // still false then.
        if (this.dismissing && this.adView != null && this.adView.mLoading != null && this.adView.clickReceived) {
            this.adView.dismissLoadingView();     
        }
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        
        // The back key is always consumed. It steps back in web history when possible and
        // otherwise closes the browser; other keys get the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            if (webView.canGoBack()){
                webView.goBack();
            } else {
                this.dismiss();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
        
    /**
     * Builds the whole browser and shows it, in this order: take the current activity, save and
     * free the orientation, hide the title and status bars, build the web view and control bar,
     * start the load, start the slide-in, then attach to the content frame. Attaching comes last
     * so the view is complete when it appears.
     */
    protected final void renderLayout() {
        // fetch the parent context
        activity = AdManager.getInstance().getCurrentActivity();
                
        // remember the requested orientation so it can be restored on dismiss, and leave it unspecified meanwhile
        savedOrientation = this.activity.getRequestedOrientation();
        // The requested orientation is saved first and then set to unspecified, so the system
        // chooses the orientation while the browser is open.
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                
        View view = this.activity.getWindow().findViewById(android.R.id.title);
        if(view != null) {
            // restoreTitle ends false in three cases: no title view, a title view with no parent,
            // or a title bar that is already GONE. Only a visible title bar is hidden here.
            if ((titleBar = (ViewGroup)view.getParent()) != null) {
                if (titleBar.getVisibility() == View.GONE){
                    this.restoreTitle = false;
                }else{
                    // Hide the title over the content view
                    titleBar.setVisibility(View.GONE);
                }
            } else {
                this.restoreTitle = false;
            }
        } else {
            this.restoreTitle = false;
       }
                 
        
        // Hide the status bar
        this.activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        
        // Create the main content linear layout
        this.contentLayout = new LinearLayout(this.getContext());
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        this.contentLayout.setLayoutParams(contentLayoutParams);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        
        // Create the browser view which displays the web page
        webView = new WebView(this.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);         
        // Passing true also removes cached files on disk, so each browser session starts with an
        // empty cache.
        webView.clearCache(true);

        // Set the scroller visibility
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // Set the web view client to track page loads
        webView.setWebViewClient(new AdWebViewClient(this));
                
        // Add the web view to the main linear layout container
        LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);     
        // Weight 1 lets the web view take all the height left over after the fixed-height control
        // bar added below it.
        lparm.weight = 1;
            this.contentLayout.addView(this.webView, lparm);
        
        int assetResolution = 0;
        String assetBackgroundName = null;
        
        // Get the DPI  for the asset name
        DisplayInfo displayInfo = DisplayInfo.getInstance();
        // Sizes follow the density. Exactly 240 dpi gives 45-pixel buttons and the 240 background;
        // any other value, such as 160 or 320, gives 30 pixels and the 160 background.
        if(displayInfo.getDpi(getContext()) == 240){
            assetResolution = 45;
            assetBackgroundName = "background-240.png";
        } else {
            assetResolution = 30;
            assetBackgroundName = "background-160.png";
        }

        // The control bar spans the full width and is exactly one button tall.
        LayoutParams cparm = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, assetResolution);

        // Create the controls box
        this.controlBar = new RelativeLayout(this.getContext());
        this.controlBar.setLayoutParams(cparm);
        this.controlBar.setGravity(Gravity.BOTTOM);
        
        ThriftAdSource.logVerbose("Using button size: " + assetResolution);
        
        // build the control bar buttons from bitmap assets
        try {
            // Get the background image using assets
            AssetManager am = getContext().getAssets();
            InputStream is = am.open(assetBackgroundName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            
            // Attempt to use the bitmap to set the background drawable
            this.controlBar.setBackgroundDrawable(new BitmapDrawable(bitmap));
            this.controlBar.setGravity(Gravity.BOTTOM);
            
            // Every button is a square of assetResolution pixels, for example 45 by 45 at 240 dpi.
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(assetResolution, assetResolution);
            
            is = am.open("back.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            
            // Create and add the back button
            backButton = new Button(this.getContext());
            backButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
            backButton.setLayoutParams(param);
            backButton.setOnClickListener(this.backListener);
            // The forward button's RIGHT_OF rule refers to this ID, which places forward just
            // after back on the left.
            backButton.setId(0xe4);
            // Back and forward start disabled; toggleProgressIndicator and updateControlButtons
            // enable them from the web view's history.
            backButton.setEnabled(false);
                
            is = am.open("forward.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            
            // Create and add the forward button
            param = new RelativeLayout.LayoutParams(assetResolution, assetResolution);
            param.addRule(RelativeLayout.RIGHT_OF, 0xe4);
            forwardButton = new Button(this.getContext());
            forwardButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
            forwardButton.setLayoutParams(param);
            forwardButton.setOnClickListener(this.forwardListener);
            forwardButton.setEnabled(false);
            // Adds 30 pixels of left padding inside the forward button's square.
            forwardButton.setPadding(30,0,0,0);
            
            
            param = new RelativeLayout.LayoutParams(assetResolution, assetResolution);
            // Close sits on the right edge and gets ID 0x80, which the refresh button and the
            // progress bar both use in their LEFT_OF rules.
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            
            // Create the close button
            is = am.open("close.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            Button closeButton = new Button(this.getContext());
            closeButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
            closeButton.setLayoutParams(param);
            closeButton.setOnClickListener(this.closeListener);
            closeButton.setId(0x80);
            
            
            // Create the refresh button
            is = am.open("refresh.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            param = new RelativeLayout.LayoutParams(assetResolution, assetResolution);
            // Refresh sits just left of close. The progress bar takes the same slot, and
            // toggleProgressIndicator shows only one of the two at a time.
            param.addRule(RelativeLayout.LEFT_OF, 0x80);
            refreshButton = new Button(this.getContext());
            refreshButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
            refreshButton.setLayoutParams(param);
            refreshButton.setOnClickListener(this.refreshListener);
            
            
            // Add all the buttons to the controlBar
            this.controlBar.addView(backButton);
            this.controlBar.addView(forwardButton);
            this.controlBar.addView(closeButton);
            this.controlBar.addView(refreshButton);
                            
        } catch (IOException exception){          
            // An unreadable asset stops button setup at that point and is only logged. The control
            // bar is still added, possibly with fewer buttons, and the browser opens anyway.
            ThriftAdSource.logError("Error reading control assets: " + exception.toString());
        }
        

        // Add the control box to the main linear layout container
        this.contentLayout.addView(this.controlBar, cparm);

        // Create the progress bar as an indeterminate spinner
        int progressBarDimension = 30;
        // Get the DPI 
        DisplayInfo dInfo = DisplayInfo.getInstance();
        // Same density rule as the buttons: 45 pixels at exactly 240 dpi, otherwise the initial
        // 30.
        if(dInfo.getDpi(getContext()) == 240){
            progressBarDimension = 45;
        }
        
        LayoutParams progressParm = new RelativeLayout.LayoutParams(progressBarDimension, progressBarDimension);
        progressParm.addRule(RelativeLayout.LEFT_OF, 0x80);
        this.progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyle);
        this.progressBar.setIndeterminate(true);
        this.progressBar.setLayoutParams(progressParm);
        // Stays hidden until a page starts loading.
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.setPadding(5, 5, 5, 5);
        this.controlBar.addView(this.progressBar);
                
        // Begin load of the url content after positioning the objects        
        this.webView.loadUrl(this.initialUrl);
        
        // Add the main container to the view and simultaneously create an animation transition
        this.addView(this.contentLayout, contentLayoutParams);
                
        // slide in here
        TranslateAnimation slide = new TranslateAnimation(1300f,0f,0f,0f);
        // Slides in from 1300 pixels to the right over 750 ms. dismissing is still false, so the
        // listener callbacks ignore this run.
        slide.setDuration(750);
        slide.setAnimationListener(this);
        this.startAnimation(slide);
                        
        // Sequence in order to display and focus on the Embedded Browser
        this.invalidate();
        this.requestLayout();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.bringToFront();
        this.requestFocus();
                    
        // Lastly attach this view to the activities content window       
        ViewGroup contentParent = ((ViewGroup)this.activity.getWindow().findViewById(android.R.id.content));       
        // Attaching last puts the fully built browser on top of the activity's existing content.
        contentParent.addView(this);

    }
    
    /**
     * Must be called before renderLayout, which passes this value to loadUrl.
     */
    protected final void setInitialUrl(String urlString){
        this.initialUrl = urlString;
    }
    
    /**
     * Called with true when a page starts and with false when it finishes, so the spinner replaces
     * the refresh button during a load. At both points it also re-reads back and forward
     * availability, so the arrows match the history after each navigation.
     */
    protected final void toggleProgressIndicator(boolean loading){
        if (loading){
            this.refreshButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
        }else{
            this.progressBar.setVisibility(View.GONE);
            this.refreshButton.setVisibility(View.VISIBLE);
        }
        if(!webView.canGoBack()) {
            backButton.setEnabled(false);
        }else{  
            backButton.setEnabled(true);
        }
        
        if(!webView.canGoForward()){
            forwardButton.setEnabled(false);
        }else{
            forwardButton.setEnabled(true);
        }
    }
    
    /**
     * Same history sync as toggleProgressIndicator, but it leaves the spinner alone and skips any
     * button that was never created, for example after an asset failed to load.
     */
    protected final void updateControlButtons(){
        if (forwardButton != null) {
            forwardButton.setEnabled(webView.canGoForward());
        }
        if (backButton != null) {
            backButton.setEnabled(webView.canGoBack());
        }
    }
}
