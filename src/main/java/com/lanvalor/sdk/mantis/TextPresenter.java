/*
 * Presents one TextView from a TextViewDetails. It keeps the text, transform, font weight and
 * typeface, and every setter re-runs applyStyle so changes show at once. Before attachView the
 * setters only store state, because applyStyle skips the view while it is null. attachView checks
 * the view type, registers the presenter as click listener and applies alignment and style.
 * applyStyle truncates the text to a role-based length before applying the transform, and
 * applyLayout picks font size and line count for the template width.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.util.YMLogger;

public class TextPresenter extends BaseViewPresenter {
    private TextViewDetails details;

    private TextView.TextTransform transform = TextView.TextTransform.NONE;
    /**
     * Passed to setTypeface as the style, so it holds a Typeface style constant such as
     * Typeface.BOLD; it starts as Typeface.NORMAL.
     */
    private int fontWeight;
    private Typeface typeface;
    private String text = "";

    public TextPresenter(TextViewDetails textViewDetails) {
        super(textViewDetails);

        this.details = textViewDetails;
        this.fontWeight = Typeface.NORMAL;
        this.typeface = Typeface.DEFAULT;
    }

    public TextViewDetails applyVisibility() {
        return this.details;
    }

    public void setTransform(TextView.TextTransform transform) {
        this.transform = transform;
        applyStyle();
    }

    public void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
        applyStyle();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        applyStyle();
    }

    public void setTextColor(int color) {
        // The color is written to the details object rather than a field, so getTextColor on those
        // details returns it too.
        this.details.setTextColor(color);
        applyStyle();
    }

    @Override
    public void attachView(View view) {
        if (!(view instanceof TextView)) {
            // TemplateViewInflater catches this IllegalArgumentException and logs it, leaving the
            // view without a presenter.
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }

        this.view = view;

        this.view.setOnClickListener(this);

        configureViews();
    }

    private void configureViews() {
        TextView textView = (TextView) view;

        textView.setRole(details.getRole());

        int horizontalGravity = Gravity.NO_GRAVITY;
        switch (details.getHorizontalAlignment()) {
            case LEFT:
                horizontalGravity = Gravity.LEFT;
                break;
            case CENTER:
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                horizontalGravity = Gravity.RIGHT;
                break;
            default:
                break;
        }
        // Set alone first so it stays in effect when the vertical switch falls to default; for
        // example, RIGHT with BOTTOM ends as Gravity.RIGHT | Gravity.BOTTOM.
        textView.setGravity(horizontalGravity);

        // The vertical alignment is combined with the horizontal one, not set in its place.
        switch (details.getVerticalAlignment()) {
            case TOP:
                textView.setGravity(horizontalGravity | Gravity.TOP);
                break;
            case CENTER:
                textView.setGravity(horizontalGravity | Gravity.CENTER_VERTICAL);
                break;
            case BOTTOM:
                textView.setGravity(horizontalGravity | Gravity.BOTTOM);
                break;
            default:
                break;
        }

        applyStyle();
    }

    public void setText(String text) {
        this.text = text;

        applyStyle();
    }

    @Override
    protected void applyStyle() {
        if (view != null) {
            TextView textView = (TextView) view;

            // A null text leaves the currently displayed text in place, but color and typeface are
            // still refreshed.
            if (text != null) {
                String textToDisplay = text;

                // Truncate to a role-specific length
                switch (details.getRole()) {
                    case TITLE:
                        // Example: a 40-character title is truncated with a limit of 25 by
                        // ViewUtils.truncate and only then transformed; a role with no case here,
                        // such as UNSPECIFIED, shows the full text untransformed.
                        textToDisplay = formatText(25,
                                ViewUtils.TruncateMode.TRAILING, transform);
                        break;
                    case DESCRIPTION:
                        textToDisplay = formatText(60,
                                ViewUtils.TruncateMode.TRAILING, transform);
                        break;
                    case SUBTEXT:
                        textToDisplay = formatText(20,
                                ViewUtils.TruncateMode.TRAILING, transform);
                        break;
                    case CALLOUT:
                        textToDisplay = formatText(21,
                                ViewUtils.TruncateMode.TRAILING, transform);
                        break;
                    default:
                        break;
                }

                textView.setText(textToDisplay);
            }
            textView.setTextColor(details.getTextColor());
            // Typeface and style are applied together; Typeface.DEFAULT with NORMAL is the
            // starting pair.
            textView.setTypeface(this.typeface, this.fontWeight);
        }

        // The base applyStyle runs even before a view is attached.
        super.applyStyle();
    }

    private String formatText(int maxCharacters,
                            ViewUtils.TruncateMode truncateMode,
                            TextView.TextTransform transformMode) {
        // Truncation runs before the transform, so the limit counts characters of the original
        // text.
        String textToDisplay = ViewUtils.truncate(text, maxCharacters, truncateMode);
        return ViewUtils.transformText(textToDisplay, transformMode);
    }

    @Override
    public void applyLayout(RelativeLayout.LayoutParams layoutParams, int templateWidth) {
        if (view != null) {
            // 12 sp is used when no font-size breakpoint is at or below templateWidth, for example
            // a width of 250 against breakpoints 280, 330 and 440.
            int fontSize = 12;
            try {
                fontSize = this.details.getFontSize(templateWidth);
            } catch (BaseViewPresenter.BreakpointNotFoundException exception) {
                YMLogger.w("TextPresenter", "Error applying layout to specific template width, reverting to fallback font size");
            }

            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

            int maxLines = this.details.getMaxLines(templateWidth);
            // -34 is getMaxLines' value for no matching breakpoint; zero or negative counts are
            // skipped as well, so the view keeps whatever max lines it already had.
            if (maxLines != -34 && maxLines > 0) {
                ((TextView) view).setMaxLines(maxLines);
            }
        }

        super.applyLayout(layoutParams, templateWidth);
    }
}
