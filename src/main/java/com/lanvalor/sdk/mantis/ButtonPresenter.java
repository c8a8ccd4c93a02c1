/*
 * Presenter for a ButtonView that switches the label between an arrow, truncated text, and text
 * plus an arrow as the button's measured width changes. ButtonView reports its width in dp through
 * SizeListener on each measure. onWidthChanged maps that width to a ButtonSize with sizeForWidth
 * and rewrites the label only when the size bucket changes. The style setters write to the button
 * details and restyle the view through applyStyle.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

public class ButtonPresenter extends BaseViewPresenter implements ButtonView.SizeListener {
    private ButtonViewDetails details;
    private String text;
    private ButtonSize size;

    public enum ButtonSize {
        ICON,
        SMALL,
        MEDIUM,
        LARGE,
        EXTRA_LARGE
    }

    public ButtonPresenter(ButtonViewDetails buttonViewDetails) {
        super(buttonViewDetails);
        this.details = buttonViewDetails;
        // Until the first measure reports a width, the button shows only the arrow.
        size = ButtonSize.ICON;
        text = "➔";
    }


    @Override
    public void attachView(View view) {
        if (!(view instanceof ButtonView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }
        // The view is stored first because updateText and applyStyle do nothing while it is null.
        super.attachView(view);
        updateText();
        applyStyle();
        ((ButtonView) view).setListener(this);
        view.setOnClickListener(this);
    }

    public void setText(String text) {
        this.text = text;
        updateText();
    }

    public void setBorderColor(int color) {
        details.setBorderColor(color);
        applyStyle();
    }

    public void setTextColor(int color) {
        details.setTextColor(color);
        applyStyle();
    }

    public void setCornerRadius(int cornerRadius) {
        details.setCornerRadius(cornerRadius);
        applyStyle();
    }

    @Override
    public void onWidthChanged(int widthInDP) {
        ButtonSize updatedState = sizeForWidth(widthInDP);
        if (updatedState != size) {
            size = updatedState;
            updateText();
        }
    }


    private void updateText() {
        if (null != view) {
            ButtonView button = (ButtonView) view;
            // The stored text goes through ViewUtils.truncate with a limit of 13 in TRAILING mode
            // before any size that shows text uses it.
            String textToDisplay = ViewUtils.truncate(text, 13, ViewUtils.TruncateMode.TRAILING);
            switch (size) {
                case ICON:
                    button.setText("➔");
                    break;
                case SMALL:
                case MEDIUM:
                case LARGE:
                    button.setText(textToDisplay);
                    break;
                case EXTRA_LARGE:
                    button.setText(textToDisplay + "  ➔");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        if (null != view) {
            ((ButtonView) view).styleButton(viewDetails.getBackgroundColor(),
                    details.getBorderColor(),
                    details.getTextColor(),
                    details.getCornerRadius());
        }
    }

    public static ButtonSize sizeForWidth(int widthInDP) {
        // Thresholds are checked from the largest down: 250 or 215 gives EXTRA_LARGE, 180 gives
        // LARGE, 140 gives MEDIUM, 120 gives SMALL, and 114 or any negative width gives ICON.
        return (widthInDP >= 215) ? ButtonSize.EXTRA_LARGE :
                (widthInDP >= 160) ? ButtonSize.LARGE :
                        (widthInDP >= 130) ? ButtonSize.MEDIUM :
                                (widthInDP >= 115) ? ButtonSize.SMALL :
                                        ButtonSize.ICON;
    }
}
