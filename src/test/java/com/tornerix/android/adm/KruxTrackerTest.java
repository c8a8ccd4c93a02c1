/*
 * Checks under Robolectric that a KruxTracker made with the app's krux_config_id actually sends
 * the application_launch page view: it starts the server from StandInServer, tracks the view with
 * dry run off, then polls the krux_url server's /received listing for the expected pageview query.
 */
package com.tornerix.android.adm;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.RedEye_CTA.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

// The plain Application stands in until UniversalNewsApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class KruxTrackerTest {

    @Test
    public void appLaunchPageViewReachesTheKruxEndpoint() throws Exception {
        StandInServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        // as KruxAnalytics sets it up and tracks the app's launch
        KruxTracker tracker = new KruxTracker(context, context.getString(R.string.krux_config_id), true);
        tracker.setDryRun(false);
        assertTrue(tracker.trackPageView("application_launch", null, null));

        String expected = "pageview?config=" + context.getString(R.string.krux_config_id) + "&page=application_launch";
        String received = "";
        // Polls up to 200 times, 25 ms apart (about 5 s), so a request arriving after
        // trackPageView returns is still caught; each pass replaces received with the whole
        // /received body.
        for (int i = 0; i < 200 && !received.contains(expected); i++) {
            Thread.sleep(25);
            try (InputStream in = new URL(context.getString(R.string.krux_url) + "/received").openStream()) {
                received = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // The message is the body received, so a failure shows what did reach the server.
        assertTrue(received, received.contains(expected));
    }
}
