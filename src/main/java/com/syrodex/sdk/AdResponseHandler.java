/*
 * Callback receiving a finished ad request's body, task id and error message.
 */
package com.syrodex.sdk;

public interface AdResponseHandler {
    public void processAdResponse(String response, long taskId, String errorMessage);
}
