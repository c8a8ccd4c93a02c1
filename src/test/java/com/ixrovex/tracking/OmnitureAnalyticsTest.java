/*
 * Checks that page-view calls on the analytics singleton end up as hits queued by the Adobe Mobile
 * library, by reading that library's debug log as Robolectric captures it. setUp gives the library
 * the application context and turns on its debug logging before each test. awaitHit then polls the
 * captured log until one queued request carries every expected query parameter.
 */
package com.ixrovex.tracking;

import android.app.Application;
import android.content.Context;

import com.adobe.mobile.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

// The plain Application stands in until UniversalNewsApplication is in the build.
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class OmnitureAnalyticsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // as the application does when it starts; the library's debug log shows each hit it queues
        Config.setContext(context);
        Config.setDebugLogging(true);
    }

    /** Waits until the Adobe library has queued a hit holding all the given parameters. */
    private static void awaitHit(String... parameters) throws InterruptedException {
        // The 15-second deadline lets the library queue the hit on its own schedule. Polling every
        // 20 ms returns at the first matching entry and otherwise ends in an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
                // An entry counts only if it is a queued request and contains every parameter, so
                // one missing parameter leaves all false.
                boolean all = item.msg.contains("Analytics - Request Queued");
                for (String parameter : parameters) {
                    int eq = parameter.indexOf('=');
                    // Only the value after the first '=' is URL-encoded, as it appears in the
                    // logged request, so "type=account" is matched as-is and
                    // "pageName=RE:Android:x." as "pageName=RE%3AAndroid%3Ax.". A parameter
                    // without '=' gives eq = -1, so the whole string is encoded.
                    all &= item.msg.contains(parameter.substring(0, eq + 1)
                            + URLEncoder.encode(parameter.substring(eq + 1), StandardCharsets.UTF_8));
                }
                if (all) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no hit with " + String.join(", ", parameters));
    }

    @Test
    public void loginPageViewReachesTheAdobeLibrary() throws Exception {
        OmnitureAnalytics.getSingleInstance().trackLogInPage(context, false, "");
        awaitHit("pageName=RE:Android:subscription:digital:login:account.", "type=account");
    }

    @Test
    public void specialSectionPageViewTellsTheSignInStatus() throws Exception {
        OmnitureAnalytics.getSingleInstance().trackSpecialSectionPageView(context, "list", true, "", "guide");
        // Passing true for the third argument is expected to appear in the hit as
        // signInStatus=signed-in.
        awaitHit("pageName=RE:Android:food:samplecritic:guide:list.", "signInStatus=signed-in");
    }
}
