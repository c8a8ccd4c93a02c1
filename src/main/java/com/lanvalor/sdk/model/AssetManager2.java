package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.AssetDownloadReceiver;
import com.lanvalor.sdk.AssetDownloadService;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Asset Manager that handles fetching artifacts like images.
 * 1. Implement AssetListener interface and call AssetManager2#requestAsset to be notified when asset has been downloaded/failed.
 * 2. Check if the asset is cached via AssetManager2#isAssetCached and, if yes, grab the Bitmap via AssetManager2#getCachedBitmap
 */
public class AssetManager2 implements AssetDownloadReceiver.AssetDownloadListener {

	private static AssetManager2 instance;
	private HashMap<String, List<AssetListener>> listenersByUrl = new HashMap<>();
	private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
	private AssetDownloadReceiver downloadReceiver;

	private AssetManager2() {
		initialize();
	}

	/**
	 * Lazily created once. The receiver is registered in the constructor, so YMSdk needs its app
	 * context before the first call, or download broadcasts are not received.
	 */
	public static synchronized AssetManager2 getInstance() {
		if (instance == null)
			instance = new AssetManager2();
		return instance;
	}

	private void initialize() {
		registerDownloadReceiver();
	}

	private void registerDownloadReceiver() {
		downloadReceiver = new AssetDownloadReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS");
		filter.addAction("com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE");

		Context appContext = YMSdk.getAppContext();
		if (appContext instanceof NullContext) {
			YMLogger.w("AssetManager", "Attempt to initialize with null application context");
		}
		else {
			LocalBroadcastManager.getInstance(appContext).registerReceiver(downloadReceiver, filter);
			downloadReceiver.setListener(this);
		}
	}

	/**
	 * Fetch the asset from the given url and notify registered listener when available.
	 * If this is called more than once for the same url before the download finishes, the listener is registered again and notified more than once.
	 * To avoid this, consumer should check if the asset is cached before making this call.
	 * @param assetUrl string url pointing the asset.
	 * @param listener optional (can be null).
	 */
	public void requestAsset(String assetUrl, AssetListener listener) {
		// Only the first request for a URL starts the download service; later ones join its
		// listener list. A null listener is stored and skipped when notifying.
		if (listenersByUrl.containsKey(assetUrl)) {
			List<AssetListener> listeners = listenersByUrl.get(assetUrl);
			listeners.add(listener);
		}
		else {
			List<AssetListener> listeners = new ArrayList<>();
			listeners.add(listener);
			listenersByUrl.put(assetUrl, listeners);

			Context appContext = YMSdk.getAppContext();
			if (appContext instanceof NullContext)
				YMLogger.w("AssetManager", "YMSdk not initialized");
			else {
				Intent downloadAssetIntent = new Intent(appContext, AssetDownloadService.class);
				downloadAssetIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
				downloadAssetIntent.putExtra("com.lanvalor.sdk.extra.ASSET_TYPE", 1);
				appContext.startService(downloadAssetIntent);
			}
		}
	}

	public boolean isAssetCached(String assetUrl) {
		return bitmapCache.containsKey(assetUrl);
	}

	public Bitmap getCachedBitmap(String assetUrl) {
		return bitmapCache.get(assetUrl);
	}

	/**
	 * A null URL or bitmap is ignored, so a key reported by isAssetCached always maps to a
	 * non-null bitmap.
	 */
	public void cacheBitmap(String assetUrl, Bitmap asset) {
		if (assetUrl == null || asset == null)
			return;

		bitmapCache.put(assetUrl, asset);
	}
	// Download Receiver Listener

	@Override
	public void onAssetDownloaded(String assetUrl) {
		// Listeners are notified once, then the entry is removed, so a later requestAsset for the
		// same URL starts a new download. Results for URLs with no pending entry are ignored.
		if (listenersByUrl.containsKey(assetUrl)) {
			List<AssetListener> listeners = listenersByUrl.get(assetUrl);
			for (AssetListener listener : listeners) {
				if (listener != null)
					listener.onAssetDownloaded(assetUrl);
			}
			listenersByUrl.remove(assetUrl);
		}
	}

	@Override
	public void onAssetDownloadFailed(String assetUrl) {
		if (listenersByUrl.containsKey(assetUrl)) {
			List<AssetListener> listeners = listenersByUrl.get(assetUrl);
			for (AssetListener listener : listeners) {
				if (listener != null)
					listener.onAssetDownloadFailed(assetUrl);
			}
			listenersByUrl.remove(assetUrl);
		}
	}

	public interface AssetListener {
		void onAssetDownloaded(String assetUrl);

		void onAssetDownloadFailed(String assetUrl);
	}
}
