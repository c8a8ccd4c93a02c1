/*
 * Callback pair: one method receives the raw response text, the other an error message.
 */
package com.ixrovex.authentication.subscription.util;

public interface StringResponseCallback
{

    public void doCallback(String response);
    public void handleError(String message);
}
