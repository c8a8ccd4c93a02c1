/*
 * Opens the stored tracker URL in whatever app handles ACTION_VIEW, or logs a warning when URLUtil
 * rejects it.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.lanvalor.sdk.util.YMLogger;

public class WebsiteAction implements ClickAction {

    String url;

    public WebsiteAction(String trackerUrl) {
        this.url = trackerUrl;
    }

    @Override
    public void perform(Context context) {
        if (URLUtil.isValidUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because perform may be given a non-Activity context, and Android requires
            // such contexts to start activities in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            YMLogger.w("WebsiteAction", "Attempted to open an invalid URL - " + url);
        }
    }
}
