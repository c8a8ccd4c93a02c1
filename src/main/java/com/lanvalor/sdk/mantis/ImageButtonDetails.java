/*
 * Style data for an image button: a border color with a fixed default and a transparent
 * background.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

public class ImageButtonDetails extends BaseViewDetails {

    int borderColor;

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public ImageButtonDetails() {
        setBackgroundColor(Color.TRANSPARENT);
        borderColor = 0xffe3e3e3;

    }
}
