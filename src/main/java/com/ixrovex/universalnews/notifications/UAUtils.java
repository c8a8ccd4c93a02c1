/*
 * Starts Urban Airship, connects its push manager to the user's notification settings in default
 * shared preferences, and shapes each incoming notification. setupUrbanAirship takes off and, once
 * the SDK is ready, applies the stored on/off preference and installs CustomNotificationFactory.
 * That factory builds each notification from the sound, vibration and light preferences and adds a
 * save action that NotificationBroadCastReceiver handles. The enable and disable methods change
 * the push manager and the preference together, and log analytics only when not called at startup.
 * The tag methods add or remove subscription tags and record the change; every method here that
 * uses UAirship.shared() depends on takeOff having been called first.
 */
package com.ixrovex.universalnews.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.RedEye_CTA.R;
import com.cyvarix.next.UniversalNewsApplication;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ensighten.Ensighten;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrovex.universalnews.wear.WearManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UAUtils {

    public static String AUTO_ENROL_PREFIX = "Auto-";
    public static String AUTO_ENROL_NEWS = "auto_enrol_news";

    /**
     * Takes off Urban Airship and installs the custom notification factory.
     *
     * @param application the application to take off with
     */
    public static void setupUrbanAirship(Application application) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "setupUrbanAirship", new Object[]{application});

        // This context is final so that the ready callback, which runs later, can read preferences
        // and resources through it.
        final Context ctx = application.getApplicationContext();
        UAirship.takeOff(application, new UAirship.OnReadyCallback() {
            /**
             * Called when the take off process is complete.
             *
             * @param airship The airship instance.
             */
            @Override
            public void onAirshipReady(UAirship airship) {
                Ensighten.evaluateEvent(this, "onAirshipReady", new Object[]{airship});

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

                // A missing preference counts as true, so on first launch notifications start
                // enabled.
                boolean enableNotifications = prefs.getBoolean(
                        ctx.getResources().getString(R.string.pref_key_notifications),

                        true);


                if (enableNotifications) {
                    // Passing startup as true applies the stored state to the push manager without
                    // logging an opt-in or opt-out, so analytics count only changes the user
                    // makes.
                    enableNotifications(ctx, true);
                } else {
                    disableNotifications(ctx, true);
                }

                // The icon and colour set here match the ones createNotification puts on its own
                // builder.
                DefaultNotificationFactory notificationFactory = new CustomNotificationFactory(ctx);
                notificationFactory.setSmallIconId(R.drawable.notification_icon);
                notificationFactory.setColor(ctx.getResources().getColor(R.color.notification_icon));

                airship.getPushManager().setNotificationFactory(notificationFactory);
            }
        });
    }

    /**
     * This one-argument overload is the user-facing entry point: it passes startup false, so an
     * opt-in event is logged.
     */
    public static void enableNotifications(Context ctx) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "enableNotifications", new Object[]{ctx});

        enableNotifications(ctx, false);
    }

    public static void enableNotifications(Context ctx, boolean startup) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "enableNotifications", new Object[]{ctx, new Boolean(startup)});

        // Push and user notifications are switched together, and the preference is then written
        // with commit(), which saves it before the method returns.
        UAirship.shared().getPushManager().setPushEnabled(true);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        prefs.edit().putBoolean(
                ctx.getResources().getString(R.string.pref_key_notifications),
                true
        ).commit();
        // The "Global" label separates this event from per-tag events, which addTag labels
        // "Opt-in-" plus the display name.
        if (!startup) {
            Answers.getInstance().logCustom(new CustomEvent("Opt-in")
                    .putCustomAttribute("Opt-in", "All"));
            Tracker tracked = UniversalNewsApplication
                    .getGoogleAnalyticsTracker();
            tracked.send(new HitBuilders.EventBuilder().setCategory("Notifications")
                    .setAction("Opt-in").setLabel("Global").build());
        }
    }

    public static void disableNotifications(Context ctx) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "disableNotifications", new Object[]{ctx});

        disableNotifications(ctx, false);
    }

    public static void disableNotifications(Context ctx, boolean startup) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "disableNotifications", new Object[]{ctx, new Boolean(startup)});

        // This mirrors enableNotifications with every value inverted: both push flags false,
        // preference false, and an "Opt-out" event only when startup is false.
        UAirship.shared().getPushManager().setPushEnabled(false);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        prefs.edit()
                .putBoolean(
                        ctx.getResources().getString(
                                R.string.pref_key_notifications), false)
                .commit();
        if (!startup) {
            Answers.getInstance().logCustom(new CustomEvent("Opt-out")
                    .putCustomAttribute("Opt-out", "All"));
            Tracker tracked = UniversalNewsApplication
                    .getGoogleAnalyticsTracker();
            tracked.send(new HitBuilders.EventBuilder().setCategory("Notifications")
                    .setAction("Opt-out").setLabel("Global").build());
        }
    }

    /**
     * This reads the push manager's flag, not the stored preference; the two agree as long as
     * every change goes through enableNotifications or disableNotifications.
     */
    public static boolean areNotificationsEnabled(Context ctx) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "areNotificationsEnabled", new Object[]{ctx});

        return UAirship.shared().getPushManager().isPushEnabled();
    }

    /**
     * When unset, sound defaults to on, while vibration and light pulse default to off.
     */
    private static boolean isSoundEnabled(Context ctx) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "isSoundEnabled", new Object[]{ctx});

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        return prefs
                .getBoolean(
                        ctx.getString(R.string.pref_key_notifications_play_alert_tone),
                        true);
    }

    private static boolean isVibrationsEnabled(Context ctx) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "isVibrationsEnabled", new Object[]{ctx});

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(
                ctx.getString(R.string.pref_key_notifications_vibrate),
                false);
    }

    /**
     * createNotification reads this twice: once for DEFAULT_LIGHTS and once to raise the priority.
     */
    private static boolean isLEDPulseEnabled(Context ctx) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "isLEDPulseEnabled", new Object[]{ctx});

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        return prefs
                .getBoolean(
                        ctx.getString(R.string.pref_key_notifications_pulse_notification_light),
                        false);
    }

    /**
     * Reads the current tag set, adds the tag and writes the set back. Adding a tag that is
     * already present leaves the set unchanged but still logs an opt-in. displayName is used only
     * in analytics: "Sports" gives the label "Opt-in-Sports".
     */
    public static void addTag(String tag, String displayName) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "addTag", new Object[]{tag, displayName});

        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.add(tag);
        UAirship.shared().getPushManager().setTags(tags);

        Answers.getInstance().logCustom(new CustomEvent("Opt-in")
                .putCustomAttribute("Opt-in", displayName));

        Tracker tracked = UniversalNewsApplication
                .getGoogleAnalyticsTracker();
        tracked.send(new HitBuilders.EventBuilder().setCategory("Notifications")
                .setAction("Opt-in").setLabel("Opt-in-" + displayName).build());
    }

    public static boolean isTagAdded(String tag) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "isTagAdded", new Object[]{tag});

        Set<String> tags = UAirship.shared().getPushManager().getTags();
        return tags.contains(tag);
    }

    /**
     * Scans the segments in order for the first one whose "tag_name" matches key, ignoring case,
     * and returns its "display_name". If nothing matches, the key itself is returned. A segment
     * missing either field throws JSONException, which is printed and skipped. Example: key
     * "sports" with the segment {"tag_name":"Sports","display_name":"Sports News"} returns "Sports
     * News".
     */
    public static String getDisplayNameFromKey(String key, List<JSONObject> segments) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "getDisplayNameFromKey", new Object[]{key, segments});

        String displayName = key;
        for (JSONObject segment : segments) {
            try {
                if (key.equalsIgnoreCase(segment.getString("tag_name"))) {
                    displayName = segment.getString("display_name");
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return displayName;
    }

    /**
     * The opt-out is logged and the set is written back even when the tag was not present.
     */
    public static void removeTag(String tag, String displayName) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.UAUtils", "removeTag", new Object[]{tag, displayName});

        Set<String> tags = UAirship.shared().getPushManager().getTags();
        if (tags.contains(tag)) {
            tags.remove(tag);
        }
        UAirship.shared().getPushManager().setTags(tags);

        Answers.getInstance().logCustom(new CustomEvent("Opt-out")
                .putCustomAttribute("Opt-out", displayName));
        Tracker tracked = UniversalNewsApplication
                .getGoogleAnalyticsTracker();
        tracked.send(new HitBuilders.EventBuilder().setCategory("Notifications")
                .setAction("Opt-out").setLabel("Opt-out-" + displayName).build());
    }

    /**
     * Replaces the SDK's default notification with one built from the stored alert preferences,
     * and adds a save action when the push names an article.
     */
    public static class CustomNotificationFactory extends DefaultNotificationFactory {

        private Context ctx;

        public CustomNotificationFactory(Context context) {
            super(context);
            ctx = context;
        }

        @Override
        public Notification createNotification(PushMessage pushMessage, int notificationId) {
            Ensighten.evaluateEvent(this, "createNotification", new Object[]{pushMessage, new Integer(notificationId)});

            // May be null. It decides whether the save action is added and is also passed to the
            // wearable actions.
            String p2pID = IntentReceiver.getP2pIdFromMessage(pushMessage);

            // Notification default flags are bits combined with OR: with sound and lights enabled
            // this becomes DEFAULT_SOUND | DEFAULT_LIGHTS, which is 1 | 4 = 5; with none enabled
            // it stays 0.
            int defaultSettings = 0;

            if (isSoundEnabled(ctx)) {
                defaultSettings = defaultSettings | Notification.DEFAULT_SOUND;
            }

            if (isVibrationsEnabled(ctx)) {
                defaultSettings = defaultSettings | Notification.DEFAULT_VIBRATE;
            }

            if (isLEDPulseEnabled(ctx)) {
                defaultSettings = defaultSettings | Notification.DEFAULT_LIGHTS;
            }

            // The alert text is used both as the collapsed content and as the expanded big text,
            // and the title is always the app name. Auto-cancel removes the notification when it
            // is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                    .setContentText(pushMessage.getAlert())
                    .setContentTitle(ctx.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(ctx.getResources().getColor(R.color.notification_icon))
                    .setDefaults(defaultSettings)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage.getAlert()))
                    .setAutoCancel(true)
                    .extend(new NotificationCompat.WearableExtender()
                                    .addActions(
                                            WearManager.getInstance(ctx).getWearableActions(pushMessage.getTitle(), p2pID))
                    );

            // High priority is tied to the light-pulse preference, not to sound or vibration.
            if (isLEDPulseEnabled(ctx)) {
                builder.setPriority(Notification.PRIORITY_HIGH);
            }

            // Without an article id there is nothing to save, so no save button is shown.
            if(!TextUtils.isEmpty(p2pID)) {
                // This action string must match the one NotificationBroadCastReceiver compares
                // against, or the save tap is ignored.
                Intent saveBroadcastIntent = new Intent(ctx.getString(R.string.deep_link_save_article_action));
                saveBroadcastIntent.putExtra("p2pId", p2pID);
                // Extras do not make PendingIntents distinct, so the notification id as request
                // code keeps each notification's "p2pId".
                PendingIntent savePendingIntent =
                        PendingIntent.getBroadcast(ctx, notificationId, saveBroadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Action actionSave =
                        new NotificationCompat.Action.Builder(R.drawable.ic_ribbon_hollow,
                                "SAVE FOR LATER", savePendingIntent).build();

                builder.addAction(actionSave);
            }

            return builder.build();
        }

        @Override
        public int getNextId(PushMessage pushMessage) {
            Ensighten.evaluateEvent(this, "getNextId", new Object[]{pushMessage});

            // Ids come unchanged from the default factory; overriding only adds the tracking call.
            return super.getNextId(pushMessage);
        }
    }
}
