/*
 * Runs the watch's WearArticlesActivity and the phone's WearManager in one Robolectric process
 * over a shared data layer, against StandInServer's sample content. setUp gives each test a newly
 * connected WearManager. openWatch builds the activity and waits for it to settle; page and tap
 * move the GridViewPager and read or click one page. The tests cover the article grid, saving and
 * reading aloud from the watch, the notification the watch posts for an article from the phone,
 * and replacing data items already sent. The SpeakingTextToSpeech shadow keeps reporting that it
 * is speaking until stopped, so the stop path can run.
 */
package com.cyvarix.next.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.wearable.view.GridViewPager;

import com.cyvarix.next.data.DSCacheAccessHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.Wearable;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.wear.WearManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Await;
import standin.StandInServer;
import start.StartRunner;

// The watch app and the phone in one process, joined by the wearable stand-in's data layer, against
// the sample content (the fixed section "News": p2p-1001, then p2p-1002).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchAppTest.SpeakingTextToSpeech.class)
public class WatchAppTest {
    /** An engine that, as a real one, is still speaking what it was given until it is stopped. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        /**
         * Reports speaking once any text has been spoken and stop has not been called.
         */
        @Implementation
        protected boolean isSpeaking() {
            return getLastSpokenText() != null && !isStopped();
        }
    }

    /**
     * Set up again for each test.
     */
    private Application app;
    private WearArticlesActivity watch;
    private GridViewPager grid;

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // WearManager is a process singleton; each test's Application connects its own, as
        // UniversalNewsApplication.onCreate does.
        Field instance = WearManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The API client is created first and started second, so it is connected before any test
        // sends or listens.
        WearManager.getInstance(app).handleOnCreateApiClient(null);
        WearManager.getInstance(app).handleOnStartApiClient();
    }

    /** Opens the watch's article grid and waits for the phone's articles. */
    private void openWatch() throws Exception {
        // setup() runs the activity through create, start and resume before StartRunner.settle
        // runs.
        watch = Robolectric.buildActivity(WearArticlesActivity.class).setup().get();
        StartRunner.settle(watch);
        grid = (GridViewPager) watch.findViewById(R.id.pager);
    }

    /** The text of the grid's page at the row and column. */
    private String page(int row, int column) {
        // Runs the looper after moving the grid so the page is laid out before its visible text is
        // read.
        grid.setCurrentItem(row, column);
        ShadowLooper.idleMainLooper();
        return StartRunner.visibleText(grid);
    }

    private void tap(int row, int column) throws Exception {
        page(row, column);
        // Clicks the R.id.circle view found in the grid after moving to the page, then lets the
        // activity settle.
        grid.findViewById(R.id.circle).performClick();
        StartRunner.settle(watch);
    }

    @Test
    public void watchAsksForArticlesAndItsGridShowsTheFixedSectionsTitles() throws Exception {
        openWatch();

        // Each page's text is a date line followed by a title line, each ending in a newline.
        assertEquals("May 03, 2016\nCity council approves new bike lanes\n", page(0, 0));
        // the second pass sent each article with its thumbnail, which became the row's background
        assertTrue(grid.getBackground() instanceof BitmapDrawable);
        assertEquals("May 02, 2016\nLate trains frustrate morning commuters\n", page(1, 0));
        // Column 1 of a row is the save action and column 2 the read action.
        assertEquals("Save to phone\n", page(1, 1));
    }

    @Test
    public void saveOnTheWatchSavesThatArticleOnThePhone() throws Exception {
        openWatch();

        tap(1, 1);

        // The save lands in section 1000000 on the phone; the test waits until p2p-1002 appears
        // there.
        Await.until(() -> DSCacheAccessHelper.getItemIdsForSection(app, 1000000).contains("p2p-1002"));
        // the command reaches the phone twice (its listener service and WearManager's own
        // listener): one save is broadcast
        long saves = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "p2p-1002".equals(i.getStringExtra("p2pId"))).count();
        assertEquals(1, saves);
    }

    @Test
    public void readOnTheWatchSpeaksTheArticleAndStopEndsIt() throws Exception {
        openWatch();

        tap(1, 2);
        // the text-to-speech engine reports ready, and the article kept for it is read
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        StartRunner.settle(watch);

        // The spoken text is the article body, compared without surrounding whitespace.
        assertEquals("Riders waited up to twenty minutes on crowded platforms as crews replaced a failed signal.",
                engine.getLastSpokenText().trim());
        // Notification 13002 is the reading notification; its text is "Reading " followed by the
        // title.
        Notification reading = shadowOf(notifications()).getNotification(13002);
        assertEquals("Reading Late trains frustrate morning commuters", reading.extras.getString(Notification.EXTRA_TEXT));
        // While the engine is speaking, the read page's label reads "Stop reading".
        assertEquals("Stop reading\n", page(1, 2));

        // a stop within two seconds of the read is taken for the same command twice
        Thread.sleep(2000);
        // Comes more than two seconds after the first tap, so it counts as a separate command.
        tap(1, 2);

        // The engine is stopped, the reading notification is gone and the label is back to "Read
        // it to me".
        assertTrue(engine.isStopped());
        assertNull(shadowOf(notifications()).getNotification(13002));
        assertEquals("Read it to me\n", page(1, 2));
    }

    @Test
    public void aPremiumArticleIsNotReadWithoutASubscription() throws Exception {
        openWatch();

        // Reads row 0, the first article, which the assertions show is a premium story.
        tap(0, 2);
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        StartRunner.settle(watch);

        // The only text spoken is the refusal; the article body never is.
        assertEquals(List.of("This is a premium story, you are not subscribed."), engine.getSpokenTextList());
        assertNull(shadowOf(notifications()).getNotification(13002));
        assertEquals("Read it to me\n", page(0, 2));
    }

    @Test
    public void theWatchNotifiesOfAnArticleFromThePhoneAndOpensItOnThePhone() throws Exception {
        // The phone sends p2p-1003 at index 0 without any watch activity open.
        WearManager.getInstance(app).sendIndexedArticleToWearable("Late rally lifts the home team", "", "p2p-1003", "May 01, 2016", 0, false);
        // The watch shows the article as notification 2.
        Await.until(() -> shadowOf(notifications()).getNotification(2) != null);

        Notification notification = shadowOf(notifications()).getNotification(2);
        assertEquals("Late rally lifts the home team", notification.extras.getString(Notification.EXTRA_TEXT));
        // The first wearable action on the notification is the one that opens the article on the
        // phone.
        NotificationCompat.Action open = new NotificationCompat.WearableExtender(notification).getActions().get(0);
        assertEquals("Open on phone", open.title);
        // the action starts the watch's listener service with "open", which hands it to the phone
        open.actionIntent.send();
        ShadowLooper.idleMainLooper();
        // Robolectric only records the started service, so the test builds ListenerService from
        // that intent and starts it directly.
        Robolectric.buildService(ListenerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        // The lambda stores each polled intent in a one-element array, which lets it be read after
        // the wait.
        Await.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("p2p-1003", started[0].getStringExtra("p2pid-key"));
        assertEquals("src-wearable", started[0].getStringExtra("source-key"));
    }

    @Test
    public void anArticleSentDeletesTheArticlesSentBefore() throws Exception {
        // A separate client listens for data events on the shared layer.
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        Await.until(client::isConnected);
        List<DataEvent> events = new ArrayList<>();
        Wearable.DataApi.addListener(client, buffer -> buffer.forEach(events::add));

        WearManager.getInstance(app).sendIndexedArticleToWearable("First", "", "p2p-1001", "", 0, false);
        WearManager.getInstance(app).sendIndexedArticleToWearable("Second", "", "p2p-1002", "", 1, false);
        // Three events are expected: the first article's change, its deletion, and the second
        // article's change.
        Await.until(() -> events.size() == 3);

        assertEquals(DataEvent.TYPE_DELETED, events.get(1).getType());
        // The deleted item has the same URI as the first article's item.
        assertEquals(events.get(0).getDataItem().getUri(), events.get(1).getDataItem().getUri());
        assertEquals(DataEvent.TYPE_CHANGED, events.get(2).getType());
    }

    private NotificationManager notifications() {
        // The application's NotificationManager, whose shadow the tests use to find posted
        // notifications by id.
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
