/*
 * Forwards the placement id and template data string extras of each received broadcast to its
 * listener, without checking the intent's action.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TemplateReceiver extends BroadcastReceiver {

    TemplateListener listener = null;
    public void setListener(TemplateListener listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts that arrive before setListener are dropped, and extras missing from the
        // intent reach the listener as null.
        if (listener != null) {

            String placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID");
            String templateData = intent.getStringExtra("com.lanvalor.sdk.extra.TEMPLATE_DATA");

            listener.onTemplateData(placementId, templateData);

        }

    }

    public interface TemplateListener {
        void onTemplateData(String placementId, String templateData);
    }
}
