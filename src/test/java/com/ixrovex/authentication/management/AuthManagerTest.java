/*
 * Tests how AuthManager loads its rules from the local server and how the article meter counts
 * free reads. ArticleHost stands where an article page would: it calls isAuthorized, records the
 * outcome, and shows whatever wall fragment comes back inside its own container. setUp signs out,
 * clears lastRewardTime and waits for init to report that the rules are loaded, so each test
 * starts from the same meter. OffersActivityTest reuses ArticleHost as well.
 */
package com.ixrovex.authentication.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrovex.authentication.R;
import com.ixrovex.authentication.SubscriptionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Await;
import standin.StandInServer;

// The plain Application stands in until UniversalNewsApplication is in the build.
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private Context context;

    /** Hosts the meterwall the way the article page does: as a child fragment of an AuthListener. */
    public static class ArticleHost extends Fragment implements AuthListener {
        /**
         * generateViewId gives the child container an id that will not clash with ids already in
         * the host activity.
         */
        final int containerId = View.generateViewId();
        public String outcome;
        public Fragment wall;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            frame.setId(containerId);
            return frame;
        }

        /**
         * Clears the outcome first, so a call that reports nothing leaves null instead of the last
         * result; getActivity() needs the host to be attached already.
         */
        public void open(String articleId, String url) {
            outcome = null;
            AuthManager.Instance.isAuthorized(getActivity(), articleId, url, "", "story", this);
        }

        @Override
        public void onAuthSuccess() {
            outcome = "read";
        }

        @Override
        public void onAuthFailure(AuthManager.AuthType authType, Fragment authFragment) {
            outcome = authType.name();
            wall = authFragment;
            // commitNow puts the wall in place synchronously, so its views can be queried as soon
            // as open() returns.
            getChildFragmentManager().beginTransaction().replace(containerId, authFragment).commitNow();
        }

        @Override
        public void onAuthDismiss() {
            outcome = "read";
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // a fresh install: signed out, the meter not yet started
        AuthManager.Instance.logOut(context);
        AuthManager.Instance.getAuthStorage(context).remove("lastRewardTime");
        loadRules();
    }

    private void loadRules() {
        final boolean[] done = {false};
        // The one-element array lets the listener set a flag that Await can poll.
        AuthManager.Instance.init(context, (response, message) -> done[0] = true, true);
        Await.until(() -> done[0]);
    }

    @Test
    public void rulesLoadFromTheSubscriptionService() {
        // These values match the rules the local server gives, and the meter test below relies on
        // the limit of 3.
        assertEquals(3, AuthManager.Instance.getPremMax());
        assertEquals(2, AuthManager.Instance.getOfferDetails().size());
        assertEquals("Digital monthly", AuthManager.Instance.getOfferDetails().get(0).getOffer_name());
        assertEquals(2, AuthManager.Instance.getNotificationSegments(context).size());
        assertEquals("breaking", AuthManager.Instance.getDefaultNotificationSegments(context).optString("tag_name"));
    }

    @Test
    public void rulesNotModifiedWithoutACachedCopyKeepTheRulesHeld() {
        // the service answers 304 to the ETag the app kept, but the cached rules are gone
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("rules").commit();
        loadRules();
        // The rules already held in memory still apply after the server answers 304 and no cached
        // copy is found.
        assertEquals(3, AuthManager.Instance.getPremMax());
    }

    @Test
    public void meterAllowsFreeArticlesUpToTheLimitThenRefuses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleHost host = new ArticleHost();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        String url = "http://127.0.0.1:8765/site/news/story-";

        // Stories 0, 1 and 2 each get the wall with the meter buttons; tapping Read now spends one
        // free read, so getPremCnt goes 1, 2, 3.
        for (int read = 0; read < 3; read++) {
            host.open("meter-" + read, url + read);
            assertEquals("NeedSubscribe", host.outcome);
            assertTrue(host.wall instanceof SubscriptionFragment);
            View readNow = host.wall.getView().findViewById(R.id.read_now_button);
            assertEquals(View.VISIBLE, host.wall.getView().findViewById(R.id.subscription_meter_buttons).getVisibility());
            readNow.performClick();
            assertEquals("read", host.outcome);
            assertEquals(read + 1, AuthManager.Instance.getPremCnt());
        }

        // The fourth story comes after the limit, so the meter buttons are gone and only
        // subscription_meter_button is shown.
        host.open("meter-3", url + 3);
        assertEquals("NeedSubscribe", host.outcome);
        assertEquals(View.GONE, host.wall.getView().findViewById(R.id.subscription_meter_buttons).getVisibility());
        assertEquals(View.VISIBLE, host.wall.getView().findViewById(R.id.subscription_meter_button).getVisibility());

        // A story already read opens without the wall, and the sponsored path is not metered at
        // all.
        host.open("meter-0", url + 0);
        assertEquals("read", host.outcome);
        host.open("free-1", "http://127.0.0.1:8765/site/sponsored/story-1");
        assertEquals("read", host.outcome);
    }
}
