/*
 * An ImageView that fulfils the VASTCreativeView contract with empty methods, so loading an InLine
 * ad, resetting and destroying all leave the view and its image unchanged.
 */
package com.syrodex.sdk.vast.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syrodex.sdk.RFMAdView;
import com.syrodex.sdk.ui.mediator.VASTCreativeView;
import com.syrodex.sdk.vast.elements.InLine;

/**
 * @hide
 */
public class VASTNonLinearCreativeView extends ImageView implements VASTCreativeView {

    public VASTNonLinearCreativeView(Context context) {
        super(context);
    }

    public VASTNonLinearCreativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VASTNonLinearCreativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Neither argument is read, so no media file is chosen, no layout is changed and nothing is
     * reported.
     */
    @Override
    public void loadAdContent(InLine vastInlineObject, RFMAdView rmfAdView) {
    }

    @Override
    public void resetAdView() {
    }

    @Override
    public void destroy() {
    }
}
