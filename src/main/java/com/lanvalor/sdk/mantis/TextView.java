/*
 * TextView whose font style, size and color are set by a TextRole, and which takes no height when
 * its text is empty.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TextView extends android.widget.TextView {


    public TextRole getRole() {
        return role;
    }

    public void setRole(TextRole role) {
        // Setting the current role again returns early, so its style is not reapplied.
        if (role == this.role) {
            return;
        }

        this.role = role;
        applyRole();
    }

    private TextRole role;

    public TextView(final Context context) {
        super(context);
    }

    public TextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyRole() {
        // role must not be null here, because switching on a null enum throws
        // NullPointerException. Each role sets only some properties, so values from an earlier
        // role remain: DESCRIPTION followed by CALLOUT keeps 12sp white text and only makes it
        // bold, and UNSPECIFIED changes nothing.
        switch (role) {
            case TITLE:
                setTypeface(null, Typeface.BOLD);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                break;
            case DESCRIPTION:
                setTypeface(null, Typeface.NORMAL);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                setTextColor(Color.WHITE);
                break;
            case SUBTEXT:
                setTypeface(null, Typeface.NORMAL);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                setTextColor(0xFF00A7FF);
                break;
            case CALLOUT:
                setTypeface(null, Typeface.BOLD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean isEmpty = getText().toString().isEmpty() ? true: false;
        // Empty text is measured with an exact height of 0, so the view collapses vertically while
        // its width is still measured normally.
        int hms = isEmpty ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, hms);
    }

    /**
     * Text Transform
     */
    public enum TextTransform {
        UPPERCASE,
        LOWERCASE,
        CAPITALIZE,
        NONE
    }

    /**
     * Text Role
     */
    public enum TextRole {
        CALLOUT,
        TITLE,
        DESCRIPTION,
        SUBTEXT,
        UNSPECIFIED
    }
}
