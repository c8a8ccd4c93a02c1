/*
 * Opens the main screen for a returning reader and finds the pager's front page whose item id is
 * "12". It then drives that page's pull-to-refresh by calling the layout's refresh listener
 * directly. The test empties the page's list, refreshes, and expects the two sample articles back
 * with the spinner stopped. Then it drops the active network, refreshes again, and expects the
 * spinner stopped and a toast shown.
 */
package com.ixrovex.universalnews.frontpages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.RedEye_CTA.R;
import com.ixrovex.universalnews.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import start.StartRunner;

// A section's front page on the main screen: pulled down, it loads the section again.
@RunWith(RobolectricTestRunner.class)
public class FrontPageFragmentTest {
    private MainActivity main;
    private FrontPageFragment news;

    @Before
    public void openTheNewsPage() throws Exception {
        Application app = StartRunner.returningReader();
        main = (MainActivity) StartRunner.launch(app);
        Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            // The loop keeps the last match; if no page has id "12", news stays null and pull()
            // fails on getView().
            if (page instanceof FrontPageFragment && "12".equals(((FrontPageFragment) page).getFrontPageItem().getId())) {
                news = (FrontPageFragment) page;
            }
        }
    }

    /** What the layout does when the list is pulled down past its top. */
    private SwipeRefreshLayout pull() throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) news.getView().findViewById(R.id.swipe_refresh_layout);
        // The test calls onRefresh itself instead of faking a drag, so the listener is read from
        // the layout's declared field "mListener".
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first, so the later isRefreshing() == false shows the fragment
        // turned it off rather than that it never started.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void pullingTheSectionDownLoadsItAgainOrSaysItIsOffline() throws Exception {
        assertEquals(2, news.mContentItems.size());
        // Emptying the list means the count of 2 after the pull can only come from a reload.
        news.mContentItems.clear();

        SwipeRefreshLayout layout = pull();
        // The load finishes asynchronously; asserting before settle would still see an empty list.
        StartRunner.settle(main);
        assertEquals(2, news.mContentItems.size());
        assertFalse(layout.isRefreshing());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        layout = pull();
        // No settle here: with no active network, the spinner must already be off when onRefresh
        // returns.
        assertFalse(layout.isRefreshing());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
