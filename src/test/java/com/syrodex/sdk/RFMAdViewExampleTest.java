/*
 * Runs the documented RFMAdView example against the local ad server. Each test places an ad view
 * in a fresh activity, sends a request, waits for the SDK's background fetch and then inspects the
 * views the SDK added under the ad view. Events records every listener callback as a string, so a
 * test can compare the whole sequence, including its order. find searches the view tree depth
 * first for a view of a given type. AD_SERVER and the static helpers are package-visible so that
 * the other syrodex tests reuse them.
 */
package com.syrodex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrodex.sdk.AdState.AdViewState;
import com.syrodex.sdk.ui.mediator.RFMCreativeView;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import standin.Await;
import standin.StandInServer;

/**
 * The README's example of the syrodex SDK: an activity places an RFMAdView and asks for an ad, which
 * the SDK fetches from its ad server (the setting syrodex_ad_server: the stand-in server) and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RFMAdViewExampleTest {
    /**
     * Base URL of the server's syrodex ads; tests compare WebView base URLs and video URIs against
     * it.
     */
    static final String AD_SERVER = "http://127.0.0.1:8765/ads/syrodex/";

    /** Keeps the events an ad view reports, in order. */
    static class Events implements RFMInterstitialAdViewListener {
        /**
         * Appended in call order, so comparing the whole list checks which callbacks came and in
         * what order; state-change events are stored under their enum name.
         */
        final List<String> seen = new ArrayList<>();

        @Override public void onAdRequested(RFMAdView adView, String requestURL, boolean why) { seen.add("requested"); }
        @Override public void onAdReceived(RFMAdView adView) { seen.add("received"); }
        @Override public void onAdFailed(RFMAdView adView) { seen.add("failed"); }
        @Override public void didDisplayAd(RFMAdView adView) { seen.add("displayed"); }
        @Override public void didFailedToDisplayAd(RFMAdView adView, String errorMessage) { seen.add("not displayed"); }
        @Override public void onAdResized(RFMAdView adView, int width, int height) { seen.add("resized " + width + "x" + height); }
        @Override public void onAdStateChangeEvent(RFMAdView adView, RFMAdViewEvent event) { seen.add(event.name()); }
        @Override public void onInterstitialAdWillDismiss(RFMAdView adView) { seen.add("interstitial will dismiss"); }
        @Override public void onInterstitialAdDismissed(RFMAdView adView) { seen.add("interstitial dismissed"); }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    /** An activity holding a 320x50 dp RFMAdView, as a host app places it. */
    static RFMAdView placeAdView(Events events) {
        // A new activity per call, so ad views from different tests never share a parent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        RFMAdView adView = new RFMAdView(activity, events);
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels by the screen density: at density 2.0 the view is 640 by 100 px.
        page.addView(adView, new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
        activity.setContentView(page);
        return adView;
    }

    static RFMAdRequest request(String appId) {
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMPubId("news");
        request.setRFMAppId(appId);
        // Asks for the same 320 by 50 size the view was placed with.
        request.setAdDimensionParams(320, 50);
        return request;
    }

    /**
     * Pre-order depth-first search: a matching child wins before its descendants or later siblings
     * are searched, and isInstance also matches subclasses. Returns null when nothing matches,
     * which the Await conditions poll on.
     */
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bannerFromTheAdServerIsShown() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);

        // requestRFMAd reports whether the request was accepted; the fetch itself finishes later,
        // hence the wait.
        assertTrue(adView.requestRFMAd(request("sample")));
        Await.until(() -> find(adView, RFMCreativeView.class) != null);
        RFMCreativeView creative = find(adView, RFMCreativeView.class);
        assertTrue(shadowOf(creative).getLastLoadDataWithBaseURL().data.contains("Sample banner ad"));
        // The creative markup is loaded as data with the ad server as its base URL.
        assertEquals(AD_SERVER, shadowOf(creative).getLastLoadDataWithBaseURL().baseUrl);

        // Robolectric draws nothing, so calling onPageFinished by hand is what moves the view to
        // its displayed state and fires didDisplayAd.
        shadowOf(creative).getWebViewClient().onPageFinished(creative, AD_SERVER); // the web engine has drawn the page
        assertEquals(AdViewState.BANNER_DISP, adView.getAdStateRO().getCurrentState());
        // A plain banner reports no received event, only requested and then displayed.
        assertEquals(List.of("requested", "displayed"), events.seen);
    }

    @Test
    public void vastAdIsParsedAndItsMediaPlayedBeforeTheContent() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);
        // A new String with the same text is a distinct instance, so the ad plays only if the SDK
        // matches the video position by content rather than by reference.
        adView.setVideoContent(Uri.parse("http://127.0.0.1:8765/video/story.mp4"), new String("preroll"));
        RFMAdRequest request = request("sample");
        request.setRFMAdAsVideo("preroll", true);

        adView.requestRFMAd(request);
        Await.until(() -> events.seen.contains("displayed"));
        VASTLinearCreativeView player = find(adView, VASTLinearCreativeView.class);
        ShadowVideoView video = shadowOf(player);
        assertEquals(AD_SERVER + "sample/ad.mp4", video.getVideoURIString());
        // The ad's own media is played first.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.getOnCompletionListener().onCompletion(new MediaPlayer()); // the ad has played
        // When the ad completes, the same player view switches to the host's content URI and
        // starts it.
        assertEquals("http://127.0.0.1:8765/video/story.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.resetAdView();
    }

    @Test
    public void noFillIsReportedOnceAndLeavesTheViewEmpty() throws Exception {
        // Runs once with a plain request and once with a cached one, for an app id the server has
        // no ad for; both paths must end the same way.
        for (boolean cached : new boolean[] {false, true}) {
            Events events = new Events();
            RFMAdView adView = placeAdView(events);
            if (cached) {
                adView.requestCachedRFMAd(request("no-such-app"));
            } else {
                adView.requestRFMAd(request("no-such-app"));
            }
            Await.until(() -> events.seen.contains("failed"));
            // Draining the looper after the failure arrives lets any later posted work run, so a
            // second failure or a late view would show up in the checks below.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("requested", "failed"), events.seen);
            assertEquals(AdViewState.INIT, adView.getAdStateRO().getCurrentState());
            // The download counts as complete although nothing was shown; the view falls back to
            // INIT and keeps no children.
            assertEquals(AdState.AdDownloadState.DOWNLOAD_COMPLETE, adView.getAdStateRO().getmAdDownloadStatus());
            assertEquals(0, adView.getChildCount());
        }
    }
}
