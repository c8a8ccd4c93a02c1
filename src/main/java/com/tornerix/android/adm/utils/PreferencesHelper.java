/*
 * Keeps cached segment data and a connection flag in the private "SDK" SharedPreferences file.
 * setSegments writes the JSON array under "data" and an absolute expiry in epoch milliseconds
 * under "time"; getCacheSegments returns the array only before that moment and otherwise wipes the
 * file. Writes use commit, so they finish before the call returns.
 */
package com.tornerix.android.adm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *
 * Basic preferences implementation
 */
public class PreferencesHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SDK", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when expired, never stored or unparsable; the all flag only turns on logging.
     */
    public static JSONArray getCacheSegments(Context context, boolean all) {

        JSONArray segments = null;

        try {

            SharedPreferences sp = getPreferences(context);

            final long expiryTime = sp.getLong("time", 0);
            final long currentTime = getTime();

            if (all) {
                LogUtils.i("KRUX SDK Segments Time Expiry " + expiryTime);
                LogUtils.i("KRUX SDK Current Time " + currentTime);
            }


            // el caché de segmentos no ha expirado
            if (currentTime < expiryTime) {

                // Example: stored at 1000 with expiry 60000, time is 61000; a read at 30000 parses
                // data, one at 61000 clears instead.
                JSONArray jsonArray = new JSONArray(sp.getString("data", "[]"));

                segments = jsonArray;
                if (all) {
                    LogUtils.i("KRUX CACHE SEGMENTS" + jsonArray.toString());
                }

            } else {
                // clear() removes every key in the file, the connection flag included; a missing
                // time reads as 0 and lands here too.
                sp.edit().clear().commit();
            }

        } catch (JSONException e) {
            segments = null;
            LogUtils.e(e.getMessage());
        }

        return segments;
    }

    public static long getExpiryCacheTime(Context context) {
        SharedPreferences sp = getPreferences(context);
        return sp.getLong("time", 0);
    }

    public static long getTime() {
        Time time = new Time();
        time.setToNow();
        // toMillis(false) gives milliseconds since the epoch, the unit of the stored expiry.
        return time.toMillis(false);
    }

    public static boolean isConnetion(Context context) {
        SharedPreferences sp = getPreferences(context);
        return sp.getBoolean("connetion", false);
    }

    public static void setConnection(Context context, boolean status) {
        SharedPreferences sp = getPreferences(context);
        sp.edit().putBoolean("connetion", status).commit();
    }

    public static void setSegments(JSONArray segments, long expiry, Context context) {

        SharedPreferences.Editor editor = getPreferences(context).edit();

        editor.putString("data", segments.toString());

        // expiry is a duration in milliseconds added to now, not an absolute time.
        final long expiryDate = getTime() + expiry;
        editor.putLong("time", expiryDate);

        editor.commit();
    }

}
