/*
 * Declares one call that returns a subscription state for a Context.
 */
package com.ixrovex.tracking;

import android.content.Context;

public interface SubscriptionStateGeneratorInterface {
    String getSubscriptionState(Context context);
}
