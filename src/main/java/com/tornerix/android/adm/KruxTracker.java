package com.tornerix.android.adm;

import android.content.Context;
import android.os.Bundle;

import com.RedEye_CTA.R;
import com.tornerix.android.adm.services.BaseExternalTrackerController;
import com.tornerix.android.adm.utils.DeviceIdentifier;
import com.tornerix.android.adm.utils.LogUtils;
import com.tornerix.android.adm.utils.UrlBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The Krux tracker: each page view (and event) goes to the Krux endpoint (the string resource
 * krux_url) with the config id, the device id and the given properties as query parameters, then on
 * to the trackers chained after this one. Requests are sent one at a time off the main thread; in a
 * dry run they are only logged.
 */
public class KruxTracker extends BaseExternalTrackerController {

    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "krux");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String endpoint;
    private final String configId;
    private final boolean debug;
    private final DeviceIdentifier deviceIdentifier;
    private boolean dryRun;

    /**
     * @param debug logs every request made
     */
    public KruxTracker(Context context, String configId, boolean debug) {
        this.endpoint = context.getString(R.string.krux_url);
        this.configId = configId;
        this.debug = debug;
        this.deviceIdentifier = new DeviceIdentifier(context.getApplicationContext());
    }

    /** In a dry run requests are logged, not sent. */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    @Override
    protected boolean handleTrackPageView(String pageName, Bundle referralProperties, Bundle additionalProperties) {
        return send("/pageview", "page", pageName, referralProperties, additionalProperties);
    }

    @Override
    protected boolean handleFireEvent(String eventName, Bundle additionalProperties) {
        return send("/event", "event", eventName, additionalProperties, null);
    }

    private boolean send(String path, String nameKey, String name, Bundle properties, Bundle moreProperties) {
        Bundle query = new Bundle();
        if (properties != null) {
            query.putAll(properties);
        }
        if (moreProperties != null) {
            query.putAll(moreProperties);
        }
        query.putString("config", configId);
        query.putString(nameKey, name);
        String deviceId = deviceIdentifier.getDeviceId();
        if (deviceId != null) {
            query.putString("device", deviceId);
        }
        final String url = UrlBuilder.buildUrl(endpoint + path, query);
        if (debug || dryRun) {
            LogUtils.i("Krux " + (dryRun ? "dry run: " : "request: ") + url);
        }
        if (!dryRun) {
            SENDER.execute(new Runnable() {
                @Override
                public void run() {
                    get(url);
                }
            });
        }
        return true;
    }

    private static void get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status >= 400) {
                LogUtils.w("Krux answered " + status + " to " + url);
            }
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
