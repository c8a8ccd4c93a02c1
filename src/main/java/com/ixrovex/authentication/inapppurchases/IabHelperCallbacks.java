/*
 * Callback through which an object receives an IabHelper once it is ready.
 */
package com.ixrovex.authentication.inapppurchases;

import com.ixrovex.subscription.util.IabHelper;

public interface IabHelperCallbacks {

    public void onIabHelperInitialized(IabHelper iabHelper);
}
