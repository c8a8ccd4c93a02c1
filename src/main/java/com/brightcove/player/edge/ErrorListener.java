/*
 * Error callback base whose default logs each message under the subclass's name.
 */
package com.brightcove.player.edge;

import android.util.Log;

public abstract class ErrorListener {
    private final String TAG = getClass().getSimpleName();
    public void onError(String message) {
        Log.e(TAG, message);
    }
}
