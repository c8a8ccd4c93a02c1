/*
 * View details whose background starts transparent; nothing else is set here.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

public class ImageViewDetails2 extends BaseViewDetails {
    public ImageViewDetails2() {
        setBackgroundColor(Color.TRANSPARENT);
    }
}
