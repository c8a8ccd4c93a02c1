/*
 * Sets up SDK singletons in the background and then announces, by a local broadcast, that the SDK
 * is initialized. Each intent runs every step in a fixed order: device identifiers, the template
 * store backed by private shared preferences, the device info collector, and the built-in button
 * and icon bitmaps. The SDK_INITIALIZED broadcast goes out only after all these steps have
 * returned on the worker thread.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.util.Clock;
import com.lanvalor.sdk.util.DeviceIdentifiers;

/**
 * A service used to initialize SDK elements in the background
 */
public class InitializationService extends IntentService {

    public InitializationService() {
        super("InitializationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initializeAll();

        // Sent after initializeAll returns, so receivers can rely on the stores and caches set up
        // there.
        final Intent initializedIntent = new Intent("com.lanvalor.sdk.action.SDK_INITIALIZED");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(initializedIntent);

    }

    private void initializeAll() {
        initUtils();
        initTemplateStore();
        initSessions();
        loadBuiltInBitmaps();
    }

    private void initUtils() {
        // Init the centralized device identifiers
        DeviceIdentifiers.init(getApplicationContext());
    }

    /**
     * The template store gets a fixed, app-private preferences file and a fresh Clock.
     */
    private void initTemplateStore() {
        SharedPreferences templateCacheSharedPrefs = getApplicationContext().
        getSharedPreferences("downloaded_template_data_store", Context.MODE_PRIVATE);

        final Clock clock = new Clock();
        TemplateStorage.getInstance().init(templateCacheSharedPrefs, clock);
    }

    private void initSessions() {
        // Init the DeviceInfoCollector
        DeviceInfoCollector.getInstance().init(getApplicationContext());
    }

    /**
     * Decodes bundled drawables into the same AssetManager2 cache that AssetDownloadService
     * checks, keyed by fixed names instead of URLs, so these images are available without a
     * download.
     */
    private void loadBuiltInBitmaps() {
        final AssetManager2 assetManager = AssetManager2.getInstance();
        final Resources resources = YMSdk.getAppContext().getResources();
        assetManager.cacheBitmap("com.lanvalor.sdk.BUFFERING_ICON", BitmapFactory.decodeResource(resources,
        R.drawable.buffericon));
        assetManager.cacheBitmap("com.lanvalor.sdk.PLAY_BUTTON", BitmapFactory.decodeResource(resources,
        R.drawable.playbutton));
        assetManager.cacheBitmap("com.lanvalor.sdk.REPLAY_BUTTON", BitmapFactory.decodeResource(resources,
        R.drawable.replaybutton));
        assetManager.cacheBitmap("com.lanvalor.sdk.RESUME_BUTTON", BitmapFactory.decodeResource(resources,
        R.drawable.resumebutton));
        assetManager.cacheBitmap("com.lanvalor.sdk.MAINSTAGE_LEFT_SCROLL", BitmapFactory.decodeResource(
        resources, R.drawable.mainstage_left_arrow));
        assetManager.cacheBitmap("com.lanvalor.sdk.MAINSTAGE_RIGHT_SCROLL", BitmapFactory.decodeResource(
        resources, R.drawable.mainstage_right_arrow));
    }
}
