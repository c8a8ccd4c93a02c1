package com.lanvalor.sdk.util;

/**
 * Supplies a timestamp.
 */
public interface TimeSource {

    /**
     * The units and epoch are set by each implementation; none are fixed here.
     */
    public long getTimestamp();
}
