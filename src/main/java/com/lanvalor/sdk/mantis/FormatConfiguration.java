/*
 * Holds the styling values for a format and its callout, ad body, call-to-action button and image
 * as mutable fields, each with a default. Nothing is validated or derived: each setter stores its
 * argument exactly as given, including null Typeface or transform references, and each getter
 * returns the stored value. The object is passed around by reference, so a setter called after the
 * configuration has been handed on changes what any holder of that same object reads next.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Typeface;

public class FormatConfiguration {
    //format
    private int formatBackgroundColor = 0xfff3f3f3;
    /**
     * Starts at 0, so there is no margin until one is set. Any int, negative included, is stored
     * unchecked.
     */
    private int placementMargin = 0;
    //callout
    private boolean showCallout = true;
    private int calloutBackgroundColor = 0xffffffff;
    private int calloutTextColor = 0xff7f7f7f;
    /**
     * Height, padding, font size and weight are plain ints with no unit or range checks. Zero or
     * negative values are kept as given.
     */
    private int calloutHeight = 24;
    private int calloutPadding = 0;
    private int calloutFontSize = 12;
    private int calloutFontWeight = 0;
    /**
     * Typeface fields start from Android's shared Typeface constants rather than new instances.
     * The setters replace the reference, null included.
     */
    private Typeface calloutFontFamily = Typeface.DEFAULT;
    /**
     * TextView is not imported in this file, so by Java's name rules this is a TextView type from
     * this package, not android.widget.TextView.
     */
    private TextView.TextTransform calloutFontTransform = TextView.TextTransform.NONE;
    //ad
    private int adBackgroundColor = 0xffffffff;
    private boolean adDisplayBoxShadow = true;
    private int titleTextColor = 0xff000000;
    /**
     * The title defaults to the built-in bold typeface and the description to the regular one.
     */
    private Typeface titleFontFamily = Typeface.DEFAULT_BOLD;
    private int descriptionTextColor = 0xff000000;
    private Typeface descriptionFontFamily = Typeface.DEFAULT;
    //cta
    private int ctaButtonBackgroundColor = 0xffffffff;
    private int ctaButtonTextColor = 0xff00a7ff;
    private int ctaButtonBorderColor = 0xff00a7ff;
    /**
     * Defaults to 3, while imageCornerRadii defaults to 0. Neither value is range-checked.
     */
    private int ctaCornerRadii = 3;
    /**
     * The ad, button and image box-shadow flags all default to true and are set independently of
     * each other.
     */
    private boolean ctaDisplayBoxShadow = true;
    //image
    private int imageCornerRadii = 0;
    private boolean imageDisplayBoxShadow = true;

    public int getFormatBackgroundColor() {
        return formatBackgroundColor;
    }

    public void setFormatBackgroundColor(int formatBackgroundColor) {
        this.formatBackgroundColor = formatBackgroundColor;
    }

    public int getPlacementMargin() {
        return placementMargin;
    }

    public void setPlacementMargin(int placementMargin) {
        this.placementMargin = placementMargin;
    }

    public boolean getShowCallout() {
        return showCallout;
    }

    public void setShowCallout(boolean showCallout) {
        this.showCallout = showCallout;
    }

    public int getCalloutBackgroundColor() {
        return calloutBackgroundColor;
    }

    public void setCalloutBackgroundColor(int calloutBackgroundColor) {
        this.calloutBackgroundColor = calloutBackgroundColor;
    }

    public int getCalloutTextColor() {
        return calloutTextColor;
    }

    public void setCalloutTextColor(int calloutTextColor) {
        this.calloutTextColor = calloutTextColor;
    }

    public int getCalloutHeight() {
        return calloutHeight;
    }

    public void setCalloutHeight(int calloutHeight) {
        this.calloutHeight = calloutHeight;
    }

    public int getCalloutPadding() {
        return calloutPadding;
    }

    public void setCalloutPadding(int calloutPadding) {
        this.calloutPadding = calloutPadding;
    }

    public int getCalloutFontSize() {
        return calloutFontSize;
    }

    public void setCalloutFontSize(int calloutFontSize) {
        this.calloutFontSize = calloutFontSize;
    }

    public int getCalloutFontWeight() {
        return calloutFontWeight;
    }

    public void setCalloutFontWeight(int calloutFontWeight) {
        this.calloutFontWeight = calloutFontWeight;
    }

    /**
     * Replaces the Typeface.DEFAULT default. The reference is stored as passed, not copied.
     */
    public void setCalloutFontFamily(Typeface calloutFontFamily) {
        this.calloutFontFamily = calloutFontFamily;
    }

    public TextView.TextTransform getCalloutFontTransform() {
        return calloutFontTransform;
    }

    public void setCalloutFontTransform(TextView.TextTransform calloutFontTransform) {
        this.calloutFontTransform = calloutFontTransform;
    }

    public int getAdBackgroundColor() {
        return adBackgroundColor;
    }

    public void setAdBackgroundColor(int adBackgroundColor) {
        this.adBackgroundColor = adBackgroundColor;
    }

    public boolean isAdDisplayBoxShadow() {
        return adDisplayBoxShadow;
    }

    public void setAdDisplayBoxShadow(boolean adDisplayBoxShadow) {
        this.adDisplayBoxShadow = adDisplayBoxShadow;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public Typeface getTitleFontFamily() {
        return titleFontFamily;
    }

    public void setTitleFontFamily(Typeface titleFontFamily) {
        this.titleFontFamily = titleFontFamily;
    }

    public int getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public void setDescriptionTextColor(int descriptionTextColor) {
        this.descriptionTextColor = descriptionTextColor;
    }

    public Typeface getDescriptionFontFamily() {
        return descriptionFontFamily;
    }

    public void setDescriptionFontFamily(Typeface descriptionFontFamily) {
        this.descriptionFontFamily = descriptionFontFamily;
    }

    public int getCtaButtonBackgroundColor() {
        return ctaButtonBackgroundColor;
    }

    public void setCtaButtonBackgroundColor(int ctaButtonBackgroundColor) {
        this.ctaButtonBackgroundColor = ctaButtonBackgroundColor;
    }

    public int getCtaButtonTextColor() {
        return ctaButtonTextColor;
    }

    public void setCtaButtonTextColor(int ctaButtonTextColor) {
        this.ctaButtonTextColor = ctaButtonTextColor;
    }

    public int getCtaButtonBorderColor() {
        return ctaButtonBorderColor;
    }

    public void setCtaButtonBorderColor(int ctaButtonBorderColor) {
        this.ctaButtonBorderColor = ctaButtonBorderColor;
    }

    public int getCtaCornerRadii() {
        return ctaCornerRadii;
    }

    public void setCtaCornerRadii(int ctaCornerRadii) {
        this.ctaCornerRadii = ctaCornerRadii;
    }

    public void setCtaDisplayBoxShadow(boolean ctaDisplayBoxShadow) {
        this.ctaDisplayBoxShadow = ctaDisplayBoxShadow;
    }

    public boolean isImageDisplayBoxShadow() {
        return imageDisplayBoxShadow;
    }

    public void setImageDisplayBoxShadow(boolean imageDisplayBoxShadow) {
        this.imageDisplayBoxShadow = imageDisplayBoxShadow;
    }
}
