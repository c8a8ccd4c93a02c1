// Stand-in for the Urban Airship SDK's DefaultNotificationFactory (the SDK is not served by any
// registry): the called members only. It makes the notification of a push: the push's title (else
// the app's name) and alert, in the small icon and colour it is given; a push without an alert
// gets none. Each push gets the next notification id.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;
import com.urbanairship.util.UAStringUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DefaultNotificationFactory {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);

    private final Context context;
    private int smallIconId;
    private int color;

    public DefaultNotificationFactory(Context context) {
        this.context = context.getApplicationContext();
        this.smallIconId = context.getApplicationInfo().icon;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Notification createNotification(PushMessage message, int notificationId) {
        if (UAStringUtil.isEmpty(message.getAlert())) {
            return null;
        }
        return createNotificationBuilder(message, notificationId, null).build();
    }

    /** The builder of the notification; the alert as big text where no style is given. */
    protected NotificationCompat.Builder createNotificationBuilder(PushMessage message, int notificationId, NotificationCompat.Style defaultStyle) {
        String title = message.getTitle();
        if (UAStringUtil.isEmpty(title)) {
            title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }
        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message.getAlert())
                .setSmallIcon(smallIconId)
                .setColor(color)
                .setAutoCancel(true)
                .setStyle(defaultStyle != null ? defaultStyle : new NotificationCompat.BigTextStyle().bigText(message.getAlert()));
    }

    public int getNextId(PushMessage message) {
        return NEXT_ID.getAndIncrement();
    }
}
