/*
 * Receives a downloaded bitmap, or null, together with its source URL.
 */
package com.syrodex.util;

import android.content.Context;
import android.graphics.Bitmap;

public interface ImageResponseHandler {
	public Context getContext();
	public void sendResponse(String url, Bitmap resultBmp);
}
