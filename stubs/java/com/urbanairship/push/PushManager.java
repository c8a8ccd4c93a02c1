// Stand-in for the Urban Airship SDK's PushManager (the SDK is not served by any registry): the
// called members only, and deliverPush, where the stand-in push service hands over a push that
// has arrived. It keeps the switches, tags and notification factory it is given. A delivered push,
// while push is enabled, is shown as the factory's notification (while user notifications are
// enabled and the factory makes one), whose tap broadcasts ACTION_NOTIFICATION_OPENED; then
// ACTION_PUSH_RECEIVED is broadcast, both to this app's receivers, as the SDK does.
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    public static final String EXTRA_PUSH_MESSAGE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";
    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";

    private final Context context;
    private boolean pushEnabled;
    private boolean userNotificationsEnabled;
    private Set<String> tags = new HashSet<String>();
    private DefaultNotificationFactory notificationFactory;

    public PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public synchronized boolean isPushEnabled() {
        return pushEnabled;
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public synchronized Set<String> getTags() {
        return new HashSet<String>(tags);
    }

    public synchronized void setTags(Set<String> tags) {
        this.tags = new HashSet<String>(tags);
    }

    public synchronized void setNotificationFactory(DefaultNotificationFactory factory) {
        notificationFactory = factory;
    }

    /** A push has arrived from the push service. */
    public void deliverPush(PushMessage message) {
        Notification notification = null;
        int notificationId = 0;
        synchronized (this) {
            if (!pushEnabled) {
                return;
            }
            if (userNotificationsEnabled && notificationFactory != null) {
                notificationId = notificationFactory.getNextId(message);
                notification = notificationFactory.createNotification(message, notificationId);
            }
        }
        Intent received = broadcast(ACTION_PUSH_RECEIVED, message);
        if (notification != null) {
            if (notification.contentIntent == null) {
                Intent opened = broadcast(ACTION_NOTIFICATION_OPENED, message).putExtra(EXTRA_NOTIFICATION_ID, notificationId);
                notification.contentIntent = PendingIntent.getBroadcast(context, notificationId, opened, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
            received.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        }
        context.sendBroadcast(received);
    }

    private Intent broadcast(String action, PushMessage message) {
        return new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_PUSH_MESSAGE, message.getPushBundle());
    }
}
