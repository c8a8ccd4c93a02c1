/*
 * Pins down the syrodex SDK's rules piece by piece. It checks which parameters a request sends,
 * the defaults AdResponse fills in when it reads ad server JSON, and how VAST XML is parsed and a
 * media file picked for a view size. It also checks that a VAST wrapper is followed over the
 * network and that OrientationManager locks and releases the screen orientation for an
 * interstitial. The request, response and VAST tests call the SDK directly. The wrapper test needs
 * the running server and reuses RFMAdViewExampleTest's helpers.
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

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.syrodex.sdk.AdState.AdViewState;
import com.syrodex.sdk.RFMAdViewExampleTest.Events;
import com.syrodex.sdk.vast.elements.VAST;
import com.syrodex.sdk.vast.views.VASTLinearCreativeView;
import com.syrodex.sdk.vast.views.VASTUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Await;
import standin.StandInServer;

/** The rules that the syrodex SDK's requests, answers and views rest on. */
@RunWith(RobolectricTestRunner.class)
public class SyrodexRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.ensureStarted();
    }

    /**
     * Flattens the pairs into a map; for a repeated name the last value wins, which is enough
     * because each check asks for a single name.
     */
    private static Map<String, String> params(List<NameValuePair> list) {
        Map<String, String> map = new HashMap<>();
        for (NameValuePair pair : list) {
            map.put(pair.getName(), pair.getValue());
        }
        return map;
    }

    @Test
    public void requestSendsWhatWasSetAndLeavesDefaultsOut() {
        Application context = RuntimeEnvironment.getApplication();
        RFMAdRequest request = new RFMAdRequest();
        request.setRFMParams("", "news", "sample"); // no server: the setting is used
        // defaults given as strings made at run time, as a host's settings give them
        request.setRFMAdMode(new String("default"));
        request.setRFMTestAdId(new String("0"));
        request.setLocationDetectType(new String("default"));
        request.setRFMAdAsVideo(new String("none"), false);
        request.setRFMAdAsInterstitial(true);
        // Built with the second argument true; the later build with false lacks dft, so that flag
        // decides whether dft is sent.
        Map<String, String> sent = params(request.createRFMRequestParamsList(context, true));
        // Every value set to its default keeps its key off the request, even when the default
        // arrives as a separate String instance.
        for (String left : new String[] {"m", "adid", "ldt", "ctInc", "videopos", "lat"}) {
            assertFalse(left, sent.containsKey(left));
        }
        DisplayMetrics screen = RFMPvtUtils.a(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Each screen dimension is divided by the density and truncated on its own: 1080 by 1920
        // px at density 3.0 gives 360x640.
        assertEquals((int) (screen.widthPixels / density) + "x" + (int) (screen.heightPixels / density), sent.get("sze"));
        assertEquals("2", sent.get("TYP"));
        assertEquals("1", sent.get("igsz"));
        assertEquals("sjs", sent.get("dft"));
        assertEquals("sample", sent.get("app"));

        request.setRFMAdMode("test");
        request.setRFMAdAsVideo("midroll", true);
        // Once the mode and a video position are set, m, ctInc and videopos appear.
        sent = params(request.createRFMRequestParamsList(context, false));
        assertEquals("test", sent.get("m"));
        assertEquals("vast2", sent.get("ctInc"));
        assertEquals("midroll", sent.get("videopos"));
        assertFalse(sent.containsKey("dft"));
    }

    @Test
    public void adServerAnswersAreReadByTheirRules() {
        AdResponse html = AdResponse.parseResponse(
                "{\"status\":\"ok\",\"ads\":[{\"status\":\"ok\",\"creativeCode\":\"<b>ad</b>\"}]}").get(0);
        // With neither creativeApi nor type in the ad, the reader fills in rfm and html.
        assertEquals("rfm", html.getCreativeApi());
        assertEquals("html", html.getType());

        AdResponse cached = AdResponse.parseResponse("{\"status\":\"ok\",\"dataFormat\":\"sjs\",\"ads\":[{\"status\":\"ok\","
                + "\"creativeApi\":\"MRAID\",\"creativeCode\":\"<b>ad</b>\",\"clickURL\":\"\"}]}").get(0);
        // A top-level dataFormat of sjs overrides the ad's own values: creativeApi becomes cache
        // and type becomes link.
        assertEquals("cache", cached.getCreativeApi());
        assertEquals("link", cached.getType());

        AdResponse mediated = AdResponse.parseResponse("{\"status\":\"ok\",\"ads\":[{\"status\":\"ok\",\"creativeApi\":\"adm\","
                + "\"type\":\"html\",\"creativeCode\":\"{}\"}]}").get(0);
        // The adm creative API forces the type to json even though html was given.
        assertEquals("json", mediated.getType());

        AdResponse empty = AdResponse.parseResponse("{\"status\":\"ok\",\"ads\":[{\"status\":\"ok\",\"creativeCode\":\"\"}]}").get(0);
        // An empty creativeCode is read as null.
        assertNull(empty.getCreativeCode());
        // Text that is not JSON still yields a list with one response, whose status is null,
        // rather than an exception.
        assertNull(AdResponse.parseResponse("not json").get(0).getStatus());
    }

    @Test
    public void vastDocumentsAreReadByTheirRules() {
        // The constructor throws IllegalArgumentException for a document that has no Ad.
        try {
            new VAST("<VAST version=\"2.0\"></VAST>");
            fail("a VAST document without an ad has nothing to play");
        } catch (IllegalArgumentException expected) {
        }
        // Two portrait files, flv and webm, and one landscape mp4; the webm address is padded with
        // spaces.
        VAST vast = new VAST("<VAST version=\"2.0\"><Ad><InLine><Impression>http://i</Impression><Creatives>"
                + "<Creative><CompanionAds/></Creative><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/x-flv\" width=\"360\" height=\"640\">http://flv</MediaFile>"
                + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">http://wide</MediaFile>"
                + "<MediaFile type=\"video/webm\" width=\"360\" height=\"640\"> http://tall </MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        // An InLine ad, so it is not treated as a wrapper.
        assertFalse(vast.getAd().isWrapper());
        assertEquals("http://i", vast.getAd().getInLine().getImpressions().get(0).getImpressionUrl());
        // the playable file whose shape is closest to the view's wins
        assertEquals(Uri.parse("http://tall"), VASTUtils.getBestMatchedMediaFileUri(vast.getAd().getInLine(), 1080, 1920));
        assertEquals(Uri.parse("http://wide"), VASTUtils.getBestMatchedMediaFileUri(vast.getAd().getInLine(), 1920, 1080));
    }

    @Test
    public void vastWrapperIsFollowedToTheAdItNames() throws Exception {
        Events events = new Events();
        RFMAdView adView = placeAdView(events);
        adView.setVideoContent(Uri.parse("http://127.0.0.1:8765/video/story.mp4"), "solo");
        RFMAdRequest request = request("wrapped");
        // The position set on the request matches the one given with the video content.
        request.setRFMAdAsVideo("solo", false);
        adView.requestRFMAd(request);
        Await.until(() -> events.seen.contains("displayed"));
        VASTLinearCreativeView player = find(adView, VASTLinearCreativeView.class);
        // The wrapper's chain ends at the same media file the sample VAST ad plays directly.
        assertEquals(AD_SERVER + "sample/ad.mp4", shadowOf(player).getVideoURIString());
        player.resetAdView();
    }

    @Test
    @Config(qualifiers = "land")
    public void forcedOrientationUsesScreenOrientationCodes() {
        // The land qualifier makes the activity start in landscape.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RFMAdView adView = new RFMAdView(activity);
        // The view is put into the interstitial display state before the manager is asked to lock
        // anything.
        adView.changeStateToNew(AdViewState.INTERSTITIAL_DISP, "test");
        OrientationManager manager = new OrientationManager(activity);
        // an ad that may not turn the screen keeps the orientation it is shown in
        assertTrue(manager.setOrientation(OrientationManager.Orientation.NONE, false, adView.getAdStateRO()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Resetting hands orientation back to the system.
        manager.resetOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // Orientation codes map to lower-case names.
        assertEquals("landscape", OrientationManager.parseOrientationToString(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        assertEquals("portrait", OrientationManager.parseOrientationToString(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }
}
