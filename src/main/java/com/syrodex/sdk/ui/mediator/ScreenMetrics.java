package com.syrodex.sdk.ui.mediator;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.syrodex.util.RFMLog;

/**
 * Encapsulates the logic to read the screen display metrics from android framework.
 *
 */
class ScreenMetrics {

	// Display Metrics.
	private DisplayMetrics displayMetrics;

	// title bar height
	private int titleBarHeight;

	private int	statusBarHeight;

	private int	viewYCoordinate;

	// flag for full screen mode.
	private boolean appInFullScreen;

	/**
	 * Constructor
	 */
	public ScreenMetrics(Context context)
	{
		// Display values are read once at construction and never refreshed.
		displayMetrics = CreativeViewHelper.getDisplayMetrics(context);

		statusBarHeight = CreativeViewHelper.getStatusBarHeight(context);

		// Ad view Y coordinates represent empty space occupied by title bar.
		// The title bar height is the view Y coordinate minus the status bar height.
		try
		{
			  // A non-Activity context throws on the cast. The catch leaves viewYCoordinate and
			  // titleBarHeight at 0, so the full height minus the status bar is used.
			  viewYCoordinate = (((Activity) context).getWindow().findViewById(android.R.id.content)).getTop();
			  // For example, content top at 210 px with a 60 px status bar gives a 150 px title
			  // bar.
			  titleBarHeight = viewYCoordinate > 0 ? viewYCoordinate - statusBarHeight : 0;
		}
		catch(Exception ex)
		{
			if(RFMLog.canLogVerbose()) {
				ex.printStackTrace();
			}
			titleBarHeight = 0;
		}

		this.appInFullScreen = CreativeViewHelper.isAppInFullScreenMode(context);

		if (RFMLog.canLogVerbose()) {
			RFMLog.v("ScreenDisplayMetrics", "deviceInfo", "Device Screen details in pixels, width= " + displayMetrics.widthPixels
					+ ", height= " + displayMetrics.heightPixels + ", density= " + displayMetrics.density
					+ ", Full Screen App= " + this.appInFullScreen
					+ ", Status Bar Height= " + statusBarHeight
					+ ", titleBar Height=" + titleBarHeight);
		}
	}

	/**
	 * Gets the pixel density of screen.
	 * @return float value representing the pixel density of screen
	 */
	public float getDensity()
	{
		return displayMetrics.density;
	}

	/**
	 * Gets the screen width in pixels
	 * @return int value representing the screen width in pixels
	 */
	public int getScreenWidthInPixels()
	{
		return displayMetrics.widthPixels;
	}

	/**
	 * Gets the screen height in pixels.
	 * @return int value representing the screen height in pixels
	 */
	public int getScreenHeightInPixels()
	{
		return displayMetrics.heightPixels;
	}

	/**
	 * Gets the screen width in density independent pixels.
	 * @return int value representing the screen width in dpr
	 */
	public int getScreenWidthInDpr()
	{
		// The density guard avoids dividing by zero. For example, 1080 px at density 2.5 gives 432
		// dp, truncated toward zero.
		return displayMetrics.density > 0 ? (int)(displayMetrics.widthPixels/displayMetrics.density) : displayMetrics.widthPixels;
	}

	/**
	 * Gets the screen height in density independent pixels.
	 * @return int value representing the screen height in dpr
	 */
	public int getScreenHeightInDpr()
	{
		return displayMetrics.density > 0 ? (int)(displayMetrics.heightPixels/displayMetrics.density) : displayMetrics.heightPixels;
	}


	/**
	 * Gets the maximum Y coordinate of ad view on device display.
	 * @return int value representing the maximum Y coordinate of ad view on device display.
	 */
	public int getMaxYCoordinateOnDevice()
	{
		// Bottom edge available to the ad: the content top plus the usable height.
		return viewYCoordinate + getMaxHeightInPixels();
	}

	/**
	 * Gets the maximum height of ad view in pixels
	 * @return int value representing the height of ad view in pixels
	 */
	public int getMaxHeightInPixels()
	{
		// When not in full screen, both bars are removed. For example, 1920 - 60 - 150 = 1710 px.
		int maxHeight =  appInFullScreen ? displayMetrics.heightPixels : (displayMetrics.heightPixels - statusBarHeight - titleBarHeight);
		return maxHeight;
	}

	/**
	 * Gets the maximum height of ad view in density independent pixels
	 * @return int value representing the height of ad view in dpr
	 */
	public int getMaxHeightInDpr()
	{
		// The bars are subtracted in pixels before dividing. For example, (1920 - 60 - 150) / 3.0
		// = 570 dp.
		int maxHeight =  appInFullScreen ?
						( displayMetrics.density > 0 ? (int)(displayMetrics.heightPixels/displayMetrics.density) : displayMetrics.heightPixels) :
						( displayMetrics.density > 0 ? (int)((displayMetrics.heightPixels - statusBarHeight - titleBarHeight)/displayMetrics.density) :
							displayMetrics.heightPixels - statusBarHeight - titleBarHeight);

		return maxHeight;
	}
}
