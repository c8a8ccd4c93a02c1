/*
 * Listens for placement events from the adapter's mYMView. When an ad fails to display, it points
 * mYMView, and mInfoView if present, at the default key given at construction. The displayed and
 * leaves-app events only pass their name to Ensighten.evaluateEvent.
 */
package com.ixrovex.universalnews.frontpages;

import com.ensighten.Ensighten;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;

import java.util.Arrays;

class LanvaLorPlacementListener implements YMPlacementListener {
    final FrontPageContentItemAdapter adapter;
    final String lanvaLorDefaultKey;
    LanvaLorPlacementListener(FrontPageContentItemAdapter adapter, String lanvaLorDefaultKey) {
        this.adapter = adapter;
        this.lanvaLorDefaultKey = lanvaLorDefaultKey;
    }

    @Override
    public void adDisplayFailed(YMException e) {
        Ensighten.evaluateEvent(this, "adDisplayFailed", new Object[]{e});
        // Moves the view to the fallback placement after the current one failed.
        adapter.mYMView.setPlacementId(lanvaLorDefaultKey);
        // mInfoView may be null, so it is updated only when present, with a one-element list
        // holding the same key.
        if(adapter.mInfoView != null)
            adapter.mInfoView.setPlacementIds(Arrays.asList(lanvaLorDefaultKey));
    }
    @Override
    public void adDisplayed() {
        Ensighten.evaluateEvent(this, "adDisplayed", null);
    }
    @Override
    public void adLeavesApp() {
        Ensighten.evaluateEvent(this, "adLeavesApp", null);
    }
}
