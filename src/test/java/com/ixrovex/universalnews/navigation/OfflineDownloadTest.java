/*
 * Runs OfflineDownloadService under Robolectric against the server that StandInServer starts, and
 * checks what it stores per section through DSCacheAccessHelper. Most tests pull and cache the
 * sections first, then build the service from the intent that startActionDownloadOffline queued.
 * They watch notification 13001 until its text reads "Download complete". setOnline switches the
 * shadow connectivity and broadcasts CONNECTIVITY_ACTION, so the service's waiting sections can
 * react. The cases are a full run, a failing section retried after a reconnect, a download with
 * every page hidden, a restart resuming from stored progress, a disconnected network, and a cancel
 * from the notification.
 */
package com.ixrovex.universalnews.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.RedEye_CTA.R;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.UniversalNewsApplication;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.managers.DataManager;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.ConnectivityChangeRetryManager;
import com.ixrovex.universalnews.util.Constants;
import com.ixrovex.universalnews.util.ForceUpgradeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import standin.Await;
import standin.StandInServer;
import start.StartRunner;

// The sample's sections: News (12), Sports (14), Entertainment (16), each with its articles.
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before any test pulls sections.
        StandInServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's static fields from test to test: the retry manager's receiver
        // belongs to an earlier test's application, so it starts afresh.
        Field retryManager = ConnectivityChangeRetryManager.class.getDeclaredField("mInstance");
        retryManager.setAccessible(true);
        retryManager.set(null, null);
    }

    private Notification progress() {
        // Returns null until the service has posted a notification under this id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(13001);
    }

    private void awaitComplete() {
        // read once: the service swaps its foreground notification for the final one under the same id
        Await.until(() -> {
            Notification notification = progress();
            // The null check covers the time before the service posts anything.
            return notification != null && "Download complete".equals(notification.extras.getString(Notification.EXTRA_TEXT));
        });
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile NetworkInfo is built whose detailed and plain states both match the requested
        // state.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setActiveNetworkInfo(online ? mobile : null);
        // Registering the mobile network even when the active network is null lets a disconnected
        // mobile network still be found by type.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the receivers for the broadcast before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    private static Set<String> stored(Context context, int sectionId) {
        return DSCacheAccessHelper.getItemIdsForSection(context, sectionId);
    }

    /** The sections are known (as after a start), and the download is asked for as the drawer asks. */
    private ServiceController<OfflineDownloadService> startDownload() {
        DSWebCacheInterface.PullSectionsAndCache(app);
        // Draining the queue of services that the pull started means the next
        // getNextStartedService call returns the download intent.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the start asked for
        }
        OfflineDownloadService.startActionDownloadOffline(app);
        // The service is built from the queued intent and started with flags 0 and start id 1.
        return Robolectric.buildService(OfflineDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void theDownloadStoresEachSectionsArticles() {
        ServiceController<OfflineDownloadService> service = startDownload();
        awaitComplete();
        assertTrue(stored(app, 12).contains("p2p-1001"));
        assertTrue(stored(app, 14).contains("p2p-1003"));
        assertTrue(stored(app, 16).contains("p2p-1005"));
        // the service has stopped itself; its final notification stays
        service.destroy();
        assertEquals("Download complete", progress().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aSectionThatFailsIsFetchedAgainBeforeTheDownloadCompletes() throws Exception {
        // News (the first section) comes back empty until the content server is whole again
        ForceUpgradeTest.serveSampleWith("sections.json", "\"Path\": \"news\"", "\"Path\": \"none\"");
        try {
            startDownload();
            Await.until(() -> progress() != null);
            // The sleep gives the service time to reach the failing section while the altered
            // sample is still being served.
            Thread.sleep(1000);
        } finally {
            // Clearing the property in finally restores the normal content even if the wait above
            // throws.
            System.clearProperty("standin.content");
        }
        // The connectivity broadcast is what leads the service to fetch the failed section again.
        setOnline(true);
        awaitComplete();
        assertTrue(stored(app, 12).contains("p2p-1001"));
        assertTrue(stored(app, 16).contains("p2p-1005"));
    }

    @Test
    public void aDownloadWithEveryPageHiddenEndsAndTheNextOneRuns() throws Exception {
        DSWebCacheInterface.PullSectionsAndCache(app);
        DataManager data = ((UniversalNewsApplication) app).getDataManager();
        List<FrontPageItem> pages = new ArrayList<>();
        // The callback fills the list asynchronously, so the test waits until it is non-empty.
        data.getFrontPageItems(false, (ok, items) -> pages.addAll((List<FrontPageItem>) items));
        Await.until(() -> !pages.isEmpty());
        // the reader hides every page in the sections screen, then asks for the download
        for (FrontPageItem page : pages) {
            page.setEnabled(false);
        }
        data.persistFrontPageItemsOrder(pages);
        ServiceController<OfflineDownloadService> service = startDownload();
        // With every page disabled, the download must stop itself instead of waiting forever.
        Await.until(() -> shadowOf(service.get()).isStoppedBySelf());

        for (FrontPageItem page : pages) {
            page.setEnabled(true);
        }
        data.persistFrontPageItemsOrder(pages);
        // A second download that completes shows the first one left nothing behind to block it.
        startDownload();
        awaitComplete();
    }

    @Test
    public void aRestartedDownloadResumesAtTheFirstUnfinishedSection() {
        DSWebCacheInterface.PullSectionsAndCache(app);
        // One of three sections was done when the service stopped; the system restarts it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, 1)
                .putInt(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_COUNT_PREF, 3).commit();
        // No intent is passed, as when the system restarts the service, so the stored progress of
        // 1 of 3 sections is all the service has to go on.
        Robolectric.buildService(OfflineDownloadService.class).create().startCommand(0, 1);
        awaitComplete();
        // Section 12 staying empty shows the finished first section was skipped, not downloaded
        // again.
        assertTrue(stored(app, 12).isEmpty());
        assertTrue(stored(app, 14).contains("p2p-1003"));
        assertTrue(stored(app, 16).contains("p2p-1005"));
    }

    @Test
    public void offlineSectionsWaitForAConnectedNetwork() throws Exception {
        setOnline(false);
        startDownload();
        Await.until(() -> progress() != null);
        Thread.sleep(500);
        // The phone's mobile network is there but not connected: no retry yet.
        setOnline(false);
        Thread.sleep(1000);
        assertTrue(stored(app, 12).isEmpty());

        setOnline(true);
        awaitComplete();
        assertTrue(stored(app, 14).contains("p2p-1003"));
    }

    @Test
    public void cancelFromTheNotificationStopsTheDownload() throws Exception {
        MainActivity main = (MainActivity) StartRunner.launch(StartRunner.returningReader());
        ListView drawer = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)).getListView();
        // The download row's position is read from resources rather than looked up by label.
        int row = app.getResources().getInteger(R.integer.download_row_index);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // The connection drops as the download starts: its sections wait for the network.
        setOnline(false);
        ServiceController<OfflineDownloadService> service = Robolectric.buildService(OfflineDownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Await.until(() -> progress() != null);

        assertEquals("Cancel Download", progress().actions[0].title.toString());
        // Sending the cancel action queues a service intent, which the next line delivers to the
        // same service with start id 2.
        progress().actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // After the cancel, the progress notification is gone.
        assertNull(progress());

        setOnline(true);
        // Reconnecting must not restart a cancelled download: the notification stays absent.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(progress());
        // Progress is expected at -1; the default of 0 means a missing preference fails, and the
        // delta of 0 demands an exact match.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app)
                .getFloat(Constants.DOWNLOAD_UPDATE_ACTION_SECTION_PROGRESS_PREF, 0), 0);
    }
}
