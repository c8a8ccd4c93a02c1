package com.syrodex.util.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syrodex.sdk.RFMPvtConstants;
import com.syrodex.sdk.RFMPvtUtils;

/**
 * The SDK's built-in images that its views draw, read from its bundled bitmaps.
 */
public enum Drawables {
	MEDIA_PLAY_OVERLAY(RFMPvtConstants.MEDIA_PLAY_OVERLAY_IMAGE),
	CLOSE_INDICATOR(RFMPvtConstants.CLOSE_BUTTON_IMAGE);

	private final String path;

	private Drawables(String path) {
		this.path = path;
	}

	public Drawable createDrawable(Context context) {
		return new BitmapDrawable(context.getResources(), RFMPvtUtils.getBitmap(context, path, true));
	}
}
