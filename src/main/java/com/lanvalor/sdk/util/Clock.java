package com.lanvalor.sdk.util;

/**
 * The system clock. Timestamps are milliseconds since the epoch, the unit TemplateStorage's expiry
 * and the tracking events' start and end times are counted in.
 */
public class Clock implements TimeSource {

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }
}
