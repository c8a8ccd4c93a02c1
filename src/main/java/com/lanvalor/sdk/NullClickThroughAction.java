/*
 * A ClickAction whose perform only logs that no click-through is attached and ignores the context.
 */
package com.lanvalor.sdk;

import android.content.Context;

import com.lanvalor.sdk.util.YMLogger;

public class NullClickThroughAction implements ClickAction {
    @Override
    public void perform(Context context) {
        YMLogger.i("NullClickThroughAction", "No ClickThroughAction is associated to this event");
    }
}
