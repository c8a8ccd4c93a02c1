/*
 * Exercises the example app's ad screens under Robolectric. One test covers a banner activity
 * whose view picks up an ad polled from the local ad server. The other covers a tab host that
 * starts an AdManager whose stored ads feed a list screen. Each test makes sure the server is
 * running, drives activities through their lifecycle and waits by alternately sleeping and
 * draining the main looper, because results from the SDK's own thread reach the views through that
 * looper. The list test depends on order: the tab host must be set up first so that the list
 * screen reuses the manager's source.
 */
package com.prisadex.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListAdapter;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

// The plain Application stands in until UniversalNewsApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class PrisadexAdsTest {

    @Before
    public void startAdServer() throws Exception {
        // Runs before each test, so the ad server is answering before any activity starts polling
        // it.
        StandInServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds (the SDK polls on a thread of its own). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 400 rounds of 25 ms, about ten seconds in all, and stops early once the
        // condition holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling after each sleep runs the work the polling thread posted to the main looper;
            // without it the condition could never turn true on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after every round fails here as an assertion, so a test never
        // hangs.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void adsPolledFromTheAdServerAreStoredAndTheBannerShowsOne() throws Exception {
        ActivityController<ExampleAdActivity> screen = Robolectric.buildActivity(ExampleAdActivity.class).setup();
        BannerAdView banner = screen.get().banner;
        // The ad arrives asynchronously after setup, so the checks below first wait for the banner
        // to hold one.
        waitFor(() -> banner.getCachedAd() != null);

        assertEquals("example-banner", banner.getCachedAd().adID);
        // Reads the markup from the Robolectric shadow's record of the WebView's last
        // loadDataWithBaseURL call; the same text is passed as the message of the next assertion
        // so a failure shows what was shown.
        String shown = shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Sample ad example-banner: tap to expand"));
        // Takes the activity through the rest of its lifecycle so it does not outlive the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void theAdListScreenListsTheStoredAdsButNotOnePastItsEndTime() throws Exception {
        // the example's tab host starts the manager (and the poll) and stays its current activity
        ActivityController<ExampleAdTabActivity> tabs = Robolectric.buildActivity(ExampleAdTabActivity.class).setup();
        AdManager manager = tabs.get().getAdManager();
        // The tab host, not the later list screen, is what the manager reports as its current
        // activity.
        assertSame(tabs.get(), manager.getCurrentActivity());
        // Waiting for the ad polled last means every earlier ad, ended-banner included, is already
        // in the store.
        waitFor(() -> manager.getDataStore().findAd("example-interstitial") != null); // the last one polled

        AdSource source = manager.getDataSource();
        ActivityController<ExampleAdListActivity> list = Robolectric.buildActivity(ExampleAdListActivity.class).setup();
        // Same instance, not just an equal one: a second source would poll separately instead of
        // reusing what the first stored.
        assertSame(source, manager.getDataSource()); // the second screen shares the source that polled
        ListAdapter rows = list.get().getListAdapter();
        // One row while the store still holds ended-banner: the end-time filter is applied when
        // the list is built, not by removing ads from the store.
        assertEquals(1, rows.getCount());
        assertEquals("example-banner", rows.getItem(0));
        assertNotNull(manager.getDataStore().findAd("ended-banner"));
        list.pause().stop().destroy();
        // The list closes before the tab host whose manager it reads.
        tabs.pause().stop().destroy();
    }
}
