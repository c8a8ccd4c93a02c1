/*
 * Contract for fetching an auth token and invalidating one that was rejected.
 */
package com.android.volley.toolbox.tribune;

import com.android.volley.AuthFailureError;

public interface Authenticator {
    public String getAuthToken() throws AuthFailureError;

    public void invalidateAuthToken(String authToken);
}
