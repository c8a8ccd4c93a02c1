package com.syrodex.sdk.ui.mediator;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syrodex.util.RFMLog;

/**
 * Display size, status bar and title bar heights are read once here; later changes to the window
 * or orientation are not picked up.
 */
class ScreenDisplayMetrics {

	// Display Metrics.
	private DisplayMetrics dm;

	// title bar height
	private int titleBarHeight;

	private int	statusBarHeight;

	private int	viewYCoordinate;

	// flag for full screen mode.
	private boolean appInFullScreen;

	/**
	 * Constructor
	 */
	public ScreenDisplayMetrics(Context context)
	{
		dm = RFMMediatorUtils.getDisplayMetrics(context);

		statusBarHeight = RFMMediatorUtils.getStatusBarHeight(context);

		// Ad view Y coordinates represent empty space occupied by title bar.
		// The title bar height is the view Y coordinate minus the status bar height.
		try
		{
			  // A non-Activity context throws on the cast; the catch leaves both viewYCoordinate
			  // and titleBarHeight at 0.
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

		appInFullScreen = RFMMediatorUtils.isAppInFullScreenMode(context);

		if (RFMLog.canLogVerbose()) {
			Log.v("ScreenDisplayMetrics", "Device Screen details in pixels, width= " + dm.widthPixels
					+ ", height= " + dm.heightPixels + ", density= " + dm.density
					+ ", Full Screen App= " + appInFullScreen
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
		return dm.density;
	}

	/**
	 * Gets the screen width in pixels
	 * @return int value representing the screen width in pixels
	 */
	public int getScreenWidthInPixels()
	{
		return dm.widthPixels;
	}

	/**
	 * Gets the screen height in pixels.
	 * @return int value representing the screen height in pixels
	 */
	public int getScreenHeightInPixels()
	{
		return dm.heightPixels;
	}

	/**
	 * Gets the screen width in density independent pixels.
	 * @return int value representing the screen width in dpr
	 */
	public int getScreenWidthInDpr()
	{
		// The density guard avoids dividing by zero. For example, 1080 px at density 2.5 gives 432
		// dp, truncated toward zero.
		return dm.density > 0 ? (int)(dm.widthPixels/dm.density) : dm.widthPixels;
	}

	/**
	 * Gets the screen height in density independent pixels.
	 * @return int value representing the screen height in dpr
	 */
	public int getScreenHeightInDpr()
	{
		return dm.density > 0 ? (int)(dm.heightPixels/dm.density) : dm.heightPixels;
	}

	/**
	 * Returns true if app is in full screen mode.
	 * @return true if app is in full screen mode.
	 */
	public boolean isAppInFullScreen()
	{
		return appInFullScreen;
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
		int maxHeight =  appInFullScreen ? dm.heightPixels : (dm.heightPixels - statusBarHeight - titleBarHeight);
		return maxHeight;
	}

	/**
	 * Gets the maximum height of ad view in density independent pixels
	 * @return int value representing the height of ad view in dpr
	 */
	public int getMaxHeightInDpr()
	{
		// The bars are subtracted before dividing. For example, (1920 - 60 - 150) / 3.0 = 570 dp.
		int maxHeight =  appInFullScreen ?
						( dm.density > 0 ? (int)(dm.heightPixels/dm.density) : dm.heightPixels) :
						( dm.density > 0 ? (int)((dm.heightPixels - statusBarHeight - titleBarHeight)/dm.density) :
							dm.heightPixels - statusBarHeight - titleBarHeight);

		return maxHeight;
	}
}
