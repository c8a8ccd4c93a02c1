/*
 * Checks the account settings screen: reaching it from the drawer's account row after registering,
 * logging out through its confirmation dialog, and restoring purchases when billing owns nothing.
 * setUp starts the server, gives Adobe's Config the application context, installs PlayStoreBilling
 * and logs out, so each test begins signed out. settings finds the AccountSettingsFragment in
 * details_container. tap calls a preference's click listener directly.
 */
package com.ixrovex.universalnews.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.ixrovex.authentication.AccountScreensTest;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.apiutils.Flows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Await;
import standin.PlayStoreBilling;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        Config.setContext(context);
        PlayStoreBilling.install(context);
        // Logging out here keeps a session left from an earlier test from changing the drawer rows
        // or the account summary.
        AuthManager.Instance.logOut(context);
    }

    private static AccountSettingsFragment settings(Activity screen) {
        return (AccountSettingsFragment) screen.getFragmentManager().findFragmentById(R.id.details_container);
    }

    /**
     * Calling the listener directly means the preference needs no laid-out row. If no preference
     * has that key, findPreference returns null and this line throws.
     */
    private Preference tap(AccountSettingsFragment settings, int key) {
        Preference preference = settings.findPreference(context.getString(key));
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return preference;
    }

    @Test
    public void drawersAccountOpensTheSettingsWhichLogOut() throws Exception {
        // nanoTime makes the address differ on every run, so each run registers a fresh account.
        String email = "reader" + System.nanoTime() + "@example.com";
        // A one-element array lets the callback lambda set a flag that the Await then polls.
        boolean[] registered = {false};
        Flows.performRegistration(context, email, "secret1", (response, message) -> registered[0] = true);
        Await.until(() -> registered[0]);

        Activity main = AccountScreensTest.startMainScreen();
        ListView drawer = AccountScreensTest.drawer(main);
        // For a signed-in reader the drawer row shows the email. indexOf gives -1 if it is absent.
        int row = AccountScreensTest.drawerRows(main).indexOf(email);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // The activity the drawer asked for is built from its captured intent, as the system would
        // start it.
        Activity screen = Robolectric.buildActivity(AccountSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AccountSettingsFragment settings = settings(screen);
        Preference account = settings.findPreference(context.getString(R.string.pref_key_account));
        assertEquals(email, account.getSummary());

        Preference logState = tap(settings, R.string.pref_key_account_logstate);
        // Confirms the logout dialog; idling the main looper lets the logout and its toast run
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AuthManager.Instance.isLoggedIn());
        assertEquals("You are now logged out", ShadowToast.getTextOfLatestToast());
        // After logout, the account summary reverts to the generic fragment summary and the row's
        // title turns to Log In, and the drawer shows an Account row again.
        assertEquals(context.getString(R.string.pref_account_fragment_summary), account.getSummary().toString());
        assertEquals("Log In", logState.getTitle().toString());
        assertTrue(AccountScreensTest.drawerRows(main).contains("Account"));
    }

    @Test
    public void restoreWithNothingOwnedSaysSo() {
        Activity screen = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        tap(settings(screen), R.string.pref_key_restore_subscription);
        // Right after the tap, the newest dialog is the progress one. A different newest dialog
        // marks the restore's answer, and by then the progress dialog must be dismissed.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        assertFalse(progress.isShowing());
        assertEquals("No purchases found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AuthManager.Instance.isSubscribed());
    }
}
