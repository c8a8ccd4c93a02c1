package com.ixrovex.universalnews.specialsection;

import android.graphics.Bitmap;
import android.view.View;

import com.ensighten.Ensighten;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;

/**
 * Ad callback whose methods only report each event to Ensighten. The received bitmap, view or
 * error is otherwise ignored, and the adapter reference is not kept.
 */
class SpecialSectionContentItemAdapter$2
        implements AdResponseCallbacks {
    SpecialSectionContentItemAdapter$2(SpecialSectionContentItemAdapter this$0) {
    }

    public void onReceiveAd(Bitmap bitmap) {
        Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{bitmap});
    }

    public void onFailedReceivingAd(String error) {
        Ensighten.evaluateEvent(this, "onFailedReceivingAd", new Object[]{error});
    }

    public void onReceiveAd(View view) {
        Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{view});
    }
}
