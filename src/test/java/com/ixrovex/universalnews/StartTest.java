/*
 * Checks how the app starts. A first run opens onboarding, whose start button leads to the main
 * activity. Once onboarding has been seen, the launch goes straight to the main screen with the
 * section tabs and story cards. Before each test the local server is started and billing is
 * installed on the application. tabTitles, which other tests also use, reads the section titles
 * from the pager's adapter.
 */
package com.ixrovex.universalnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ixrovex.universalnews.onboarding.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.PlayStoreBilling;
import standin.StandInServer;
import start.StartRunner;

// The start chain from the launcher, as the start runner plays it, against the sample content, on a
// screen tall enough for the sample's cards.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StartTest {
    private Application app;

    @Before
    public void startServer() throws Exception {
        // The server runs before any launch because the launches below load their content from it.
        StandInServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        PlayStoreBilling.install(app);
    }

    /** The titles of the section tabs, in order. */
    static List<String> tabTitles(Activity main) {
        // Titles are read from the adapter rather than from views, so off-screen tabs count too.
        // String.valueOf turns a null title into "null".
        ViewPager pager = (ViewPager) main.findViewById(R.id.s2s_view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    @Test
    public void firstRunShowsTheOnboardingWhichLeadsToTheMainScreen() throws Exception {
        Activity first = StartRunner.launch(app);
        assertTrue(first instanceof OnboardingActivity);

        first.findViewById(R.id.onboarding_start).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // fromOnboarding defaults to false here, so true proves the extra was set.
        assertTrue(next.getBooleanExtra("fromOnboarding", false));
        // From then on the app opens on the main screen.
        assertTrue(StartRunner.launch(app) instanceof MainActivity);
    }

    @Test
    public void startChainReachesTheMainScreenWithTheSectionsAsTabsAndTheirStoriesAsCards() throws Exception {
        // commit writes synchronously, so the flag is stored before launch reads it, and the start
        // skips onboarding.
        app.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_slides_shown", true).commit();

        Activity main = StartRunner.launch(app);

        assertTrue(main instanceof MainActivity);
        assertEquals(List.of("Saved", "Best Restaurants", "News", "Sports", "Entertainment"), tabTitles(main));
        // The market opens on its first section, whose sample stories stand as cards.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.s2s_view_pager)).getCurrentItem());
        // visibleText gathers the text on screen, and passing it as the assertion message shows
        // that text when a story is missing.
        String screen = StartRunner.visibleText(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("City council approves new bike lanes"));
        assertTrue(screen, screen.contains("Late trains frustrate morning commuters"));
    }
}
