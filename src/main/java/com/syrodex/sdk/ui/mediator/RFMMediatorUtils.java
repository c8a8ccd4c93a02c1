package com.syrodex.sdk.ui.mediator;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.syrodex.sdk.RFMPvtUtils;

/**
 * Screen facts for the mediators' creative views.
 */
class RFMMediatorUtils {

	static DisplayMetrics getDisplayMetrics(Context context) {
		return RFMPvtUtils.a(context);
	}

	/**
	 * The system status bar's height in pixels, 0 when the system names none.
	 */
	static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * True when the context is an activity whose window is full screen.
	 */
	static boolean isAppInFullScreenMode(Context context) {
		return context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
}
