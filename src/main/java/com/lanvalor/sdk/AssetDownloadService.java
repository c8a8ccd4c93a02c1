/*
 * Downloads an image asset named by an intent extra, or finds it already cached, and tells local
 * listeners the outcome by broadcast. onHandleIntent runs on the IntentService worker thread and
 * routes asset type 1 to processAsset. processAsset calls fetchBitmap and then sends a success or
 * failure broadcast carrying the URL. fetchBitmap checks the shared AssetManager2 cache first,
 * opens an HTTP connection through openConnection only on a miss, and stores the decoded bitmap
 * back under the URL so later requests for it skip the network.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.util.NetworkClient;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches and manages assets with a simple caching policy
 */
public class AssetDownloadService extends IntentService {

    public AssetDownloadService() {
        super("AssetDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent still produces a failure broadcast, with an empty URL, so listeners
        // waiting on an outcome hear of it.
        if (intent == null) {
            broadcastDownloadFailure("");
            YMLogger.e("ymsdk", "Unable to download an unknown asset");
            return;
        }

        final String assetUrl = intent.getStringExtra("com.lanvalor.sdk.extra.ASSET_URL");
        final int assetType = intent.getIntExtra("com.lanvalor.sdk.extra.ASSET_TYPE", -1);

        // Only a non-null URL with asset type 1 is handled; any other type, including the default
        // -1 for a missing extra, or a null URL, returns without any broadcast.
        if (assetUrl != null) {
            switch (assetType) {
            case 1:
                processAsset(assetUrl);
                break;
            }
        }
    }

    private void processAsset(final String assetUrl) {
        final boolean success = fetchBitmap(assetUrl);
        if (success) {
            broadcastDownloadSuccess(assetUrl);
        } else {
            broadcastDownloadFailure(assetUrl);
        }
    }

    /**
     * Returns true when the bitmap is either cached or downloaded, decoded and cached; returns
     * false on an invalid URL or any exception during download or decoding.
     */
    private boolean fetchBitmap(final String assetUrl) {
        // First, try to pull the bitmap from the local cache

        boolean success = false;
        // A cache hit needs no network; the cached bitmap is only marked as having alpha.
        if (AssetManager2.getInstance().isAssetCached(assetUrl)) {
            Bitmap cachedImage = AssetManager2.getInstance().getCachedBitmap(assetUrl);
            cachedImage.setHasAlpha(true);
            success = true;
        } else {
            // If the bitmap is not in the cache, first assure its a valid URL, but silently fail if we don't
            // have the resource or URL
            if (!URLUtil.isValidUrl(assetUrl)) {
                // This false, like any exception caught below, leads processAsset to send the
                // failure broadcast.
                return false;
            }

            InputStream is = null;
            try {

                final long timeSend = System.currentTimeMillis();
                is = openConnection(assetUrl);
                // decodeStream returns null for data it cannot decode; the setHasAlpha call below
                // then throws, the catch logs it, and the method returns false without caching
                // anything.
                final Bitmap bitmap = BitmapFactory.decodeStream(is);
                final long timeReceived = System.currentTimeMillis();
                final long networkTime = timeReceived - timeSend;
                YMLogger.d("ymsdk", "**** Bitmap network time: " + networkTime + " ms.");
                bitmap.setHasAlpha(true);
                // Caching under the URL is what makes the next request for the same URL take the
                // cache branch.
                AssetManager2.getInstance().cacheBitmap(assetUrl, bitmap);
                success = true;
            } catch (Exception e) {
                YMLogger.e("ymsdk", "Error downloading asset from: " + assetUrl, e);
            } finally {
                // Errors while closing are ignored because success has already been decided.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }

        }

        return success;
    }

    /**
     * Opens a GET with the SDK user agent, and the caller closes the returned stream. Reads time
     * out after 10 seconds and connects after 15; either timeout throws an IOException that
     * fetchBitmap treats as a failure.
     */
    private InputStream openConnection(final String bitmapUrl) throws IOException {
        URL url = new URL(bitmapUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", NetworkClient.getUserAgent());
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.connect();

        return conn.getInputStream();
    }

    /**
     * Success and failure broadcasts use the same URL extra key, so a receiver can match each
     * outcome to its request by URL.
     */
    private void broadcastDownloadFailure(String query) {
        final Intent assetFailureIntent = new Intent("com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE");
        assetFailureIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", query);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(assetFailureIntent);
    }

    private void broadcastDownloadSuccess(String query) {
        Intent successIntent = new Intent("com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS");
        successIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", query);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(successIntent);
    }

}
