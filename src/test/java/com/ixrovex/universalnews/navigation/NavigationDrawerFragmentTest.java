/*
 * Launches the main screen for a returning reader on a screen only 200dp tall, so the drawer's
 * list cannot show all its rows at once. row() finds a position by label through the adapter, and
 * click() performs the item click and then idles the main looper so posted work runs. One test
 * checks that the eNewspaper row opens a view intent, shows a toast when offline, and leaves
 * Offline Reading able to start OfflineDownloadService. The other test scrolls the list and checks
 * that a download update changes only the Offline Reading row's label.
 */
package com.ixrovex.universalnews.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.RedEye_CTA.R;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import start.StartRunner;

// The drawer on a screen too low for all its rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h200dp")
public class NavigationDrawerFragmentTest {
    private Application app;
    private MainActivity main;
    private ListView rows;

    @Before
    public void openTheMainScreen() throws Exception {
        app = StartRunner.returningReader();
        main = (MainActivity) StartRunner.launch(app);
        rows = ((NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).getListView();
    }

    private int row(String label) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Adapter items are compared to the label with equals, so this only finds rows whose
            // item is that exact string.
            if (label.equals(rows.getAdapter().getItem(i))) {
                return i;
            }
        }
        // A missing label fails the test with its name instead of returning a position that would
        // click the wrong row.
        throw new AssertionError("no row " + label);
    }

    private void click(int row) {
        // A fresh row view is built by passing a null convertView, and the position doubles as the
        // item id.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The eNewspaper row stands first, as the setting names an address: it opens the edition outside
    // the app, or offline says so; the rows below it still do their jobs.
    @Test
    public void eNewspaperRowOpensTheEditionAndOfflineReadingStillDownloads() {
        assertEquals(0, row("eNewspaper"));
        click(0);
        Intent edition = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, edition.getAction());
        assertEquals("http://127.0.0.1:8765/site/enewspaper", edition.getDataString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is saved here so that it can be restored below; without it, the
        // Offline Reading click would run while offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(0);
        // Null means no activity was started: offline, the row shows a toast instead of opening
        // the edition.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(ShadowToast.getLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(row("Offline Reading"));
        assertEquals(OfflineDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadProgressGoesToTheOfflineReadingRowWhenTheListIsScrolled() throws Exception {
        int offline = row("Offline Reading");
        // Scrolling the list so that Offline Reading is no longer where it sits unscrolled checks
        // that the update finds the row's current view, not a recycled one.
        rows.setSelection(offline - 1);
        StartRunner.settle(main);

        app.sendBroadcast(new Intent(app.getPackageName() + ".download.update.action")
                .putExtra(Constants.DOWNLOAD_UPDATE_ACTION_PROGRESS_EXTRA, 1f)
                .putExtra(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_EXTRA, 4));
        shadowOf(Looper.getMainLooper()).idle();

        int first = rows.getFirstVisiblePosition();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String label = ((TextView) rows.getChildAt(i).findViewById(R.id.lbl_list_item)).getText().toString();
            // Every other visible row must keep its plain adapter label, so an update drawn onto a
            // recycled neighbour fails here.
            String expected = first + i == offline ? "Offline Reading (25)" : String.valueOf(rows.getAdapter().getItem(first + i));
            assertEquals(expected, label);
        }
    }
}
