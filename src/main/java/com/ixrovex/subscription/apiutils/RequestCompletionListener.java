/*
 * Single callback that DSSCallHelper uses to report each outcome: a success flag, the caller's
 * requestId, and a result object or error message.
 */
package com.ixrovex.subscription.apiutils;

public interface RequestCompletionListener
{

    public void onComplete(boolean success, int requestId, Object obj);

}
