/*
 * Sends a click to FrontPageContentItemAdapter.handleCardClick together with a CardView fixed at
 * construction, so the handler gets a card other than the clicked view.
 */
package com.ixrovex.universalnews.frontpages;

import android.support.v7.widget.CardView;
import android.view.View;

import com.ensighten.Ensighten;

/**
 * This click listener passes through a CardView
 *
 */
class CardViewClickListener implements View.OnClickListener {
    final FrontPageContentItemAdapter adapter;
    /**
     * Supplied at construction and may differ from the view that receives the click.
     */
    final CardView cardView;
    CardViewClickListener(FrontPageContentItemAdapter adapter, CardView cardView) {
        this.adapter = adapter;
        this.cardView = cardView;
    }

    @Override
    public void onClick(View view) {
        Ensighten.evaluateEvent(this, "onClick", new Object[]{view});
        FrontPageContentItemAdapter.handleCardClick(adapter, view, cardView);
    }
}
