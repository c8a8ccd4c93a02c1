/*
 * Exercises the main activity of a returning reader: the legal and notification prompts, each
 * navigation drawer row, hiding a section, the launch ad and unfollowing a topic with Undo. Each
 * test starts from StartRunner.returningReader and StartRunner.launch. It then drives the views
 * directly and idles the main looper or calls StartRunner.settle so posted work runs before it
 * asserts. clickDrawerRow and labelled find views by their text, and StartTest.tabTitles reads the
 * tab order from the section pager.
 */
package com.ixrovex.universalnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.TaxonomyItem;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixrovex.universalnews.navigation.EditSectionsFragment;
import com.ixrovex.universalnews.navigation.OfflineDownloadService;
import com.ixrovex.universalnews.settings.AccountSettingsActivity;
import com.ixrovex.universalnews.settings.EditNotificationsActivity;
import com.ixrovex.universalnews.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import start.StartRunner;

// The main screen once set up (the onboarding already seen), against the sample content.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainScreenTest {
    private Application app;
    private Activity main;

    @Before
    public void openTheMainScreen() throws Exception {
        // The application is kept because tests read its preferences, reach its topic manager and
        // launch it again.
        app = StartRunner.returningReader();
        main = StartRunner.launch(app);
    }

    private void clickDrawerRow(String label) throws Exception {
        // The drawer is a ListFragment, so its rows come from the list adapter, and each item is
        // compared to the label with equals.
        ListView rows = ((ListFragment) ((MainActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (label.equals(rows.getAdapter().getItem(i))) {
                // Every row whose item equals the label is clicked. If no row matches, nothing
                // happens. getChildAt(i) assumes row i is laid out as child i, which needs the
                // list to show all its rows from the top.
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        // Runs the click's posted work so the started activity, service or fragment change is
        // recorded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theChangedTermsAreAcceptedOnceThenThePersonalizedNotificationsAreOffered() throws Exception {
        // On launch the latest dialog is expected to be the legal notice, and the cast fails if a
        // different kind of dialog came last.
        AlertDialog legal = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = (TextView) legal.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("terms of service (updated recently)"));

        legal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting writes a positive long under did_show_legal, and anything above the default 0
        // proves the write happened.
        assertTrue(app.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).getLong("did_show_legal", 0) > 0);
        // A second dialog appears only after acceptance, so it must be a different dialog and must
        // be showing.
        Dialog notifications = ShadowDialog.getLatestDialog();
        assertTrue(notifications != legal && notifications.isShowing());

        notifications.findViewById(R.id.manage_notifications).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // exactly once.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EditNotificationsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("prompt", opened.getStringExtra("source"));
        assertFalse(notifications.isShowing());
    }

    @Test
    public void eachDrawerRowOpensItsScreen() throws Exception {
        // Each row's check pops only the intent that row started. Settings and Support are told
        // apart by fragment_key, 1 and 2, and the default 0 would mean the extra was missing.
        clickDrawerRow("Account");
        assertEquals(AccountSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickDrawerRow("Edit Notifications");
        assertEquals("nav menu", shadowOf(main).getNextStartedActivity().getStringExtra("source"));
        clickDrawerRow("Settings");
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("fragment_key", 0));
        clickDrawerRow("Support");
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("fragment_key", 0));
        clickDrawerRow("Offline Reading");
        // Offline Reading starts a service, which is recorded on the application rather than on
        // the activity.
        assertEquals(OfflineDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        clickDrawerRow("Edit Sections");
        // Edit Sections swaps the fragment in the container instead of starting an activity.
        assertTrue(((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.container) instanceof EditSectionsFragment);
    }

    @Test
    public void editSectionsHidesASectionAndItLeavesTheTabs() throws Exception {
        clickDrawerRow("Edit Sections");
        // settle lets the editor lay out its RecyclerView rows before they are read.
        StartRunner.settle(main);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.edit_sections_list);
        // Only laid-out rows are children, so Sports must be among them. Each row's checkbox text
        // is the section name.
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox shown = (CheckBox) rows.getChildAt(i).findViewById(R.id.edit_sections_shown);
            if (shown.getText().toString().equals("Sports")) {
                shown.performClick();
            }
        }
        // Back leaves the editor, and the tabs are checked afterwards to confirm the change was
        // applied.
        main.onBackPressed();
        StartRunner.settle(main);

        // Sports, fourth in the default order, is gone, and the other tabs keep their places.
        assertEquals(List.of("Saved", "Best Restaurants", "News", "Entertainment"), StartTest.tabTitles(main));
        // The order is kept: the next start shows the same tabs.
        assertEquals(List.of("Saved", "Best Restaurants", "News", "Entertainment"), StartTest.tabTitles(StartRunner.launch(app)));
    }

    @Test
    public void theLaunchAdIsAskedForOnceIn12HoursAndGoesWhenNoAdComes() throws Exception {
        View launchAd = main.findViewById(R.id.launch_ad_container);
        // The first launch adds the ad view, but the launch-ad container stays GONE because no ad
        // arrives.
        assertTrue(((ViewGroup) main.findViewById(R.id.dfp_ad_container)).getChildAt(0) instanceof PublisherAdView);
        assertEquals(View.GONE, launchAd.getVisibility());

        // Relaunching at once falls within the 12-hour window, so no ad view is added this time.
        Activity next = StartRunner.launch(app);
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.dfp_ad_container)).getChildCount());
    }

    /** The shown button or text labelled label, anywhere on the screen. */
    private static View labelled(View view, String label) {
        // A match must be a TextView (buttons included), compared case-insensitively, and
        // currently shown. The search is depth-first, so the first match in child order wins, and
        // it returns null if there is none.
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aFollowedTopicIsATabThatEditSectionsUnfollowsWithAnUndo() throws Exception {
        // The follow happens before the try, so the finally undoes it even when the body fails.
        TaxonomyItem transit = new TaxonomyItem("topic-transit", "Transit");
        ((UniversalNewsApplication) app).getTopicManager().follow(transit);
        try {
            followThenUnfollowWithUndo(transit);
        } finally {
            // The topic manager is a singleton, which outlives the test in Robolectric's sandbox.
            ((UniversalNewsApplication) app).getTopicManager().unfollow(transit);
        }
    }

    private void followThenUnfollowWithUndo(TaxonomyItem transit) throws Exception {
        ((MainCallbacks) main).onFrontPagesChanged(transit);
        StartRunner.settle(main);
        assertTrue(StartTest.tabTitles(main).contains("Transit"));

        clickDrawerRow("Edit Sections");
        StartRunner.settle(main);
        View decor = main.getWindow().getDecorView();
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.edit_sections_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.edit_sections_shown)).getText().toString().equals("Transit")) {
                // Only the Transit row's unfollow button is clicked, and the other rows are left
                // alone.
                row.findViewById(R.id.edit_sections_unfollow).performClick();
            }
        }
        // Advancing the looper clock 500 ms runs the unfollow's posted and delayed work while the
        // Undo control is still on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(((UniversalNewsApplication) app).getTopicManager().isFollowed(transit));

        // labelled returns null when no shown Undo exists, so a missing Undo fails here with a
        // NullPointerException.
        labelled(decor, "Undo").performClick();
        StartRunner.settle(main);
        assertTrue(((UniversalNewsApplication) app).getTopicManager().isFollowed(transit));
        main.onBackPressed();
        StartRunner.settle(main);
        // After Undo restores the follow, Transit returns as the last tab.
        assertEquals("Transit", StartTest.tabTitles(main).get(StartTest.tabTitles(main).size() - 1));
    }
}
