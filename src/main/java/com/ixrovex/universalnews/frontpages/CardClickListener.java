/*
 * Sends a click on a front-page card to FrontPageContentItemAdapter.handleCardClick, with the
 * clicked view and no CardView.
 */
package com.ixrovex.universalnews.frontpages;

import android.view.View;

import com.ensighten.Ensighten;

/**
 * This click listener doesn't pass through a CardView
 *
 */
class CardClickListener implements View.OnClickListener {
    final FrontPageContentItemAdapter adapter;
    CardClickListener(FrontPageContentItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        Ensighten.evaluateEvent(this, "onClick", new Object[]{view});
        // null fills the CardView slot; CardViewClickListener passes its stored CardView there
        // instead.
        FrontPageContentItemAdapter.handleCardClick(adapter, view, null);
    }
}
