package com.ixrovex.subscription.util;

/**
 * Use this callback interface to signal when a process
 * has completed.
 */
public interface Callback {

    /**
     * Called once the process being waited on has completed.
     */
    void run();

}
