package com.ixrovex.subscription.util;

import android.content.Context;

import com.ixrovex.authentication.management.AuthManager;

public class UIUtilities {

    /**
     * True when the subscription service names a date for the last change of the terms and the
     * privacy policy (the "Mobile Configuration" message) and that change is newer than the user's
     * last acceptance of the legal notice ("did_show_legal", where the main screen's legal dialog
     * stores it): the terms link then says it was updated.
     */
    public static boolean showUpdatedSinceTOS(Context context) {
        long lastUpdate = AuthManager.Instance.getLegalLastUpdate(context);
        return lastUpdate > 0 && lastUpdate > context.getSharedPreferences(AuthConstants.PREFERENCES_FILE, Context.MODE_PRIVATE).getLong("did_show_legal", 0);
    }
}
