/*
 * Holds what a ribbon shows: a mode, a background color, and two strings that each have their own
 * text color. All fields are mutable, have defaults and are never validated.
 */
package com.lanvalor.sdk.mantis;

public class RibbonConfiguration {
    /**
     * RibbonPresenter shows only the primary text in REGULAR mode. In PRICE_CHANGE mode it shows
     * the primary text as the struck-through original price and the secondary text as the special
     * price.
     */
    public enum RibbonMode {REGULAR, PRICE_CHANGE}
    private RibbonMode mode = RibbonMode.REGULAR;
    private int backgroundColor = 0xffdb1f1f;
    /**
     * The texts start empty rather than null, so a ribbon styled before any text is set shows
     * nothing.
     */
    private String primaryText = "";
    private String secondaryText = "";
    private int primaryTextColor = 0xffffffff;
    private int secondaryTextColor = 0xffffffff;

    public RibbonMode getMode() {
        return mode;
    }

    public void setMode(RibbonMode mode) {
        this.mode = mode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public void setPrimaryTextColor(int primaryTextColor) {
        this.primaryTextColor = primaryTextColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public void setSecondaryTextColor(int secondaryTextColor) {
        this.secondaryTextColor = secondaryTextColor;
    }
}
