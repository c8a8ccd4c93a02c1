package com.ixrovex.universalnews.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ensighten.Ensighten;
import com.ixrovex.universalnews.MainActivity;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push lifecycle callbacks from the UA base receiver; only opening the notification body routes
 * into the app, the other callbacks just log.
 */
public class IntentReceiver extends BaseIntentReceiver {

    private static final String TAG = "NOTIFICATIONS";


    @Override
    protected void onChannelRegistrationSucceeded(final Context context,
                                                  final String channelId) {
        Ensighten.evaluateEvent(this, "onChannelRegistrationSucceeded", new Object[]{context, channelId});

        Log.i(TAG, "Channel registration updated. Channel Id: " + channelId);
    }

    @Override
    protected void onChannelRegistrationFailed(final Context context) {
        Ensighten.evaluateEvent(this, "onChannelRegistrationFailed", new Object[]{context});

        Log.i(TAG, "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(final Context context, final PushMessage message,
                                  final int notificationId) {
        Ensighten.evaluateEvent(this, "onPushReceived", new Object[]{context, message, new Integer(notificationId)});

        Log.i(TAG, "Received push notification. Alert: "
                + message.getAlert() + ". Notification ID: " + notificationId);
    }

    @Override
    protected void onBackgroundPushReceived(final Context context,
                                            final PushMessage message) {
        Ensighten.evaluateEvent(this, "onBackgroundPushReceived", new Object[]{context, message});

        Log.i(TAG, "Received background push message: " + message);
    }

    @Override
    protected boolean onNotificationOpened(final Context context,
                                           final PushMessage message,
                                           final int notificationId) {
        Ensighten.evaluateEvent(this, "onNotificationOpened", new Object[]{context, message, new Integer(notificationId)});

        Log.i(TAG, "User clicked notification. Alert: " + message.getAlert());

        handlePushNotificationAction(context, message);

        // Returning true marks the open as handled here, so the base receiver does not also open
        // the launch activity (unlike the button path below).
        return true;
    }

    @Override
    protected boolean onNotificationActionOpened(final Context context, final PushMessage message,
                                                 final int notificationId,
                                                 final String actionId,
                                                 final boolean isForeground) {
        Ensighten.evaluateEvent(this, "onNotificationActionOpened", new Object[]{context, message, new Integer(notificationId), actionId, new Boolean(isForeground)});

        Log.i(TAG, "User clicked notification button. Button ID: "
                + actionId + " Alert: " + message.getAlert());


        // Return false to let UA handle opening the launch activity
        return false;
    }

    private static final String P2P_PREFIX = "p2p-";

    private static final String UA_ACTIONS_KEY = "com.urbanairship.actions";

    /**
     * A push may contain an action dictionary whose data string is read from this key:
     * <p/>
     * { "com.urbanairship.actions":
     * {"^d":"action data string"}
     * }
     */
    private static final String UA_ACTIONS_DATA_KEY = "^d";

    private static final String UA_P2PID_KEY = "id";

    private static final String UA_SLUG_KEY = "slug";

    /**
     * If the action data starts with the prefix "P2PID/", it is followed by the id value
     * for the news article
     */
    private static final String P2P_DATA_PREFIX = "P2PID/";

    /**
     * If the action data starts with the prefix "slug/", it is followed by the slug value for the
     * news article
     */
    private static final String SLUG_DATA_PREFIX = "slug/";

    private void handlePushNotificationAction(Context context, PushMessage message) {
        Ensighten.evaluateEvent(this, "handlePushNotificationAction", new Object[]{context, message});

        Log.d(TAG, "notification selected in OS tray, handle notification");

        Intent intent = new Intent(context, MainActivity.class);
        // Required because this starts an activity from a receiver context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String p2pID = getP2pIdFromMessage(message);
        if (!TextUtils.isEmpty(p2pID)) {
            // The extra is absent, not empty, when no article id could be resolved from the push.
            intent.putExtra("p2pid-key", p2pID);
        }

        // this is used to keep track of the source that sent the push notification into this user journey
        intent.putExtra("source-key", "src-notification");
        context.startActivity(intent);
    }


    /**
     * Resolves the article id from the push bundle. Sources are the "id" key, the "slug" key, and
     * the action JSON's "^d" value with a "P2PID/" or "slug/" prefix. Key names match ignoring
     * case. If several keys yield an id, the last key visited wins, and bundle key order is not
     * defined. The slug is used only when no id was found. A non-null result always starts with
     * "p2p-". Returns null for a null bundle or when nothing matches.
     */
    public static String getP2pIdFromMessage(PushMessage message) {
        Ensighten.evaluateEvent(null, "com.ixrovex.universalnews.notifications.IntentReceiver", "getP2pIdFromMessage", new Object[]{message});

        String thisP2PID = null; // <----- this is the final value to check against
        String thisSlug = null;
        Bundle b = message.getPushBundle();
        if (b != null) {
            Log.i(TAG, "message bundle:");
            Set<String> keys = b.keySet();
            // we have to go through all bundle keys and find matches for different values
            for (String key : keys) {
                Log.i(TAG, key + " : " + b.get(key));
                if (key.equalsIgnoreCase(UA_SLUG_KEY)) {
                    thisSlug = (String) b.get(key);
                } else if (key.equalsIgnoreCase(UA_P2PID_KEY)) {
                    thisP2PID = (String) b.get(key);
                    // The prefix is added at most once: "123" becomes "p2p-123", and "p2p-123"
                    // stays as is.
                    if (!thisP2PID.startsWith(P2P_PREFIX)) {
                        thisP2PID = P2P_PREFIX + thisP2PID;
                    }
                } else if (key.equalsIgnoreCase(UA_ACTIONS_KEY)) {
                    try {
                        JSONObject actionData = new JSONObject((String) b.get(key));
                        String hexP2PID = actionData.getString(UA_ACTIONS_DATA_KEY);
                        if (!TextUtils.isEmpty(hexP2PID)) {
                            if (hexP2PID.startsWith(P2P_DATA_PREFIX)) {
                                // Strips the data prefix, e.g. "P2PID/123" gives "123", which
                                // becomes "p2p-123" below.
                                thisP2PID = hexP2PID.substring(P2P_DATA_PREFIX.length(), hexP2PID.length());
                                if (!thisP2PID.startsWith(P2P_PREFIX)) {
                                    thisP2PID = P2P_PREFIX + thisP2PID;
                                }
                            } else if (hexP2PID.startsWith(SLUG_DATA_PREFIX)) {
                                thisSlug = hexP2PID.substring(SLUG_DATA_PREFIX.length(), hexP2PID.length());
                            }
                        }
                    } catch (JSONException e) {
                        // Unparseable action JSON, or JSON without "^d", only skips this key; the
                        // other keys are still read.
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(thisP2PID)) {
                // Trimming happens after prefixing, so only the outer ends of the full id are
                // trimmed.
                thisP2PID = thisP2PID.trim();
                // just to make sure everything is done as we expect
                if (TextUtils.isEmpty(thisP2PID)) {
                    thisP2PID = null;
                }
            }
            // if not p2p id, but we have slug, create p2pID
            if (thisP2PID == null && !TextUtils.isEmpty(thisSlug)) {
                // A slug of " abc " gives "p2p-abc"; a whitespace-only slug leaves the result
                // null.
                thisSlug = thisSlug.trim();
                if (!TextUtils.isEmpty(thisSlug)) {
                    thisP2PID = P2P_PREFIX + thisSlug;
                }
            }
        }
        // so in the end, we have thisP2PID that is final
        return thisP2PID;
    }
}
