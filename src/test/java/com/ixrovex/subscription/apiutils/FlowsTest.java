/*
 * Covers flows that need no screen beyond a bare activity: the login broadcast, restoring
 * subscriptions, and the JGold purchase flag. BillingScreen keeps the IabHelper it is handed, and
 * Outcome records the response and message that a flow reports through its completion listener.
 * Each test starts signed out.
 */
package com.ixrovex.subscription.apiutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixrovex.authentication.inapppurchases.IabHelperCallbacks;
import com.ixrovex.authentication.inapppurchases.RestoreSubscriptions;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.authentication.management.AuthManager.AuthResponse;
import com.ixrovex.subscription.util.AnswersNotification;
import com.ixrovex.subscription.util.IabHelper;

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
public class FlowsTest {
    private Context context;

    /** A screen that starts billing flows, as the offers, main and settings screens are. */
    public static class BillingScreen extends Activity implements IabHelperCallbacks {
        IabHelper iabHelper;

        @Override
        public void onIabHelperInitialized(IabHelper iabHelper) {
            this.iabHelper = iabHelper;
        }
    }

    /** Keeps the outcome of a flow. */
    static class Outcome implements AuthManager.CompletionListener {
        /**
         * Stays null until onCompletion runs, and await() polls for exactly that.
         */
        AuthResponse response;
        String message;

        @Override
        public void onCompletion(AuthResponse response, String message) {
            this.response = response;
            this.message = message;
        }

        Outcome await() {
            Await.until(() -> response != null);
            // Returns itself so a test can wait and read the result in one expression.
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        AuthManager.Instance.logOut(context);
    }

    @Test
    public void socialLoginBroadcastTellsSuccessAndProviderApart() {
        // as the social sign-in screen reports a Facebook (5) sign-in
        AnswersNotification.sendLoginNotifyIntent(context, "SSO", true, "5");
        // Robolectric gives each test a new application, so the first recorded broadcast is the
        // one sent here.
        Intent sent = shadowOf((Application) context).getBroadcastIntents().get(0);
        assertTrue(sent.getBooleanExtra(AnswersNotification.LOGIN_SUCCESS, false));
        assertEquals("Facebook", sent.getStringExtra(AnswersNotification.LOGIN_PROVIDER));
    }

    @Test
    public void restoreWithoutAPlayStoreSaysItCannotBeReached() {
        Outcome restored = new Outcome();
        // Unlike OffersActivityTest, this test never installs PlayStoreBilling, so the restore
        // ends with an error.
        new RestoreSubscriptions(Robolectric.buildActivity(BillingScreen.class).setup().get()).setCompletionListener(restored).start();
        assertEquals(AuthResponse.Error, restored.await().response);
        assertTrue(restored.message, restored.message.startsWith("Unable to reach the Google Play Store"));
    }

    @Test
    public void jgoldPurchaseOpensTheGuideButIsNoSubscription() {
        // hasJGold is already true before any purchase, while hasJGoldAccess depends on the stored
        // jgoldPurchased flag.
        assertTrue(AuthManager.Instance.hasJGold(context));
        AuthManager.Instance.getAuthStorage(context).remove("jgoldPurchased");
        assertFalse(AuthManager.Instance.hasJGoldAccess(context));

        Flows.persistJGoldPurchase(context);
        assertTrue(AuthManager.Instance.hasJGoldAccess(context));
        AuthManager.Instance.checkActiveSubscriptions(context);
        // The guide purchase grants access but does not count as an active subscription.
        assertFalse(AuthManager.Instance.isSubscribed());
        // Removes the flag again so it is not left set for later tests.
        AuthManager.Instance.getAuthStorage(context).remove("jgoldPurchased");
    }
}
