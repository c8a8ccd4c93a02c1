package com.lanvalor.sdk;

import android.content.Context;

/**
 * Action taken when an ad is clicked.
 */
public interface ClickAction {

    /**
     * Runs the click action.
     * @param context the context used to run the action
     */
    void perform(Context context);
}
