/*
 * Drives the account screens under Robolectric against the local server that StandInServer starts:
 * registering, logging in, resetting a password, the terms link, and social sign-in with its
 * "almost there" step. Each test begins signed out and uses a fresh address from newEmail, so
 * accounts made by other tests never collide unless a test reuses one on purpose. The helpers open
 * LoginRegisterActivity on a tab, find the form on top, fill it and click, then read labels back.
 * Await.until polls for the answers that arrive asynchronously, and idling the main looper lets
 * posted fragment changes and toasts run before anything is checked.
 */
package com.ixrovex.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.adobe.mobile.Config;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.apiutils.APIURIFactory;
import com.ixrovex.universalnews.settings.AccountSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.StandInServer;
import start.StartRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The Robolectric application, fetched again in each setUp.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, because every network call these screens make goes to this
        // server.
        StandInServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        // as the main screen does at start
        Config.setContext(context);
        // AuthManager.Instance is one shared object, so signing out here keeps a login from an
        // earlier test out of this one.
        AuthManager.Instance.logOut(context);
    }

    /** Opens the account screen on a tab, as the settings and offers screens do. */
    private LoginRegisterActivity open(int tab) {
        // The "k_initial_tab" extra chooses the tab shown first, either TabRegister or TabLogin.
        Intent intent = new Intent(context, LoginRegisterActivity.class).putExtra("k_initial_tab", tab);
        // setup() runs the activity through create, start and resume, so the form's views exist
        // when this returns.
        return Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
    }

    /** The form on top: the page in the container, else the tab shown, else the screen. */
    private static View form(Activity screen) {
        // On LoginRegisterActivity, a page placed in login_register_container covers the tab
        // content in realtabcontent, so it is checked first; any other screen, such as
        // AlmostThereActivity, is searched through its whole window.
        if (screen instanceof LoginRegisterActivity) {
            FragmentManager fragments = ((LoginRegisterActivity) screen).getSupportFragmentManager();
            Fragment page = fragments.findFragmentById(R.id.login_register_container);
            return (page != null ? page : fragments.findFragmentById(R.id.realtabcontent)).getView();
        }
        return screen.getWindow().getDecorView();
    }

    /**
     * Fills the e-mail, and the password only when it is non-null (the reset and almost-there
     * submits pass null), then clicks the given button on that same form; any answer from the
     * server comes later.
     */
    private static void submit(Activity screen, String email, String password, int button) {
        View form = form(screen);
        ((TextView) form.findViewById(R.id.etUserEmail)).setText(email);
        if (password != null) {
            ((TextView) form.findViewById(R.id.etPassword)).setText(password);
        }
        form.findViewById(button).performClick();
    }

    /** A view's text, on the form or else on the views laid over it (the thank-you view). */
    private static String text(Activity screen, int id) {
        View view = form(screen).findViewById(id);
        // Falls back to the whole window when the form lacks the id, which is how the thank-you
        // label laid over the form is found.
        return ((TextView) (view != null ? view : screen.findViewById(id))).getText().toString();
    }

    private static String newEmail() {
        // nanoTime makes every address unique within a run.
        return "reader" + System.nanoTime() + "@example.com";
    }

    /**
     * Completes a registration through the Register tab and checks three things: the thank-you
     * label, result code 1, and that the consumer import URL built for this address does not
     * contain the password as plain text.
     */
    private void register(String email, String password) {
        LoginRegisterActivity screen = open(LoginRegisterActivity.TabRegister);
        submit(screen, email, password, R.id.register_submit);
        // Registration answers asynchronously, so this waits until the thank-you label exists.
        Await.until(() -> screen.findViewById(R.id.generic_message_label) != null);
        assertEquals("Thank You!", text(screen, R.id.generic_message_label));
        assertEquals(1, shadowOf(screen).getResultCode());
        assertFalse(APIURIFactory.getSSORConsumerImportURL(context, "2026-12-18 10:00:00", email, password).contains(password));
    }

    public static ListView drawer(Activity main) {
        // The drawer fragment is looked up by an id from com.RedEye_CTA.R, not from this module's
        // R.
        Fragment drawer = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(com.RedEye_CTA.R.id.navigation_drawer);
        return ((ListFragment) drawer).getListView();
    }

    /** The drawer's rows as the main screen shows them. */
    public static List<String> drawerRows(Activity main) {
        ListView drawer = drawer(main);
        List<String> rows = new ArrayList<>();
        // Each row is built from the adapter instead of being read from the ListView's children,
        // so rows that are not laid out are counted too.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            rows.add(((TextView) row.findViewById(com.RedEye_CTA.R.id.lbl_list_item)).getText().toString());
        }
        return rows;
    }

    /** Starts the app past its onboarding, as a returning reader does. */
    public static Activity startMainScreen() throws Exception {
        return StartRunner.launch(StartRunner.returningReader());
    }

    // From the launcher: the drawer's Account row, Log In (the login tab), then the strip's Register tab.
    @Test
    public void registerThroughTheTabThenLogInAndTheDrawerShowsTheName() throws Exception {
        Activity main = startMainScreen();
        ListView drawer = drawer(main);
        // performItemClick needs the row's position, so the Account row is looked up by its label.
        int row = drawerRows(main).indexOf("Account");
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // Robolectric only records started activities, so each hop (drawer to settings, then
        // settings to login at 142) is rebuilt from the recorded intent.
        Activity settings = Robolectric.buildActivity(AccountSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The log-in preference is found by its key inside the PreferenceFragment in
        // details_container, and its click listener is called directly.
        Preference logIn = ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.details_container))
                .findPreference(context.getString(R.string.pref_key_account_logstate));
        logIn.getOnPreferenceClickListener().onPreferenceClick(logIn);
        LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Lets the tab host's posted work run so the login form is present.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(form(screen).findViewById(R.id.login_submit));

        View tab = ((TabWidget) screen.findViewById(android.R.id.tabs)).getChildTabViewAt(LoginRegisterActivity.TabRegister);
        TextView label = tab.findViewById(android.R.id.title);
        assertEquals("Register", label.getText().toString());
        // Checks that the Register label is really laid out and visible, not merely present in the
        // tab strip.
        assertTrue(label.isShown() && label.getHeight() > 0);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String email = newEmail();
        submit(screen, email, "secret1", R.id.register_submit);
        Await.until(() -> screen.findViewById(R.id.generic_message_label) != null);
        assertEquals("Thank You!", text(screen, R.id.generic_message_label));
        // A successful registration also signs the reader in, with the e-mail as the display name.
        assertEquals(email, AuthManager.Instance.getDisplayName(context));
        AuthManager.Instance.logOut(context);

        LoginRegisterActivity login = open(LoginRegisterActivity.TabLogin);
        submit(login, email, "secret1", R.id.login_submit);
        // A successful login finishes the screen, so finishing is the signal to wait for.
        Await.until(login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertTrue(AuthManager.Instance.isLoggedIn());
        // A newly launched main screen builds its drawer from the signed-in state, so the e-mail
        // shows up as a row.
        assertTrue(drawerRows(startMainScreen()).contains(email));
    }

    @Test
    public void existingAccountLeadsToTheLoginWhereAWrongPasswordShowsTheError() {
        String email = newEmail();
        register(email, "secret1");
        AuthManager.Instance.logOut(context);

        // registering the same e-mail again hands over to the login tab
        LoginRegisterActivity screen = open(LoginRegisterActivity.TabRegister);
        submit(screen, email, "secret1", R.id.register_submit);
        // The handover puts a LoginFragment in realtabcontent; idling afterwards lets it fill in
        // the message and the e-mail.
        Await.until(() -> screen.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof LoginFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Looks like you already have an account, please log in below.", text(screen, R.id.login_message));
        assertEquals(email, text(screen, R.id.etUserEmail));

        submit(screen, email, "secret2", R.id.login_submit);
        // A wrong password leaves the screen open, so the wait is on the message text changing.
        Await.until(() -> text(screen, R.id.login_message).startsWith("The email"));
        assertEquals("The email or password you entered is incorrect.", text(screen, R.id.login_message));
        assertFalse(screen.isFinishing());
        assertFalse(AuthManager.Instance.isLoggedIn());
    }

    @Test
    public void aResetAnsweredAfterTheReaderLeftTheFormChangesNothing() throws Exception {
        // The controller is kept so the screen can be torn down while the reset request is still
        // waiting for its answer.
        ActivityController<LoginRegisterActivity> login = Robolectric.buildActivity(LoginRegisterActivity.class,
                new Intent(context, LoginRegisterActivity.class).putExtra("k_initial_tab", LoginRegisterActivity.TabLogin)).setup();
        tapLink(form(login.get()).findViewById(R.id.login_forgot_password), "Forgot password?");
        submit(login.get(), newEmail(), null, R.id.password_reset);
        // Destroyed right after submitting, before the asynchronous answer can arrive.
        login.pause().stop().destroy();

        // the service's answer (an unknown address) reaches a form no longer on a screen: nothing throws
        for (int i = 0; i < 60; i++) {
            // Sixty rounds of 50 ms give the answer about three seconds to arrive, and the looper
            // is drained after each one so any callback posted to the dead form runs; the test
            // passes if nothing throws.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void termsLinkSaysUpdatedOnlyUntilTheReaderAcceptsTheNewTerms() {
        boolean[] loaded = {false};
        // Loads the rules before the screen opens; the one-element array lets the listener set a
        // flag that Await can poll.
        AuthManager.Instance.init(context, (response, message) -> loaded[0] = true, true);
        Await.until(() -> loaded[0]);
        // With did_show_legal removed, the reader has not accepted the current terms, so the
        // disclaimer says "(updated".
        context.getSharedPreferences("secure_preferences", 0).edit().remove("did_show_legal").commit();
        assertTrue(text(open(LoginRegisterActivity.TabRegister), R.id.disclaimer).contains("Terms of Service (updated"));

        // what the main screen's legal dialog stores on Accept
        context.getSharedPreferences("secure_preferences", 0).edit().putLong("did_show_legal", System.currentTimeMillis()).commit();
        // Each open() builds a new screen, so the disclaimer is read again after the stored
        // timestamp changes.
        assertFalse(text(open(LoginRegisterActivity.TabRegister), R.id.disclaimer).contains("(updated"));
    }

    @Test
    public void emptyEmailIsRefusedWithoutARequest() {
        LoginRegisterActivity screen = open(LoginRegisterActivity.TabRegister);
        submit(screen, "", "secret1", R.id.register_submit);
        // The message is checked at once, with no wait, because an empty e-mail is refused before
        // any request is sent.
        assertEquals("Please enter an email address.", text(screen, R.id.register_message));
        assertEquals("Email", ((TextView) form(screen).findViewById(R.id.etUserEmail)).getHint().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the missing thank-you label shows that no registration result ever
        // arrived.
        assertNull(screen.findViewById(R.id.generic_message_label));
        assertFalse(AuthManager.Instance.isLoggedIn());
    }

    private static void tapLink(TextView view, String link) {
        // Finds the link's text in the Spanned label, takes the first ClickableSpan over that
        // range and calls its onClick directly, then idles so the change it posts takes effect.
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(link);
        text.getSpans(at, at + link.length(), ClickableSpan.class)[0].onClick(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void forgotPasswordSendsTheLinkOrOffersHelp() {
        String email = newEmail();
        register(email, "secret1");
        AuthManager.Instance.logOut(context);

        LoginRegisterActivity screen = open(LoginRegisterActivity.TabLogin);
        tapLink(form(screen).findViewById(R.id.login_forgot_password), "Forgot password?");
        // The reset message replaces the login message on the same form.
        assertEquals(context.getString(R.string.membership_reset_password_msg), text(screen, R.id.login_message));

        // an address the service does not know: the error and the help link
        submit(screen, newEmail(), null, R.id.password_reset);
        // For an address the server does not know, the login_trouble view becomes visible, so that
        // is what the test waits for.
        Await.until(() -> form(screen).findViewById(R.id.login_trouble).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.forgot_password_error), text(screen, R.id.login_message));

        // The address registered at the start of the test is known, so this reset succeeds.
        submit(screen, email, null, R.id.password_reset);
        Await.until(() -> screen.findViewById(R.id.generic_message_label) != null);
        assertEquals("Reset Link Sent", text(screen, R.id.generic_message_label));
    }

    /** Plays the provider's page: asks the sign-in page the WebView was sent to, hands its redirect to the WebView's client. */
    private SocialSignInActivity signInWithFacebook() throws Exception {
        // Opens SocialSignInActivity for provider id "5", waits until its WebView has been given a
        // URL, requests that URL itself and passes the redirect target to the WebView's client,
        // which must claim it by returning true.
        Intent intent = new Intent(context, SocialSignInActivity.class).putExtra("providerId", "5");
        SocialSignInActivity social = Robolectric.buildActivity(SocialSignInActivity.class, intent).setup().get();
        WebView web = social.findViewById(R.id.wvSocial);
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // If redirects were followed, the connection would go on to the callback and the Location
        // header would no longer be available to read.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // The callback is used as the failure message, so a wrong redirect shows up in the test
        // report.
        assertTrue(callback, callback.contains("signin_registration.complete?masterId="));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        return social;
    }

    @Test
    public void socialSignInAsksForTheMissingEmailThenSignsIn() throws Exception {
        SocialSignInActivity social = signInWithFacebook();
        // the provider gave no e-mail: "almost there" asks for one
        Await.until(() -> shadowOf(social).peekNextStartedActivityForResult() != null);
        IntentForResult almost = shadowOf(social).getNextStartedActivityForResult();
        assertEquals(AlmostThereActivity.class.getName(), almost.intent.getComponent().getClassName());

        ActivityController<AlmostThereActivity> almostThere = Robolectric.buildActivity(AlmostThereActivity.class, almost.intent).setup();
        String email = newEmail();
        // AlmostThereActivity is not a LoginRegisterActivity, so form() searches its whole window,
        // and no password is entered.
        submit(almostThere.get(), email, null, R.id.bContinue);
        Await.until(almostThere.get()::isFinishing);
        assertEquals(AlmostThereActivity.RESULT_LINKED, shadowOf(almostThere.get()).getResultCode());
        almostThere.destroy();

        // receiveResult hands the almost-there result back to the social screen, which Robolectric
        // does not do on its own.
        shadowOf(social).receiveResult(almost.intent, AlmostThereActivity.RESULT_LINKED, null);
        Await.until(social::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(social).getResultCode());
        assertEquals(email, AuthManager.Instance.getDisplayName(context));
        // The provider id is kept under last_sso_provider in secure_preferences.
        assertEquals("5", context.getSharedPreferences("secure_preferences", 0).getString("last_sso_provider", null));
    }

    @Test
    public void leavingAlmostThereEndsTheSocialSignInSignedOut() throws Exception {
        SocialSignInActivity social = signInWithFacebook();
        Await.until(() -> shadowOf(social).peekNextStartedActivityForResult() != null);
        IntentForResult almost = shadowOf(social).getNextStartedActivityForResult();
        ActivityController<AlmostThereActivity> almostThere = Robolectric.buildActivity(AlmostThereActivity.class, almost.intent).setup();
        // Going back and then tearing the screen down means almost-there finishes without linking
        // an address.
        almostThere.get().onBackPressed();
        almostThere.pause().stop().destroy();
        assertFalse(AuthManager.Instance.isLoggedIn());

        shadowOf(social).receiveResult(almost.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(social.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(social).getResultCode());
        // After the cancel, no further activity is started, so the reader is not prompted a second
        // time.
        assertNull(shadowOf(social).peekNextStartedActivityForResult());
        assertFalse(AuthManager.Instance.isLoggedIn());
    }
}
