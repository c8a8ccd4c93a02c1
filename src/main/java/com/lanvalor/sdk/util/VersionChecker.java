/*
 * Performs a blocking HTTP GET to a fixed endpoint and compares the first line of the response,
 * ignoring case, with a version string built into the method. When they differ, it logs an error
 * naming both versions. Any exception is caught and logged, and the finally block disconnects
 * whenever a connection was opened.
 */
package com.lanvalor.sdk.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * handles version check of the SDK and recommends update if one exists
 */
public class VersionChecker {

    public static void checkForUpdate() {

        HttpURLConnection httpURLConnection = null;
        try {

            URL url = new URL("https://builds.sdk.example/sdk/publish/android");
            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Each timeout is 2000 ms, so a stalled server can hold the caller for roughly four
            // seconds before the catch block logs the failure.
            httpURLConnection.setConnectTimeout(2000);
            httpURLConnection.setReadTimeout(2000);
            int code = httpURLConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {

                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream), 4096);
                // Only the first line is compared. An empty body yields null, which skips the
                // comparison with no log; a status other than 200 or 201 is skipped silently as
                // well.
                String liveVersion = reader.readLine();
                String currentVersion = "3.2.2 (242)";

                if (liveVersion != null && currentVersion != null && !liveVersion.equalsIgnoreCase(currentVersion)) {
                    YMLogger.e("VersionChecker", "Your version of Example SDK " + currentVersion +
                            " is not current. Get latest version " + liveVersion + " from " +
                            "https://repo.sdk.example/android-sdk.");

                }
            }
        } catch (Exception e) {
            YMLogger.e("VersionChecker", "Error: " + e.getLocalizedMessage());
        } finally {
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
        }
    }
}
