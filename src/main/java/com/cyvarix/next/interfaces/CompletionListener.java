package com.cyvarix.next.interfaces;

/**
 * An interface that must be implemented for callbacks.
 */
public interface CompletionListener {
    /**
     * The type of data depends on the request, and it may be null when success is false.
     */
    void onCompletion(boolean success, Object data);
}
