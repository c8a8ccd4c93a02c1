package com.ixrovex.universalnews.contentdisplay;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 
 * This class can be used to send ad responses around
 *
 */
public interface AdResponseCallbacks {

    /**
     * Send bitmap of ad to waiting views/fragments
     * 
     * @param responseBitmap
     *            bitmap of ad
     */
    public void onReceiveAd(Bitmap responseBitmap);

    /**
     * Send view of ad to waiting views/fragments
     * 
     * @param adview
     *            a view that contains an ad presumably
     */
    public void onReceiveAd(View adview);

    /**
     * Failure getting ad, cleanup time
     * 
     * @param errorMessage
     *            context of failure
     */
    public void onFailedReceivingAd(String errorMessage);
}
