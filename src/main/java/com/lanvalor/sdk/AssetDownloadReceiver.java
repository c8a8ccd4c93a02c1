/*
 * Relays asset download broadcasts to a single registered listener. The intent action decides
 * between the success and failure callbacks, and the asset URL extra is passed along. With no
 * listener set, every intent is only logged.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.util.YMLogger;

public class AssetDownloadReceiver extends BroadcastReceiver {

    public interface AssetDownloadListener {
        public void onAssetDownloaded(String url);
        public void onAssetDownloadFailed(String url);
    }

    private AssetDownloadListener listener =null;

    public void setListener(AssetDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener != null) {
            String intentAssetUrl = intent.getStringExtra("com.lanvalor.sdk.extra.ASSET_URL");
            // Switching on a null String throws NullPointerException, so each intent must carry an
            // action; unknown actions are logged and dropped.
            switch (intent.getAction()) {
                case "com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS":
                    listener.onAssetDownloaded(intentAssetUrl);
                    break;

                case "com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE":
                    listener.onAssetDownloadFailed(intentAssetUrl);
                    break;
                default:
                    YMLogger.w(AssetDownloadReceiver.class.getSimpleName(),
                            "Received Intent with unrelated action - " + intent.getAction());
                    break;
            }
        } else {
            YMLogger.w(AssetDownloadReceiver.class.getSimpleName(),
                    "Received intent, but no valid listener is registered");
        }
    }
}
