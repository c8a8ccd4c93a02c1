/*
 * Inflates the ribbon layout into this LinearLayout and keeps references to its price-change
 * container, the original and special price labels, and the regular label. A RibbonDrawable
 * becomes its background. Every label is limited to one line, and the original price is struck
 * through. Text, colors and visibility are left for RibbonPresenter to set through the getters.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvalor.sdk.R;
import com.lanvalor.sdk.util.Dimensions;

public class RibbonView extends LinearLayout {
    public LinearLayout getPriceChangeContainer() {
        return priceChangeContainer;
    }

    public TextView getOriginalPrice() {
        return originalPrice;
    }

    public TextView getSpecialPrice() {
        return specialPrice;
    }

    public TextView getRegularText() {
        return regularText;
    }

    public RibbonDrawable getRibbonDrawable() {
        return ribbonDrawable;
    }

    TextView regularText, specialPrice, originalPrice;
    LinearLayout priceChangeContainer;
    private RibbonDrawable ribbonDrawable;

    public RibbonView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.ribbon, this);
        priceChangeContainer = (LinearLayout) findViewById(R.id.priceChangeContainer);
        originalPrice = (TextView) findViewById(R.id.originalPrice);
        originalPrice.setMaxLines(1);
        // OR-ing in the strike-through flag keeps any paint flags already set.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        specialPrice = (TextView) findViewById(R.id.specialPrice);
        specialPrice.setMaxLines(1);
        regularText = (TextView) findViewById(R.id.regularCopy);
        regularText.setMaxLines(1);
        ribbonDrawable = new RibbonDrawable();
        // The drawable is kept in a field so getRibbonDrawable can recolor the same background
        // later.
        Dimensions.applyBackground(this, ribbonDrawable);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Android's View.setBackgroundColor replaces a non-color background with a new
        // ColorDrawable. Calling this therefore stops the ribbon shape from being drawn.
        super.setBackgroundColor(color);
    }
}
