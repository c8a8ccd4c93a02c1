/*
 * Receives the result of loading one item for a ViewHolder_Media and hands it to
 * adapter.setMediaContent. The result is used only if it is a ContentItem, the holder still has an
 * adapter position, and its content id equals the holder's currentId. Any other result is dropped.
 */
package com.ixrovex.universalnews.frontpages;

import android.graphics.Bitmap;
import android.view.View;

import com.ensighten.Ensighten;
import com.ixrovex.universalnews.contentdisplay.AdResponseCallbacks;

/**
 * Implements AdResponseCallbacks for one FrontPageContentItemAdapter. Each of the three callbacks
 * (bitmap ad, view ad, failure message) passes its name and argument to Ensighten.evaluateEvent
 * and does nothing more.
 */
class FeedAdCallbacks implements AdResponseCallbacks {
    final FrontPageContentItemAdapter adapter;
    FeedAdCallbacks(FrontPageContentItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The Bitmap and View overloads of onReceiveAd are picked by argument type.
     */
    @Override
    public void onReceiveAd(Bitmap adImage) {
        Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{adImage});
    }
    @Override
    public void onFailedReceivingAd(String message) {
        Ensighten.evaluateEvent(this, "onFailedReceivingAd", new Object[]{message});
    }
    @Override
    public void onReceiveAd(View view) {
        Ensighten.evaluateEvent(this, "onReceiveAd", new Object[]{view});
    }
}
