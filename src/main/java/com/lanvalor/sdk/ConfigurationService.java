/*
 * Fetches the SDK configuration from a server on the IntentService worker thread, hands the
 * response text to ServerConfigParser, then broadcasts that configuration data was updated. Both
 * the base URL and app ID extras are required; without them, or without a response, it only logs
 * an error.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.NetworkClient;
import com.lanvalor.sdk.util.YMLogger;

/**
 * A service to asynchronously request the SDK configuration data from the server and
 * update the SDK configuration parameters
 */
public class ConfigurationService extends IntentService {

    public ConfigurationService() {
        super("ConfigurationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String configurationUrl = intent.getStringExtra("com.lanvalor.sdk.extra.CONFIGURATION_URL");
        final String appId = intent.getStringExtra("com.lanvalor.sdk.extra.APP_ID");

        if (configurationUrl != null && appId != null) {
            // The request URL is plain concatenation, so a base ending in "/config/" with app ID
            // "abc" requests ".../config/abc"; the base must already end with any separator the
            // server expects.
            final String response = fetchConfig(configurationUrl + appId);
            if (response != null) {
                // Parsing finishes before the broadcast is sent, so receivers of the update read
                // values already applied.
                ServerConfigParser.parseConfig(response);
                final Intent configUpdatedIndicator = new Intent("com.lanvalor.sdk.action.CONFIGURATION_DATA_UPDATED");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                configUpdatedIndicator);
            } else {
                YMLogger.e("ConfigurationService", "No valid response received from config server");
            }
        } else {
            YMLogger.e("ConfigurationService", "Invalid URL or App ID sent to service");
        }
    }

    private String fetchConfig(final String configUrl) {
        return NetworkClient.fetch(configUrl);
    }

}
