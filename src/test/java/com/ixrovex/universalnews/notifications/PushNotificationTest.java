/*
 * Sends pushes through the shared UAirship push manager, then checks the notifications they post,
 * their save actions and where a tap leads, and checks how IntentReceiver.getP2pIdFromMessage
 * finds an article id. The push helper builds a PushMessage bundle and delivers it. It then idles
 * the main looper and picks the posted notification by its alert text, so several pushes can share
 * the one notification manager. The first test follows a notification's save actions, then its
 * content intent through MainActivity into ArticleActivity. The second test calls the id
 * extraction directly on hand-built messages.
 */
package com.ixrovex.universalnews.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cyvarix.next.managers.SaveManager;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.contentdisplay.ArticleActivity;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.Await;
import standin.StandInServer;
import start.StartRunner;

// Pushes as the push service hands them over, with the airship the Application took off.
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The Robolectric application; its notification manager and its queue of started activities
     * are what the tests inspect.
     */
    private Application app;

    @Before
    public void startServer() throws Exception {
        StandInServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Matching on EXTRA_TEXT equal to the alert means two pushes with different alerts each return
     * their own notification. If none matches, the AssertionError names the alert.
     */
    private Notification push(String alert, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(PushMessage.EXTRA_ALERT, alert);
        bundle.putString(key, value);
        UAirship.shared().getPushManager().deliverPush(new PushMessage(bundle));
        // Idling runs the work queued on the main looper, so the notification is posted before the
        // search below.
        ShadowLooper.idleMainLooper();
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (alert.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        throw new AssertionError("no notification for " + alert);
    }

    @Test
    public void eachPushSavesItsOwnArticleAndOpensIt() throws Exception {
        // The first push carries the bare id 1001, which the test expects back as p2p-1001. The
        // second push gives the later assertFalse a second article, showing that saving the first
        // one touches only its own id.
        Notification first = push("Bike lanes approved", "id", "1001");
        push("Trains late again", "id", "p2p-1002");

        assertEquals("SAVE FOR LATER", first.actions[0].title.toString());
        // The first phone action is expected to be the save button. Sending its PendingIntent
        // saves asynchronously, hence the Await rather than a direct assertion.
        first.actions[0].actionIntent.send();
        SaveManager saved = SaveManager.getInstance(app);
        Await.until(() -> saved.isSaved("p2p-1001"));
        assertFalse(saved.isSaved("p2p-1002"));
        // The same from the watch's Save.
        saved.unsave("p2p-1001");
        // Wearable actions are read separately through WearableExtender; the first one is expected
        // to save the same article as the phone's button.
        new NotificationCompat.WearableExtender(first).getActions().get(0).actionIntent.send();
        Await.until(() -> saved.isSaved("p2p-1001"));

        // A tap opens the main screen, which hands the article on to the article screen.
        first.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("p2p-1001", main.getStringExtra("p2pid-key"));
        assertEquals("src-notification", main.getStringExtra("source-key"));
        // The flag is committed before MainActivity is built from the captured intent, so its
        // first start hands the article on rather than showing the slides.
        app.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_slides_shown", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // settle runs pending work so that the ArticleActivity intent is queued before it is read.
        StartRunner.settle(activity);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("p2p-1001", article.getStringExtra("p2pid-key"));
    }

    @Test
    public void theArticleIdComesFromTheIdTheActionDataOrTheSlug() {
        // The cases are an action value P2PID/1003 giving p2p-1003, a slug/ action value giving
        // p2p- plus the slug, a plain slug extra whose surrounding spaces are trimmed, and an
        // unrecognised prefix giving null.
        assertEquals("p2p-1003", IntentReceiver.getP2pIdFromMessage(message("com.urbanairship.actions", "{\"^d\":\"P2PID/1003\"}")));
        assertEquals("p2p-late-rally", IntentReceiver.getP2pIdFromMessage(message("com.urbanairship.actions", "{\"^d\":\"slug/late-rally\"}")));
        assertEquals("p2p-late-rally", IntentReceiver.getP2pIdFromMessage(message("slug", " late-rally ")));
        assertNull(IntentReceiver.getP2pIdFromMessage(message("com.urbanairship.actions", "{\"^d\":\"other/1\"}")));
        // With both id 1003 and slug late-rally present, the id wins and the result is p2p-1003.
        Bundle both = message("slug", "late-rally").getPushBundle();
        both.putString("id", "1003");
        assertEquals("p2p-1003", IntentReceiver.getP2pIdFromMessage(new PushMessage(both)));
    }

    /**
     * A message with one extra and no alert, which is enough for the static extraction.
     */
    private static PushMessage message(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return new PushMessage(bundle);
    }
}
