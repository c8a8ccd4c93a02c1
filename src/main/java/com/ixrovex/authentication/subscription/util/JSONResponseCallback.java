/*
 * Callback pair: one method receives a parsed JSON object, the other an error string.
 */
package com.ixrovex.authentication.subscription.util;

import org.json.JSONObject;

public interface JSONResponseCallback
{

    public void doCallback(JSONObject json);
    public void handleError(String error);

}
