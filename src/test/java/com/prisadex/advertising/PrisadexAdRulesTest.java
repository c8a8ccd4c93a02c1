/*
 * Checks the ad library's rules on the example banner screen. Before each test, the screen is
 * built and the test waits until its banner holds a cached ad, then takes the screen's AdManager.
 * ad builds an AdCreative from a default dictionary for a 320x50 ad, with key/value overrides, and
 * banner builds a BannerAdView for a given slot and keyword set. The tests then drive the manager,
 * its data store, the banner's web views and the service through those objects. The teardown
 * closes the screen unless a test has already destroyed it and set the field to null.
 */
package com.prisadex.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.StandInServer;

// The rules the banner, the cache, the web tag, the bridge, the interstitial and the service rest on,
// on the example's banner screen once it shows the stand-in's ad. The plain Application stands in until
// UniversalNewsApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class PrisadexAdRulesTest {
    private ActivityController<ExampleAdActivity> screen;
    private AdManager manager;

    @Before
    public void showTheExampleBanner() throws Exception {
        StandInServer.ensureStarted();
        screen = Robolectric.buildActivity(ExampleAdActivity.class).setup();
        // The banner fetches its ad asynchronously, so the tests start only once an ad is cached.
        PrisadexAdsTest.waitFor(() -> screen.get().banner.getCachedAd() != null);
        manager = screen.get().getAdManager();
    }

    @After
    public void closeTheScreen() {
        // screen is null only after theAdServiceKeepsTheBannersUntilItStopsToo has destroyed it,
        // which keeps it from being destroyed twice.
        if (screen != null)
            screen.pause().stop().destroy();
    }

    /** An ad as the server's plist gives it: key, value, key, value... */
    private static AdCreative ad(String... pairs) {
        // The defaults give an ad that fits a 320x50 banner, is unpacked, falls inside its run and
        // has impressions left; the pairs are put afterwards, so they override the defaults. An
        // odd count of arguments throws on the last key.
        HashMap<String, String> dict = new HashMap<String, String>();
        dict.put("width", "320");
        dict.put("height", "50");
        dict.put("maxImpressions", "5");
        dict.put("maxRunImpressions", "5");
        dict.put("creativeDownloaded", "1");
        dict.put("startDate", "2020-01-01 00:00:00");
        dict.put("endDate", "2099-01-01 00:00:00");
        for (int i = 0; i < pairs.length; i += 2)
            dict.put(pairs[i], pairs[i + 1]);
        return new AdCreative(dict, true);
    }

    private BannerAdView banner(String slot, String keywords, String blocked) {
        BannerAdView view = new BannerAdView(screen.get());
        // These sizes match the ad defaults, so a size mismatch appears only when a test overrides
        // width or height.
        view.width = 320;
        view.height = 50;
        view.slotName = slot;
        view.slotKeywords = keywords;
        view.blockedKeywords = blocked;
        return view;
    }

    @Test
    public void aBannerTakesOnlyAdsOfItsSizeSlotAndKeywords() {
        BannerAdView front = banner("front", "sports", null);
        assertTrue(manager.meetsViewRequirements(front, ad("adID", "a")));
        assertFalse(manager.meetsViewRequirements(front, ad("adID", "a", "height", "480")));
        // slotTargetNames is a comma list: "news,front" includes this banner's slot "front", while
        // "news" alone does not.
        assertTrue(manager.meetsViewRequirements(front, ad("adID", "a", "slotTargetNames", "news,front")));
        assertFalse(manager.meetsViewRequirements(front, ad("adID", "a", "slotTargetNames", "news")));

        AdCreative sportsNoPolitics = ad("adID", "k", "slotTargetKeywords", "sports", "blockList", "politics");
        // The ad is taken by a banner keyed "sports". It is refused when the banner's keywords
        // include "politics" from its block list, when they lack "sports", or when the banner
        // itself blocks "sports".
        assertTrue(manager.meetsViewRequirements(front, sportsNoPolitics));
        assertFalse(manager.meetsViewRequirements(banner("front", "politics,sports", null), sportsNoPolitics));
        assertFalse(manager.meetsViewRequirements(banner("front", "music", null), sportsNoPolitics));
        assertFalse(manager.meetsViewRequirements(banner("front", "sports", "sports"), sportsNoPolitics));
        // A block list or target keywords alone still count.
        assertFalse(manager.meetsViewRequirements(banner("front", "politics", null), ad("adID", "b", "blockList", "politics")));
        assertFalse(manager.meetsViewRequirements(banner("front", "music", null), ad("adID", "t", "slotTargetKeywords", "sports")));

        AdCreative fits = ad("adID", "fits", "adWeight", "1");
        // big has the greater weight but is 300 wide and fails the size rule; repeating the draw
        // 20 times would catch a selection that only sometimes returns it.
        Vector<AdCreative> ads = new Vector<AdCreative>(Arrays.asList(ad("adID", "big", "width", "300", "adWeight", "9"), fits));
        for (int i = 0; i < 20; i++)
            assertSame(fits, manager.computeRotation(front, ads));
    }

    @Test
    public void theCacheOffersOnlyAdsInTheirRunWithImpressionsLeft() {
        AdDataStore store = manager.getDataStore();
        // once allows one impression, later starts in the future, and notUnpacked has
        // creativeDownloaded "0", so at this point once is the only one of the three offered.
        store.insertAd(ad("adID", "once", "maxImpressions", "1"));
        store.insertAd(ad("adID", "later", "startDate", "2098-01-01 00:00:00"));
        store.insertAd(ad("adID", "notUnpacked", "creativeDownloaded", "0"));
        assertTrue(ids(store.getAdsRange(320, 50)).contains("once"));

        store.findAd("once").recordImpression();
        String offered = ids(store.getAdsRange(320, 50));
        // After its single impression once is dropped, leaving only the screen's own
        // example-banner in the 320x50 range.
        assertEquals("example-banner", offered);
        // An ad that is not yet in its run stays stored even though it is not offered.
        assertNotNull(store.findAd("later"));

        // Versions compare as numbers: version 10 of a stored version 9 is new.
        store.insertAd(ad("adID", "versioned", "adVersion", "9"));
        assertTrue(store.containsAd(ad("adID", "versioned", "adVersion", "9")));
        // As strings, "10" sorts before "9"; a numeric comparison makes 10 newer, so the stored ad
        // no longer counts as contained.
        assertFalse(store.containsAd(ad("adID", "versioned", "adVersion", "10")));
    }

    private static String ids(Vector ads) {
        StringBuilder ids = new StringBuilder();
        for (Object ad : ads)
            ids.append(ids.length() == 0 ? "" : ",").append(((AdCreative) ad).adID);
        return ids.toString();
    }

    @Test
    public void aWebTagLaunchesAStoredAdOrFallsBackToItsAlternate() {
        WebView page = new WebView(screen.get());
        BannerAdView tag = banner("example", null, null);
        // A launchAd URL for a stored id loads that ad into the tag and inserts the tag into the
        // page as its first child.
        assertTrue(tag.interrogate(page, "prisadex:launchAd?adID=example-banner&alternate=none"));
        assertEquals("example-banner", tag.getCachedAd().adID);
        assertEquals(0, page.indexOfChild(tag));

        BannerAdView other = banner("example", null, null);
        // For an unknown id, no ad is cached and the alternate HTML is loaded into the tag's web
        // view exactly as given.
        assertTrue(other.interrogate(page, "prisadex:launchAd?adID=missing&alternate=<b>house ad</b>"));
        assertEquals(null, other.getCachedAd());
        assertEquals("<b>house ad</b>", shadowOf(other.getWebView()).getLastLoadData().data);
    }

    @Test
    public void scrollingTheBannerOffScreenStopsItsViewTimer() {
        BannerAdView shown = screen.get().banner;
        // Laid out above the top edge, the banner is off screen; onScrollChanged then stops the
        // timer and records the viewing time under MMAdViewDuration.
        shown.layout(0, -100, 320, -50);
        shown.onScrollChanged();
        assertFalse(shown.mDurationTimerRunning);
        assertNotNull(shown.event.getNumberForKey("MMAdViewDuration"));

        shown.layout(0, 0, 320, 50);
        // Back in view, the same call starts the timer again.
        shown.onScrollChanged();
        assertTrue(shown.mDurationTimerRunning);
    }

    @Test
    public void theCreativeExpandsAndItsLinksOpenTheEmbeddedBrowser() {
        WebView bannerPage = screen.get().banner.getWebView();
        // The expand command goes through the banner's web view client; idling the main looper
        // runs the posted work that adds the ExpandedAdView to the content frame.
        shadowOf(bannerPage).getWebViewClient().shouldOverrideUrlLoading(bannerPage, "mmbridge://expand");
        shadowOf(Looper.getMainLooper()).idle();
        ExpandedAdView expanded = (ExpandedAdView) find(ExpandedAdView.class);
        String shown = shadowOf(expanded.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Sample ad example-banner, expanded"));

        WebView expandedPage = expanded.getWebView();
        // An http link in the expanded creative must be loaded in AdBrowserView's web view, which
        // find then picks up from the content frame.
        shadowOf(expandedPage).getWebViewClient().shouldOverrideUrlLoading(expandedPage, "http://127.0.0.1:8765/site");
        shadowOf(Looper.getMainLooper()).idle();
        AdBrowserView browser = (AdBrowserView) find(AdBrowserView.class);
        assertEquals("http://127.0.0.1:8765/site", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void anInterstitialCoversTheScreenUntilBackDismissesIt() {
        // A one-element array lets the anonymous listener set a flag that the test reads.
        boolean[] dismissed = {false};
        manager.setAdListener(new AdListener() {
            public void onDownloadFailed(int code) {}
            public void onFinishedLoadingView(AdView view) {}
            public void onInterstitialDismissed() { dismissed[0] = true; }
            public void onNoAdsAvailable() {}
        });
        manager.displayInterstitialAd(new InterstitialAdView(screen.get()));
        InterstitialAdView shown = (InterstitialAdView) find(InterstitialAdView.class);
        String page = shadowOf(shown.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Sample interstitial example-interstitial"));

        // The back key sent to the interstitial must dismiss it and reach the listener.
        shown.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dismissed[0]);
        // Clears the listener so the manager no longer calls back into this test's array.
        manager.setAdListener(null);
    }

    @Test
    public void theAdServiceKeepsTheBannersUntilItStopsToo() {
        // The service is created before the screen is destroyed; while it runs, the banner's web
        // view must outlive the screen, and it is destroyed only with the service.
        ServiceController<ExampleAdService> service = Robolectric.buildService(ExampleAdService.class).create();
        WebView bannerPage = screen.get().banner.getWebView();
        screen.pause().stop().destroy();
        assertFalse(shadowOf(bannerPage).wasDestroyCalled());

        service.destroy();
        assertTrue(shadowOf(bannerPage).wasDestroyCalled());
        // Set to null so the @After method does not destroy the screen a second time.
        screen = null;
    }

    /**
     * Searches only the direct children of the content frame, where these tests expect the
     * expanded, browser and interstitial views; it throws instead of returning null so the failure
     * names the missing type.
     */
    private View find(Class<?> type) {
        ViewGroup content = screen.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (type.isInstance(content.getChildAt(i)))
                return content.getChildAt(i);
        throw new AssertionError("no " + type.getSimpleName() + " on the screen");
    }

    @Test
    public void unpackingKeepsACreativeInsideItsFolder() throws Exception {
        File folder = new File(screen.get().getFilesDir(), "medialytics");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "bundle.zip")))) {
            // A directory entry, a file inside it, and an entry whose leading ../ would resolve
            // outside the folder.
            for (String name : new String[] {"sly/", "sly/index.html", "../outside.html"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        AdCreative sly = ad("adID", "sly", "bundleURL", "http://127.0.0.1:8765/ads/prisadex/bundle/bundle.zip");
        assertTrue(sly.unpack(screen.get()));
        assertTrue(new File(folder, "sly/index.html").exists());
        assertTrue(new File(folder, "sly/mmbridge.js").exists());
        // Unpacking must succeed, write the in-folder file with mmbridge.js beside it, and write
        // nothing above the medialytics folder.
        assertFalse(new File(screen.get().getFilesDir(), "outside.html").exists());
    }
}
