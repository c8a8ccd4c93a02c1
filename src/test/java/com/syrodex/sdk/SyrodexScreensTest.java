/*
 * Walks through the syrodex ad kinds as a host app meets them: interstitials with a close button,
 * cached ads held hidden until shown, smart tags, a tapped link that opens HTMLBrowserView, MRAID
 * commands that change the ad view's layout and state, and MRAID video in its own activity. load
 * waits for a creative view of the wanted type and then calls onPageFinished by hand, because
 * Robolectric draws nothing. The tests act on views found in the tree or through the
 * WebViewClient, and read started activities and broadcasts from the application's shadow. Each
 * test compares the Events list, so the order of callbacks is checked too.
 */
package com.syrodex.sdk;

import static com.syrodex.sdk.RFMAdViewExampleTest.AD_SERVER;
import static com.syrodex.sdk.RFMAdViewExampleTest.find;
import static com.syrodex.sdk.RFMAdViewExampleTest.placeAdView;
import static com.syrodex.sdk.RFMAdViewExampleTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.syrodex.sdk.AdState.AdViewState;
import com.syrodex.sdk.RFMAdViewExampleTest.Events;
import com.syrodex.sdk.ui.mediator.MRDCreativeView;
import com.syrodex.sdk.ui.mediator.RFMCreativeView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import standin.Await;
import standin.StandInServer;

/**
 * The syrodex SDK's ad kinds and screens, each as a host app meets them: interstitial, cached ad, a
 * tap that opens the in-app browser, MRAID commands and the MRAID video screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SyrodexScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    /** Requests an ad, waits for its creative view and lets the web engine finish its page. */
    private static <T extends RFMCreativeView> T load(RFMAdView adView, Class<T> type) throws Exception {
        // Passing MRDCreativeView narrows the search to MRAID creatives; RFMCreativeView also
        // matches its subclasses, because find uses isInstance.
        Await.until(() -> find(adView, type) != null);
        T creative = find(adView, type);
        // Without this call the creative never counts as drawn, so neither the displayed event nor
        // the display state would follow.
        client(creative).onPageFinished(creative, AD_SERVER);
        return creative;
    }

    private static WebViewClient client(WebView view) {
        return shadowOf(view).getWebViewClient();
    }

    private static Intent nextStartedActivity() {
        // Each call consumes one recorded intent, so repeated calls return the next unread one, or
        // null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void interstitialShowsAndItsCloseButtonDismissesIt() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);
        RFMAdRequest request = request("sample");
        request.setRFMAdAsInterstitial(true);
        adView.requestRFMAd(request);
        RFMCreativeView creative = load(adView, RFMCreativeView.class);
        // Shown as an interstitial, not a banner, because the request asked for one.
        assertEquals(AdViewState.INTERSTITIAL_DISP, adView.getAdStateRO().getCurrentState());

        // The creative's first ImageButton is the close button. Clicking it fires will-dismiss and
        // then dismissed, returns the view to INIT and removes the creative.
        find(creative, ImageButton.class).performClick();
        assertEquals(List.of("requested", "displayed", "interstitial will dismiss", "interstitial dismissed"), events.seen);
        assertEquals(AdViewState.INIT, adView.getAdStateRO().getCurrentState());
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void cachedAdWaitsHiddenUntilShown() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);
        adView.requestCachedRFMAd(request("sample"));
        RFMCreativeView creative = load(adView, RFMCreativeView.class);
        assertTrue(adView.isAdAvailableToDisplay());
        // Loaded but kept INVISIBLE, and received is reported rather than displayed.
        assertEquals(View.INVISIBLE, creative.getVisibility());
        assertEquals(List.of("requested", "received"), events.seen);

        // Only showing the cached ad makes it visible and fires displayed.
        assertTrue(adView.showCachedAd());
        assertEquals(View.VISIBLE, creative.getVisibility());
        assertEquals(AdViewState.BANNER_DISP, adView.getAdStateRO().getCurrentState());
        assertEquals(List.of("requested", "received", "displayed"), events.seen);

        RFMAdView cleared = placeAdView(new Events());
        cleared.requestCachedRFMAd(request("sample"));
        load(cleared, RFMCreativeView.class);
        // clearAds is static and drops every cached ad not yet shown. adView keeps its creative
        // because showing it took the ad out of the cache.
        RFMAdView.clearAds();
        assertFalse(cleared.isAdAvailableToDisplay());
        assertEquals(0, cleared.getChildCount());
        assertTrue(adView.getChildCount() > 0); // shown, so no longer cached

        RFMAdView notCached = placeAdView(new Events());
        notCached.requestRFMAd(request("sample"));
        // A view whose ad was not requested for caching throws RFMException instead of returning
        // false.
        try {
            notCached.showCachedAd();
            fail("an ad not requested for caching has no cached ad to show");
        } catch (RFMException expected) {
        }
    }

    @Test
    public void smartTagLeadsToTheCreativeItNames() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);
        // The smarttag app's answer names another creative; the view ends up with that creative's
        // markup and the same events as a plain banner.
        adView.requestRFMAd(request("smarttag"));
        RFMCreativeView creative = load(adView, RFMCreativeView.class);
        assertTrue(shadowOf(creative).getLastLoadDataWithBaseURL().data.contains("Sample smart tag ad"));
        assertEquals(AdViewState.BANNER_DISP, adView.getAdStateRO().getCurrentState());
        assertEquals(List.of("requested", "displayed"), events.seen);
    }

    @Test
    public void tappedLinkOpensTheBrowserAndClosingItReturnsToTheBanner() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);
        adView.requestRFMAd(request("sample"));
        RFMCreativeView creative = load(adView, RFMCreativeView.class);

        // the page sends itself elsewhere before any touch: blocked
        assertTrue(client(creative).shouldOverrideUrlLoading(creative, AD_SERVER + "landing"));
        // The load is cancelled and no activity starts.
        assertNull(nextStartedActivity());

        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) on the creative counts as a user touch; only after it does the
        // same URL open the browser.
        creative.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        client(creative).shouldOverrideUrlLoading(creative, AD_SERVER + "landing");
        Intent browserIntent = nextStartedActivity();
        assertEquals(HTMLBrowserView.class.getName(), browserIntent.getComponent().getClassName());
        // The ad view stays in BROWSER_DISP for as long as the browser is open.
        assertEquals(AdViewState.BROWSER_DISP, adView.getAdStateRO().getCurrentState());

        // Replays the captured intent, so the browser receives the URL through its extras.
        ActivityController<HTMLBrowserView> browser = Robolectric.buildActivity(HTMLBrowserView.class, browserIntent).setup();
        WebView page = find((ViewGroup) browser.get().findViewById(android.R.id.content), WebView.class);
        assertEquals(AD_SERVER + "landing", shadowOf(page).getLastLoadedUrl());

        // the page asks the RFM JS SDK for the device info, which is answered locally
        assertTrue(client(page).shouldInterceptRequest(page, "http://rfm_js.rfm.rubiconproject.com/getDeviceInfo?callback=gotInfo") != null);
        // an address elsewhere that only names the bridge goes out as it is
        assertNull(client(page).shouldInterceptRequest(page, AD_SERVER + "landing?from=rfm_js.rfm.rubiconproject.com/getDeviceInfo"));
        // The answer comes back by loading a javascript: URL that calls the callback named in the
        // request.
        Await.until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:gotInfo({"));

        LinearLayout buttons = find((ViewGroup) browser.get().findViewById(android.R.id.content), LinearLayout.class);
        // The close button is the last child of the first LinearLayout in the browser's content.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick(); // close
        // Runs posted work so that the finish and the state change back to the banner take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.get().isFinishing());
        assertEquals(AdViewState.BANNER_DISP, adView.getAdStateRO().getCurrentState());
        // Opening and closing the browser brackets it with the four full-screen events.
        assertEquals(List.of("requested", "displayed", "FULL_SCREEN_AD_WILL_DISPLAY", "FULL_SCREEN_AD_DISPLAYED",
                "FULL_SCREEN_AD_WILL_DISMISS", "FULL_SCREEN_AD_DISMISSED"), events.seen);

        // a browser started without a close action still tells that it closed
        HTMLBrowserView plain = Robolectric.buildActivity(HTMLBrowserView.class,
                new Intent().putExtra(HTMLBrowserView.CUST_URL, AD_SERVER + "landing")).setup().get();
        LinearLayout plainButtons = find((ViewGroup) plain.findViewById(android.R.id.content), LinearLayout.class);
        plainButtons.getChildAt(plainButtons.getChildCount() - 1).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only checks that some broadcast with an action was sent; the action itself is not
        // pinned.
        assertTrue(sent.get(sent.size() - 1).getAction() != null);
    }

    @Test
    public void mraidCommandsReachTheAdViewAndTheVideoScreen() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);
        adView.requestRFMAd(request("mraid"));
        MRDCreativeView creative = load(adView, MRDCreativeView.class);
        assertTrue(shadowOf(creative).getLastLoadDataWithBaseURL().data.contains("window.mraid"));
        // After the page finishes, the injected mraid object is told it is ready.
        assertTrue(shadowOf(creative).getLastEvaluatedJavascript().contains("mraid._fire('ready')"));
        assertEquals(AdViewState.BANNER_DISP, adView.getAdStateRO().getCurrentState());

        // the position goes to the creative as x, y, width and height in dp
        shadowOf(Looper.getMainLooper()).idle();
        // setX takes pixels; under Robolectric's default density of 1.0 that is 40 dp, and the 320
        // by 50 dp placement reports width 320 and height 50.
        adView.setX(40);
        assertTrue(shadowOf(creative).getLastEvaluatedJavascript(),
                shadowOf(creative).getLastEvaluatedJavascript().contains("{x:40,y:0,width:320,height:50}"));

        // Expand switches to LANDING_DISP and stretches the view to the parent's height; close
        // restores the 50 px height it was placed with.
        client(creative).shouldOverrideUrlLoading(creative, "mraid://expand");
        assertEquals(AdViewState.LANDING_DISP, adView.getAdStateRO().getCurrentState());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, adView.getLayoutParams().height);
        client(creative).shouldOverrideUrlLoading(creative, "mraid://close");
        assertEquals(AdViewState.BANNER_DISP, adView.getAdStateRO().getCurrentState());
        assertEquals(50, adView.getLayoutParams().height);

        // Resize reports RESIZED_AD_DISPLAYED and then the new size through onAdResized, after the
        // four full-screen events from the expand and close pair.
        client(creative).shouldOverrideUrlLoading(creative, "mraid://resize?width=300&height=250");
        assertEquals(AdViewState.RESIZED, adView.getAdStateRO().getCurrentState());
        assertEquals(List.of("requested", "displayed", "FULL_SCREEN_AD_WILL_DISPLAY", "FULL_SCREEN_AD_DISPLAYED",
                "FULL_SCREEN_AD_WILL_DISMISS", "FULL_SCREEN_AD_DISMISSED", "RESIZED_AD_DISPLAYED", "resized 300x250"), events.seen);

        String video = AD_SERVER + "sample/ad.mp4";
        // The media URL is encoded so its colon and slashes survive as a single query value.
        client(creative).shouldOverrideUrlLoading(creative, "mraid://playVideo?url=" + Uri.encode(video));
        Intent videoIntent = nextStartedActivity();
        assertEquals(MraidVideoPlayerActivity.class.getName(), videoIntent.getComponent().getClassName());

        // Replaying the intent starts the player with the URL from the command.
        MraidVideoPlayerActivity player = Robolectric.buildActivity(MraidVideoPlayerActivity.class, videoIntent).setup().get();
        MraidVideoView videoView = find((ViewGroup) player.findViewById(android.R.id.content), MraidVideoView.class);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(player.isFinishing());
        shadow.getOnCompletionListener().onCompletion(new MediaPlayer());
        // When the video completes, the player activity finishes itself.
        assertTrue(player.isFinishing());
    }
}
