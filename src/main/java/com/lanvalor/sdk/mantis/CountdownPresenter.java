/*
 * Keeps an expiration time and main color for a CountdownView and pushes both to it through
 * applyStyle. Each setter re-applies style, so values set before attachView are stored and
 * delivered when the view attaches.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

public class CountdownPresenter extends BaseViewPresenter {

    private CountdownDetails details;
    /**
     * Epoch milliseconds handed to the view, which compares it with System.currentTimeMillis.
     */
    private long expirationTime;

    public CountdownPresenter(CountdownDetails viewDetails) {
        super(viewDetails);
        details = viewDetails;
    }

    ///////////////////////// PUBLIC SETTERS ////////////////

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
        applyStyle();
    }

    public void setMainColor(int timeRemainingColor) {
        details.setMainColor(timeRemainingColor);
        applyStyle();
    }

    ////////////////////////// STYLE AND LAYOUT /////////////

    @Override
    public void attachView(View view) {
        if (!(view instanceof CountdownView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }

        super.attachView(view);
        applyStyle();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Each call restarts the view's countdown, because CountdownView.setExpirationTime starts
        // a new timer.
        if (view != null) {
            ((CountdownView)view).setExpirationTime(expirationTime);
            ((CountdownView)view).setMainColor(details.getMainColor());
        }
    }
}
