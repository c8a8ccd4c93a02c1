package com.syrodex.util;

import android.util.Log;

import java.util.Map;

/**
 * The SDK's log. Each level is on when android.util.Log lets the tag "RFMSDK" through at that
 * level (adb shell setprop log.tag.RFMSDK VERBOSE turns on all of them). A line reads
 * "[type] message" under the caller's tag.
 */
public class RFMLog {
	public static final String TAG = "RFMSDK";

	public static boolean canLogErr() {
		return Log.isLoggable(TAG, Log.ERROR);
	}

	public static boolean canLogInfo() {
		return Log.isLoggable(TAG, Log.INFO);
	}

	public static boolean canLogDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static boolean canLogVerbose() {
		return Log.isLoggable(TAG, Log.VERBOSE);
	}

	public static void e(String tag, String type, String msg) {
		log(Log.ERROR, tag, type, msg);
	}

	public static void i(String tag, String type, String msg) {
		log(Log.INFO, tag, type, msg);
	}

	public static void d(String tag, String type, String msg) {
		log(Log.DEBUG, tag, type, msg);
	}

	public static void v(String tag, String type, String msg) {
		log(Log.VERBOSE, tag, type, msg);
	}

	/**
	 * Logs the map as "key=value" pairs. level: 1 error, 2 warning, 3 info, 4 debug, 5 verbose.
	 */
	public static void formatLog(String tag, String type, Map<String, String> data, int level) {
		StringBuilder line = new StringBuilder();
		if (data != null) {
			for (Map.Entry<String, String> entry : data.entrySet()) {
				line.append(line.length() > 0 ? ", " : "").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		log(Log.ASSERT - level, tag, type, line.toString());
	}

	private static void log(int priority, String tag, String type, String msg) {
		if (Log.isLoggable(TAG, priority)) {
			Log.println(priority, tag, "[" + type + "] " + msg);
		}
	}
}
