/*
 * Static logging helpers that write to Android's Log under one fixed tag and also forward each
 * message to an optional UI Handler. The handler is process-wide static state set by setHandlerUI;
 * passing null stops forwarding.
 */
package com.tornerix.android.adm.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Muy rudimental wrap de log que además reenvía los mensajes a un Handler de UI opcional
 *
 */
public class LogUtils {

    private static String tagName = "com.tornerix.android.sdk";

    public static final String KRUX_LOGS = "KRUX_LOGS";

    private static Handler handlerUI;

    /**
     * Each message goes out as a Message whose data Bundle holds the text under KRUX_LOGS; with no
     * handler it is dropped.
     */
    private static void publish(String msg) {


        if (handlerUI != null) {
            Message msgObj = new Message();

            Bundle b = new Bundle();
            b.putString(KRUX_LOGS, msg);
            msgObj.setData(b);

            handlerUI.sendMessage(msgObj);

        }
    }

    public static void e(String msg) {
        // e gets getMessage() results from catch blocks, which can be null, so a null message is
        // skipped entirely; i and w pass msg straight on.
        if (msg != null) {
            Log.e(tagName, msg);
            publish(msg);
        }
    }

    public static void i(String msg) {
        Log.i(tagName, msg);
        publish(msg);
    }

    public static void setHandlerUI(Handler handlerUI) {
        LogUtils.handlerUI = handlerUI;
    }

    public static void w(String msg) {
        Log.w(tagName, msg);
        publish(msg);
    }
}
