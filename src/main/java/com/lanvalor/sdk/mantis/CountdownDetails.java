/*
 * Holds the main color that CountdownPresenter passes to CountdownView for its digits, labels and
 * spacers, and defaults the background to transparent.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class CountdownDetails extends BaseViewDetails {

    private @ColorInt int mainColor;

    public @ColorInt int getMainColor() {
        return mainColor;
    }

    public void setMainColor(@ColorInt int mainColor) {
        this.mainColor = mainColor;
    }

    public CountdownDetails() {
        setBackgroundColor(Color.TRANSPARENT);
    }
}
