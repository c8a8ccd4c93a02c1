package com.ixrovex.universalnews.util;

/**
 * A callback with no arguments and no result.
 */
public interface GenericCallback {

    /**
     * There is nothing to return here.
     */
    void run();

}
