/*
 * Process-wide SDK entry point kept in a lazily created singleton whose fields the static methods
 * read and write. initialize stores the host context and app ID and applies manifest settings. On
 * the first call it also registers a local receiver and starts InitializationService. An
 * SDK_INITIALIZED broadcast then starts ConfigurationService if a network is connected, and a
 * CONFIGURATION_DATA_UPDATED broadcast runs applyConfiguration. Views check isInitialized before
 * they build, so initialize must run first.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.util.NetworkClient;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.VersionChecker;
import com.lanvalor.sdk.util.YMLogger;

import java.lang.reflect.Field;
import java.util.List;

public class YMSdk {

    public static final String TAG = "ymsdk";

    private static YMSdk instance;

    private static final Object lock = new Object();

    private ConfigurationReceiver configReceiver;
    boolean debugMode = false;
    private Context appContext;
    private String appId;
    private String androidId = "";
    private boolean initialized = false;
    private Location location;
    private boolean locationPermissionEnabled = false;

    private YMSdk() {
        try {
            // Until initialize replaces it, appContext holds a NullContext, or null if
            // constructing one throws.
            appContext = new NullContext();
        } catch (Exception e) {
            YMLogger.e(TAG, "Error initializing NullContext backup", e);
            appContext = null;
        }
    }

    private static synchronized YMSdk getInstance() {
        // Creation happens under the lock, so concurrent first calls share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new YMSdk();
            }
            return instance;
        }
    }

    public static String getVersion() {
        // Hard-coded; the same name and code are also logged in applyConfiguration, so keep the
        // two in step.
        return "3.2.2 (242)";
    }

    public static String getAppId() {
        return getInstance().appId;
    }

    public static void initialize(Context context, String appId) {
        // The context and app ID are overwritten on every call, even after the first.
        getInstance().appContext = context;

        getInstance().appId = appId;

        // Version checking only when debugging
        if (Debug.isDebuggerConnected()) {
            Thread versionCheckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    VersionChecker.checkForUpdate();
                }
            });
            versionCheckThread.start();
        }

        getInstance().readManifestConfig();

        // Receiver registration and startup run only once; later calls only refresh the context,
        // app ID and manifest settings.
        if (!getInstance().initialized) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lanvalor.sdk.action.SDK_INITIALIZED");
            filter.addAction("com.lanvalor.sdk.action.CONFIGURATION_DATA_UPDATED");
            // The receiver is registered before startInitialization starts the service, so a
            // broadcast sent once the service runs finds it. It is not unregistered anywhere here.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "com.lanvalor.sdk.action.SDK_INITIALIZED":
                            getInstance().startConfigurationService();
                            break;
                        case "com.lanvalor.sdk.action.CONFIGURATION_DATA_UPDATED":
                            getInstance().applyConfiguration();
                            break;
                        default:
                            YMLogger.w(YMSdk.TAG, "Received unknown broadcast - " + intent.toString());
                            break;
                    }
                }
            }, filter);
            getInstance().startInitialization();
        }
    }

    private void readManifestConfig() {
        try {
            ApplicationInfo ai = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // useStage stays false when the app has no meta-data bundle or no such key; a missing
            // package is only logged.
            boolean useStage = ai.metaData != null
                    && ai.metaData.getBoolean("com.lanvalor.sdk.useStage", false);
            ApiUrls.setUseStaging(useStage);
            ApiUrls.setServer(appContext.getString(R.string.lanvalor_server));
        } catch (PackageManager.NameNotFoundException e) {
            YMLogger.d(TAG, "Manifest tags not present");
        }
    }

    public static void addTestDevice(String deviceId) {
        TestPlacementRotator.addTestDevice(deviceId);
    }

    public static List<String> getRequestedPlacementIds() {
        return PlacementDataManager.getInstance().getRequestedPlacementIds();
    }

    public static void setSSLEnabled(boolean value) {
        NetworkClient.setSslEnabled(value);
        ApiUrls.setSslEnabled(value);
    }

    private void startConfigurationService() {

        // adsRate is reset to 1 before each fetch, so applyConfiguration logs no kill-switch
        // warning unless the value is changed before it runs.
        ServerConfigParser.adsRate = 1;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo localNetworkInfo = cm.getActiveNetworkInfo();
            // With no connected network, no configuration request is made and nothing here retries
            // later.
            if (localNetworkInfo != null && localNetworkInfo.isConnected()) {
                Intent getConfigIntent = new Intent(appContext, ConfigurationService.class);
                getConfigIntent.putExtra("com.lanvalor.sdk.extra.CONFIGURATION_URL", ApiUrls.getStaticUrl());
                getConfigIntent.putExtra("com.lanvalor.sdk.extra.APP_ID", appId);
                appContext.startService(getConfigIntent);
            }
        }
    }

    public static boolean isInitialized() {
        return getInstance().initialized;
    }

    private void applyConfiguration() {

        YMLogger.d("", "adsrate = " + ServerConfigParser.adsRate);
        if (ServerConfigParser.adsRate != 1) {
            YMLogger.w("", "YM SDK is disabled by kill-switch");
        }

        try {   // the host app may have no BuildConfig.DEBUG field
            // Reads the host app's BuildConfig.DEBUG by reflection; on any failure debugMode keeps
            // its previous value, false at first.
            debugMode = (Boolean) getBuildConfigField(appContext, "DEBUG");
        } catch (Exception ignore) {
        }

        androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        YMLogger.i(TAG, "mAndroidId = " + androidId);

        if (debugMode) {
            YMLogger.i(TAG, "***** YM SDK running in DEBUG mode. *****");
            enableDebugMode();
        } else {
            YMLogger.i(TAG, "***** YM SDK running in RELEASE mode. *****");
        }

        try {
            YMLogger.i(TAG, "SDK Version Name: 3.2.2, Code: 242");
        } catch (Exception ignore) {
        }
    }

    private void enableDebugMode() {

    }

    private void startInitialization() {
        registerConfigReceiver();
        Intent initializeIntent = new Intent(appContext, InitializationService.class);
        appContext.startService(initializeIntent);
        // initialized becomes true once the service is started, not when it finishes, so
        // isInitialized does not wait for configuration.
        initialized = true;
    }

    private void registerConfigReceiver() {
        configReceiver = new ConfigurationReceiver();
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // Registered with appContext rather than the local manager, because
        // ACTION_CONFIGURATION_CHANGED is a system broadcast.
        appContext.registerReceiver(configReceiver, systemFilter);
    }

    public static Context getAppContext() {
        return getInstance().appContext;
    }

    public static void setLocation(Location location) {
        getInstance().location = location;
    }

    public static void setLocationPermissionEnabled(boolean enabled) {
        getInstance().locationPermissionEnabled = enabled;
    }

    public static boolean isLocationPermissionEnabled() {
        return getInstance().locationPermissionEnabled;
    }

    public static Location getLocation() {
        return getInstance().location;
    }

    private static Object getBuildConfigField(Context context, String fieldName) throws Exception {
        // getField finds only public fields, and get(null) reads a static one; a missing class or
        // field throws to the caller.
        Class<?> c = Class.forName(context.getPackageName() + ".BuildConfig");
        Field f = c.getField(fieldName);
        return f.get(null);
    }
}
