/*
 * Styles an attached RibbonView from a RibbonConfiguration. The background color goes to the
 * view's RibbonDrawable, and the mode decides which text group is filled and shown.
 * setConfiguration restyles at once when a view is present. Without a view, applyStyle does
 * nothing until it is called again.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

public class RibbonPresenter extends BaseViewPresenter {

    private RibbonConfiguration configuration;

    public RibbonPresenter(BaseViewDetails details) {
        super(details);
    }

    public void setConfiguration(RibbonConfiguration configuration) {
        this.configuration = configuration;
        applyStyle();
    }

    @Override
    protected void applyStyle() {
        // Returns early until both a view and a configuration exist, so neither may be null when
        // the steps below run.
        if (view == null || configuration == null) {
            return;
        }
        RibbonView ribbonView = ((RibbonView) view);
        ribbonView.getRibbonDrawable().setColor(configuration.getBackgroundColor());
        // Each branch hides the other mode's views, so restyling after a mode change leaves only
        // one group visible. A null mode makes the enum switch throw NullPointerException.
        switch (configuration.getMode()) {
            case PRICE_CHANGE:
                ribbonView.getRegularText().setVisibility(View.GONE);
                ribbonView.getOriginalPrice().setTextColor(configuration.getPrimaryTextColor());
                ribbonView.getOriginalPrice().setText(configuration.getPrimaryText());
                ribbonView.getSpecialPrice().setTextColor(configuration.getSecondaryTextColor());
                ribbonView.getSpecialPrice().setText(configuration.getSecondaryText());
                ribbonView.getPriceChangeContainer().setVisibility(View.VISIBLE);
                break;
            case REGULAR:
                ribbonView.getPriceChangeContainer().setVisibility(View.GONE);
                ribbonView.getRegularText().setTextColor(configuration.getPrimaryTextColor());
                ribbonView.getRegularText().setText(configuration.getPrimaryText());
                ribbonView.getRegularText().setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void attachView(View v) {
        // Rejects any other view type before the base class stores it, so the RibbonView cast in
        // applyStyle cannot fail.
        if (!(v instanceof RibbonView)) {
            throw new IllegalArgumentException("Attempted to register invalid view type");
        }
        super.attachView(v);
    }
}
