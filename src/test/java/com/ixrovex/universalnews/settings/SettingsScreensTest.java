/*
 * Opens the settings, about, privacy, support and notification-segment screens the way the app
 * reaches them, starting from StartRunner.launch with a returning reader. drawer taps a drawer row
 * by title, and follow builds whatever activity was last asked for and settles it, so tests chain
 * screens without naming the classes in between. The title-based tap clicks a preference row in
 * settings_container and settles. The row-based tap clicks a given preference by identity. find
 * and paragraph search a view tree depth first. articleBody opens a sample article so its text
 * size can be compared with the saved setting.
 */
package com.ixrovex.universalnews.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.navigation.NavigationDrawerFragment;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.StartRunner;

// The settings screens, each reached the way the app reaches it (the drawer's rows, the settings
// rows), against the stand-in server and the sample content.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsScreensTest {
    private Application app;

    @Before
    public void startServer() throws Exception {
        // The returning reader's application, which every StartRunner.launch in these tests uses.
        app = StartRunner.returningReader();
    }

    /** Taps the drawer row titled title on the main screen and starts the screen it asks for. */
    static Activity drawer(Activity main, String title) throws Exception {
        // The drawer is a support-library fragment, so it is found through the support fragment
        // manager. The settings fragments are found through the platform manager in shown.
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) ((FragmentActivity) main)
                .getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        ListView list = drawer.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                // Every row whose item equals the title is clicked, not only the first. The null
                // view passes just the position and id to the list's listener.
                list.performItemClick(null, i, i);
            }
        }
        return follow(main);
    }

    /** Starts the activity that activity asked for last, as the system would, and lets it settle. */
    static Activity follow(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so a second follow for the
        // same request finds nothing and fails the assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        // The target class is loaded by name from the intent, so any activity type works;
        // asSubclass throws if the name is not an Activity.
        Activity started = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        StartRunner.settle(started);
        return started;
    }

    static Fragment shown(Activity activity, int container) {
        // The platform fragment manager holds the settings, support and web fragments placed in
        // these containers.
        return activity.getFragmentManager().findFragmentById(container);
    }

    /** Taps the row titled title of the settings screen shown. */
    static void tap(Activity activity, String title) throws Exception {
        // The cast requires a PreferenceFragment in settings_container. Rows without a title are
        // skipped, and the activity is settled even when no row matched.
        PreferenceFragment screen = (PreferenceFragment) shown(activity, R.id.settings_container);
        for (int i = 0; i < screen.getListView().getAdapter().getCount(); i++) {
            Preference row = (Preference) screen.getListView().getAdapter().getItem(i);
            if (row.getTitle() != null && title.equals(row.getTitle().toString())) {
                tap(screen, row);
            }
        }
        StartRunner.settle(activity);
    }

    /**
     * Depth first, the root itself checked first, returning the first view of the type or null.
     * For example, find(decorView, SeekBar.class) gives the settings screen's slider.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view whose text starts with start (a paragraph of the article's body). */
    static TextView paragraph(View view, String start) {
        // Only shown views match, so a hidden TextView with the same opening text is passed over.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = paragraph(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the sample story about bike lanes from its card and gives its first paragraph. */
    private TextView articleBody() throws Exception {
        // Each call launches anew. The headline's TextView is walked up to its card_view ancestor,
        // which takes the click, and the body is then sought in the main window.
        Activity main = StartRunner.launch(app);
        View card = paragraph(main.getWindow().getDecorView(), "City council approves new bike lanes");
        while (card.getId() != R.id.card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        StartRunner.settle(main);
        return paragraph(main.getWindow().getDecorView(), "The council voted");
    }

    private static String screen(Activity activity) {
        // The screen's visible text, also passed as the assertion message so that a failure prints
        // what was shown.
        return StartRunner.visibleText(activity.getWindow().getDecorView());
    }

    @Test
    public void drawerSettingsOpensTheSettingsScreen() throws Exception {
        Activity settings = drawer(StartRunner.launch(app), "Settings");

        assertTrue(settings instanceof SettingsActivity);
        assertTrue(shown(settings, R.id.settings_container) instanceof SettingsFragment);
        String text = screen(settings);
        assertTrue(text, text.contains("Use the system text size"));
        assertTrue(text, text.contains("Privacy policy"));
        // Turned, the screen stays one screen (made anew it stacked a second copy): Back leaves it.
        Configuration turned = new Configuration(settings.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange needs an ActivityController, so a second settings screen is built
        // from the same intent. After the turn, one Back must finish it.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, settings.getIntent()).setup();
        controller.configurationChange(turned);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aNewTextSizeChangesTheArticleBodysSize() throws Exception {
        Activity settings = drawer(StartRunner.launch(app), "Settings");
        SeekBar slider = find(settings.getWindow().getDecorView(), SeekBar.class);
        assertFalse("the slider waits for the system size to be turned off", slider.isEnabled());

        tap(settings, "Use the system text size");
        // The slider is looked up anew after the tap instead of reusing the earlier reference.
        slider = find(settings.getWindow().getDecorView(), SeekBar.class);
        assertTrue(slider.isEnabled());
        // The user drags the slider to its end, the largest size.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        // The start and stop tracking calls wrap the progress change the way a drag does; the size
        // is expected to be stored when tracking stops.
        drag.onStartTrackingTouch(slider);
        slider.setProgress(slider.getMax());
        drag.onStopTrackingTouch(slider);
        int largest = app.getResources().getInteger(R.integer.max_text_Size);
        // The preference is polled up to 100 times at 20 ms, about 2 seconds, while it still reads
        // 0. The key is spelled exactly as stored.
        for (int i = 0; i < 100 && PreferenceManager.getDefaultSharedPreferences(app).getInt("prefernece_article_text_size", 0) == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(largest, PreferenceManager.getDefaultSharedPreferences(app).getInt("prefernece_article_text_size", 0));

        // The stored value is in sp. applyDimension scales it by the screen's density, so for
        // example 24 sp at density 2 is 48 px, and the body must match within 1 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, largest, app.getResources().getDisplayMetrics());
        assertEquals(px, articleBody().getTextSize(), 1f);
    }

    // The body size is given in pixels by the resources; the slider and the article read an unset
    // size in sp. On a screen of density 2 the unset size is still the body size.
    @Test
    @Config(qualifiers = "xhdpi")
    public void anUnsetTextSizeIsTheBodySizeOnADenseScreen() throws Exception {
        Activity settings = drawer(StartRunner.launch(app), "Settings");
        tap(settings, "Use the system text size");

        // getDimension returns pixels already scaled for xhdpi. The settings preview and the
        // article body must both equal it within 1 px, so an unset size read as sp must not be
        // scaled a second time.
        float body = app.getResources().getDimension(R.dimen.body_text_size);
        TextView preview = (TextView) settings.findViewById(R.id.tvManualFontSummary);
        assertEquals(body, preview.getTextSize(), 1f);
        assertEquals(body, articleBody().getTextSize(), 1f);
    }

    @Test
    public void aboutShowsTheAppsVersion() throws Exception {
        Activity settings = drawer(StartRunner.launch(app), "Settings");
        tap(settings, "About this app");
        Activity about = follow(settings);

        assertTrue(about instanceof AboutUsActivity);
        WebView page = (WebView) about.findViewById(R.id.appinfo_webview);
        // The page's HTML comes from the last loadDataWithBaseURL call, so the version text has to
        // be in the loaded data.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Version 3.17"));
        // the toolbar's back arrow closes the page
        Toolbar bar = (Toolbar) about.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child; clicking each ImageButton
        // reaches it without knowing its id.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(about.isFinishing());
    }

    // The privacy row opens the settings screen's privacy branch: the policy page, or offline a
    // toast and the screen closes (it used to stay empty, and Back did nothing).
    @Test
    public void privacyPolicyIsShownOnlineAndOfflineTheScreenCloses() throws Exception {
        Activity settings = drawer(StartRunner.launch(app), "Settings");
        tap(settings, "Privacy policy");
        Activity privacy = follow(settings);

        // The privacy screen shows an InAppWebFragment in the same settings_container, loading the
        // policy URL from resources.
        assertTrue(shown(privacy, R.id.settings_container) instanceof InAppWebFragment);
        WebView page = (WebView) privacy.findViewById(R.id.appinfo_webview);
        assertEquals(app.getString(R.string.privacy_policy_url), shadowOf(page).getLastLoadedUrl());

        // The network is cut after this tap but before follow builds the screen, so the new
        // privacy screen is expected to check the connection as it starts.
        tap(settings, "Privacy policy");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = follow(settings);
        assertTrue(offline.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void supportShowsTheFaqWithTheMarketAndMailsSupport() throws Exception {
        Activity support = drawer(StartRunner.launch(app), "Support");
        assertTrue(shown(support, R.id.settings_container) instanceof SupportFragment);

        tap(support, "FAQ");
        // FAQ replaces the support fragment inside the same activity, so no follow is needed.
        assertTrue(shown(support, R.id.settings_container) instanceof InAppWebFragment);
        WebView page = (WebView) support.findViewById(R.id.appinfo_webview);
        assertEquals(app.getString(R.string.faq_url), shadowOf(page).getLastLoadedUrl());
        // The page stays hidden until it has the market's name and site in place of its markers.
        assertEquals(View.GONE, page.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, app.getString(R.string.faq_url));
        assertEquals("javascript:replace('MARKET_URL', 'RedEye Chicago');", shadowOf(page).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, page.getVisibility());

        // Back returns to the support screen, then leaves it.
        support.onBackPressed();
        StartRunner.settle(support);
        assertTrue(shown(support, R.id.settings_container) instanceof SupportFragment);
        tap(support, "Contact us");
        // Contact us starts a chooser; the mail intent sits inside it as EXTRA_INTENT, with the
        // support address first in EXTRA_EMAIL.
        Intent chooser = shadowOf(support).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.pref_support_email_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        support.onBackPressed();
        assertTrue(support.isFinishing());
    }

    @Test
    public void turningASegmentOnAddsItsTagAndOffRemovesIt() throws Exception {
        Activity notifications = drawer(StartRunner.launch(app), "Edit Notifications");
        assertTrue(notifications instanceof EditNotificationsActivity);
        String text = screen(notifications);
        assertTrue(text, text.contains("Breaking news"));

        // The segment rows live in segments_container and are tapped by reference, through the
        // row-based tap, rather than by title.
        PreferenceFragment screen = (PreferenceFragment) shown(notifications, R.id.segments_container);
        Preference sports = screen.findPreference("sports");
        // Each tap toggles the sports tag on the push manager: the first tap adds it and the
        // second removes it.
        tap(screen, sports);
        assertTrue(UAirship.shared().getPushManager().getTags().contains("sports"));
        tap(screen, sports);
        assertFalse(UAirship.shared().getPushManager().getTags().contains("sports"));

        // The master switch turns push off and greys every segment.
        tap(screen, screen.findPreference(app.getString(R.string.pref_key_notifications)));
        assertFalse(UAirship.shared().getPushManager().isPushEnabled());
        assertFalse(sports.isEnabled());
    }

    @Test
    public void backClosesTheNotificationsScreenRecreatedFromItsState() {
        ActivityController<EditNotificationsActivity> notifications =
                Robolectric.buildActivity(EditNotificationsActivity.class).setup();
        // recreate destroys the activity and rebuilds it from its saved state; Back must still
        // finish the rebuilt instance.
        notifications.recreate();
        notifications.get().onBackPressed();
        assertTrue(notifications.get().isFinishing());
    }

    /**
     * Matches rows by identity, not by title, and clicks every position holding that row. Unlike
     * the title-based tap, it does not settle afterwards.
     */
    static void tap(PreferenceFragment screen, Preference row) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                list.performItemClick(null, i, i);
            }
        }
    }
}
