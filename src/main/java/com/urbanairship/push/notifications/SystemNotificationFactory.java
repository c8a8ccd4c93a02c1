package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.annotation.NonNull;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.UAStringUtil;

/**
 * The SystemNotificationFactory is a NotificationFactory class that only creates notifications
 * for push messages that contain an alert.
 */
public class SystemNotificationFactory extends DefaultNotificationFactory {

    /**
     * Creates a SystemNotificationFactory.
     * @param context The application context.
     */
    public SystemNotificationFactory(Context context) {
        // Holds the application context passed in, through the parent factory.
        super(context);
    }

    /**
     * Creates a system notification.
     * <p>
     * If the push message does not contain an alert, no notification is created.
     *
     * @param message The push message.
     * @param notificationId The notification ID.
     * @return The new notification, {@code null} if one could not be created.
     */

    @Override
    public Notification createNotification(@NonNull PushMessage message, int notificationId) {
        // Return null if there is no alert to show.
        if (UAStringUtil.isEmpty(message.getAlert())) {
            // A null or empty alert yields no notification, so callers must handle a null return.
            return null;
        }

        // Builds through the inherited builder using the same message and ID.
        return createNotificationBuilder(message, notificationId, null).build();
    }
}
