/*
 * Holds the styling for one text view: role, alignment, text color and two width-keyed tables for
 * font size and line count. Both lookups choose the entry at the largest breakpoint not above the
 * template width. When none qualifies, getFontSize throws and getMaxLines returns -34 instead.
 * defaultFontSizes builds the standard breakpoint tables for each role.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

import java.util.HashMap;

public class TextViewDetails extends BaseViewDetails {
    /**
     * Set to Color.BLACK by the constructor.
     */
    private int textColor;

    private TextView.TextRole role = TextView.TextRole.UNSPECIFIED;

    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    private VerticalAlignment verticalAlignment = VerticalAlignment.CENTER;

    // The number of lines to display at a given template width breakpoint
    private HashMap<Integer, Integer> maxLinesByWidth;

    // The font size to display at a given template width breakpoint
    private HashMap<Integer, Integer> fontSizesByWidth;

    public TextView.TextRole getRole() {
        return this.role;
    }

    public void setRole(TextView.TextRole role) {
        this.role = role;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return this.verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Keys of 0 or below never win, because the search starts at 0 and needs a strictly larger
     * key. With TITLE defaults, width 350 selects 330 and returns 14, width 440 selects 440 and
     * returns 16, and width 279 finds nothing and throws.
     */
    public int getFontSize(int templateWidth) throws BaseViewPresenter.BreakpointNotFoundException {
        int largestSupportedWidth = 0;

        for (int widthBreakpoint : this.fontSizesByWidth.keySet()) {
            if (widthBreakpoint > largestSupportedWidth && widthBreakpoint <= templateWidth) {
                largestSupportedWidth = widthBreakpoint;
            }
        }

        if (largestSupportedWidth <= 0) {
            throw new BaseViewPresenter.BreakpointNotFoundException();
        } else {
            return this.fontSizesByWidth.get(largestSupportedWidth);
        }
    }

    public void setFontSizesByWidth(HashMap<Integer, Integer> fontSizes) {
        // The map passed in is stored as given and replaces the empty default.
        this.fontSizesByWidth = fontSizes;
    }

    public void setMaxLinesByWidth(HashMap<Integer, Integer> maxLines) {
        this.maxLinesByWidth = maxLines;
    }

    public int getMaxLines(int templateWidth) {
        int largestSupportedWidth = 0;

        for (int widthBreakpoint : this.maxLinesByWidth.keySet()) {
            if (widthBreakpoint > largestSupportedWidth && widthBreakpoint <= templateWidth) {
                largestSupportedWidth = widthBreakpoint;
            }
        }

        // -34 marks no matching breakpoint and is checked for by TextPresenter; an empty map, as
        // right after construction, always gives -34.
        return largestSupportedWidth > 0 ? this.maxLinesByWidth.get(largestSupportedWidth) : -34;
    }

    public enum VerticalAlignment {
        TOP,
        CENTER,
        BOTTOM
    }

    public enum HorizontalAlignment {
        LEFT,
        RIGHT,
        CENTER
    }

    public TextViewDetails() {
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.BLACK);

        // Empty maps let both lookups run before any setter: getFontSize then throws and
        // getMaxLines returns -34.
        this.maxLinesByWidth = new HashMap<>();
        this.fontSizesByWidth = new HashMap<>();
    }

    // Default font sizes per template width breakpoint for a text role
    public static HashMap<Integer, Integer> defaultFontSizes(TextView.TextRole role) {
        // A fresh map is built on each call, so a caller can change it without affecting later
        // results.
        HashMap<Integer, Integer> fontSizes = new HashMap<>();

        switch (role) {
            case TITLE:
                // Keys are template widths, so any width below 280 gets no default size.
                fontSizes.put(280, 12);
                fontSizes.put(330, 14);
                fontSizes.put(440, 16);
                break;
            case CALLOUT:
                fontSizes.put(280, 12);
                fontSizes.put(330, 14);
                fontSizes.put(440, 16);
                break;
            case DESCRIPTION:
                // Intentional fallthrough
            case SUBTEXT:
                // Intentional fallthrough
            case UNSPECIFIED:
                // Description, subtext and unspecified roles use sizes one step below title and
                // callout: 11, 12 and 13.
                fontSizes.put(280, 11);
                fontSizes.put(330, 12);
                fontSizes.put(440, 13);
                break;
            default:
                break;
        }

        return fontSizes;
    }
}
