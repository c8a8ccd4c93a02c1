package com.lanvalor.sdk.util;

import android.util.Log;

public class YMLogger {

    /**
     * Starts at None, so nothing is logged until setLogLevel raises it.
     */
    private static LogLevel logLevel = LogLevel.None;

    /**
     * Use this function to set the current logging level. The SDK will
     * report only log messages whose level is the same as or lower than the level
     * set using this function
     *
     * @param level is the current level to set for logging
     */
    public static void setLogLevel(LogLevel level) {
        synchronized (YMLogger.class) {
            logLevel = level;
        }
    }

    /**
     * This function returns the current log level used in the SDK
     *
     * @return the current log level
     */
    public static LogLevel getLogLevel() {
        // Read without taking the lock that setLogLevel uses.
        return logLevel;
    }

    /**
     * Logs the message supplied to system log using error level . This message
     * will be displayed on screen only if the library logLevel is set to
     * LogLevel.Error or higher
     *
     * @param logTag the TAG (prefix) used in the log statement
     * @param message to be logged
     */
    public static void e(String logTag, String message) {
        // Error(1) passes at every level except None(0). Null messages are dropped silently rather
        // than handed to Log.
        if (YMLogger.logLevel.getLevel() >= LogLevel.Error.getLevel() && message != null)
            Log.e(logTag, message);
    }

    /**
     * Logs the message and exception supplied to system log using error level. This message
     * will be displayed on screen only if the library logLevel is set to
     * LogLevel.Error or higher
     *
     * @param logTag the TAG (prefix) used in the log statement
     * @param message to be logged
     * @param e is the exception to be logged
     */
    public static void e(String logTag, String message, Exception e) {
        // e must not be null once this check passes, because printStackTrace is called on it
        // directly. The exception goes both to the log entry and to standard error.
        if (YMLogger.logLevel.getLevel() >= LogLevel.Error.getLevel() && message != null) {
            Log.e(logTag, message, e);
            // Prints the same trace a second time, outside the tag filtering of Log.
            e.printStackTrace();
        }
    }

    /**
     * Logs the message supplied to system log using warn level. This message
     * will be displayed on screen only if the library logLevel is set to
     * LogLevel.Warn or higher
     *
     * @param logTag the TAG (prefix) used in the log statement
     * @param message to be logged
     */
    public static void w(String logTag, String message) {
        if (YMLogger.logLevel.getLevel() >= LogLevel.Warn.getLevel() && message != null)
            Log.w(logTag, message);
    }

    /**
     * Logs the message supplied to system log using info level. This message
     * will be displayed on screen only if the library logLevel is set to
     * LogLevel.Info or higher
     * @param logTag the TAG (prefix) used in the log statement
     * @param message to be logged
     */
    public static void i(String logTag, String message) {
        if (YMLogger.logLevel.getLevel() >= LogLevel.Info.getLevel() && message != null)
            Log.i(logTag, message);
    }

    /**
     * Logs the message supplied to system log using debug level. This message
     * will be displayed on screen only if the library logLevel is set to
     * LogLevel.Debug or higher
     *
     * @param logTag the TAG (prefix) used in the log statement
     * @param message to be logged
     */
    public static void d(String logTag, String message) {
        if (YMLogger.logLevel.getLevel() >= LogLevel.Debug.getLevel() && message != null)
            Log.d(logTag, message);
    }

    /**
     * Logs the message supplied to system log using verbose level. This message
     * will be displayed on screen only if the library logLevel is set to
     * LogLevel.Verbose or higher
     *
     * @param logTag the TAG (prefix) used in the log statement
     * @param message to be logged
     */
    public static void v(String logTag, String message) {
        // Verbose has the highest number, so these show only at LogLevel.Verbose.
        if (YMLogger.logLevel.getLevel() >= LogLevel.Verbose.getLevel() && message != null)
            Log.v(logTag, message);
    }

    /**
     * Different log levels used by the SDK
     */
    public enum LogLevel {
        /**
         * Levels are cumulative: a message shows when the current level's number is at least its
         * own. For example, Debug(4) shows Error(1) through Debug(4) but not Verbose(5).
         * Renumbering or reordering changes which messages appear.
         */
        None(0), Error(1), Warn(2), Info(3), Debug(4), Verbose(5);

        private int level;

        LogLevel(int level) {
            this.level = level;
        }

        /**
         * Protected, so numeric comparison stays inside this package.
         */
        protected int getLevel() {
            return this.level;
        }
    }
}
