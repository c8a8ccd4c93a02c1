package com.ixrovex.universalnews.specialsection;

import android.support.v7.widget.CardView;
import android.view.View;

import com.ensighten.Ensighten;

/**
 * Click listener that passes the clicked view and the captured card view back to the adapter
 * through access$1200.
 */
class SpecialSectionContentItemAdapter$4
        implements View.OnClickListener {
    final SpecialSectionContentItemAdapter adapter;
    final CardView cardView;

    SpecialSectionContentItemAdapter$4(SpecialSectionContentItemAdapter this$0, CardView cardView) {
        this.adapter = this$0;
        this.cardView = cardView;
    }

    public void onClick(View v) {
        Ensighten.evaluateEvent(this, "onClick", new Object[]{v});
        SpecialSectionContentItemAdapter.access$1200(adapter, v, cardView);
    }
}
