/*
 * Adds button styling to the shared view details: a border color and a text color, both defaulting
 * to the same opaque ARGB value, and a corner radius that defaults to 3.
 */
package com.lanvalor.sdk.mantis;

public class ButtonViewDetails extends BaseViewDetails {
    int borderColor;
    int textColor;
    int cornerRadius;

    public ButtonViewDetails() {
        borderColor = 0xff00a7ff;
        textColor = 0xff00a7ff;
        cornerRadius = 3;
        // Sets the background explicitly, matching the white default from the base constructor.
        setBackgroundColor(0xffffffff);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int border) {
        this.borderColor = border;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
