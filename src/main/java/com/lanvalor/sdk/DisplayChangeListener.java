/*
 * Callback that ConfigurationReceiver invokes for each configuration-changed broadcast.
 */
package com.lanvalor.sdk;

public interface DisplayChangeListener {
    void onDisplayChanged();
}
