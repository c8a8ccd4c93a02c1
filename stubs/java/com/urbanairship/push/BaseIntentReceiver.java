// Stand-in for the Urban Airship SDK's BaseIntentReceiver (the SDK is not served by any
// registry): the called members only. The app's receiver of the SDK's broadcasts: onReceive hands
// each one (PushManager's actions and extras) to its hook. When the app leaves an opened
// notification or a foreground button unhandled (the hook returns false), the app's launch
// activity is started, as the SDK does.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle pushBundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE);
        PushMessage message = pushBundle == null ? null : new PushMessage(pushBundle);
        int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1);
        if (PushManager.ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID);
            if (intent.hasExtra(PushManager.EXTRA_ERROR) || channelId == null) {
                onChannelRegistrationFailed(context);
            } else {
                onChannelRegistrationSucceeded(context, channelId);
            }
        } else if (message == null) {
            return;
        } else if (PushManager.ACTION_PUSH_RECEIVED.equals(action)) {
            if (intent.hasExtra(PushManager.EXTRA_NOTIFICATION_ID)) {
                onPushReceived(context, message, notificationId);
            } else {
                onBackgroundPushReceived(context, message);
            }
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(action)) {
            boolean handled;
            boolean foreground = true;
            if (intent.hasExtra(PushManager.EXTRA_NOTIFICATION_BUTTON_ID)) {
                foreground = intent.getBooleanExtra(PushManager.EXTRA_NOTIFICATION_BUTTON_FOREGROUND, true);
                handled = onNotificationActionOpened(context, message, notificationId,
                        intent.getStringExtra(PushManager.EXTRA_NOTIFICATION_BUTTON_ID), foreground);
            } else {
                handled = onNotificationOpened(context, message, notificationId);
            }
            if (!handled && foreground) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }

    protected void onChannelRegistrationSucceeded(Context context, String channelId) {}

    protected void onChannelRegistrationFailed(Context context) {}

    protected void onPushReceived(Context context, PushMessage message, int notificationId) {}

    protected void onBackgroundPushReceived(Context context, PushMessage message) {}

    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        return false;
    }

    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
                                                 String buttonId, boolean isForeground) {
        return false;
    }
}
