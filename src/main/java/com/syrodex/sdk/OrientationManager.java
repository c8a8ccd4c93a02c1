package com.syrodex.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.syrodex.util.RFMLog;

/**This class handles changes & control of orientation of device 
 * and activity lifecycle.
 * Supports portrait,landscape and none modes.
 */
public class OrientationManager {
	
	public static final String ALLOWORIENTATION = "allowOrientationChange";
	public static final String FORCEORIENTATION = "forceOrientation";
	
	private Context context;
	private String logTag = "OrientationManager";
	private boolean orientationAllowed = true;
	private Orientation forcedOrientation = Orientation.NONE;
	/**
	 * Null means no orientation has been saved. It is captured only before the first override, so
	 * a reset restores the activity's value from before any ad change.
	 */
	private Integer originalOrientation;
	
	/**
	 * Constructor for OrientationManager
	 * @param context the context
	 */
	public OrientationManager(Context context) {
		this.context = context;
	}

	/**
	 * Set the context 
	 * @param context the context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**Sets orientation properties.
	 * @param adState The AdState
	 * @param orientation The orientation
	 * @param allowChange allowChange(boolean)
	 * return true if orientation is set else false
	 */
	public boolean setOrientation(Orientation orientation, boolean allowChange, AdState.AdStateRO adState) {
		// Settings are stored whenever forcing is possible. They are applied, and true is
		// returned, only while the ad is in a landing view or is an interstitial.
		boolean set = false;
		if (canForceOrientation(orientation)) { 
			orientationAllowed = allowChange;
			forcedOrientation = orientation;
			if (adState.isAdInLandingView() || adState.isAdInterstitial()) {
				applyOrientation();
				set = true;
			}
		} else if (RFMLog.canLogErr()) {
			Log.e(logTag, "Unable to force orientation, check manifest for configChange and setSize");
		}
		return set;
	}

	/**Compares orientation at manifest with actual orientation
	 * @param orientation Orientation
	 * Return boolean value
	 */
	@SuppressLint("InlinedApi")
	private boolean canForceOrientation(Orientation orientation) {
		// NONE requests no specific orientation, so the manifest is not checked.
		if (orientation ==  Orientation.NONE) {
			return true;
		}
		
		// The context must be an Activity here, since its manifest entry is looked up.
		Activity activity = (Activity) context;
		if (activity == null) {
			return false;
		}
		ActivityInfo info;
		try {
			PackageManager packageManager = activity.getPackageManager();
			ComponentName componentName = new ComponentName(activity, activity.getClass());
			info = packageManager.getActivityInfo(componentName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		int configChanges = info.configChanges;
		int screenOrientation = info.screenOrientation;
		// With no fixed manifest orientation, forcing needs the activity to handle orientation
		// changes itself. From API 13 it must also handle screen-size changes, or the activity
		// would be recreated on rotation.
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			boolean canForce = (hasConfigChange(configChanges, ActivityInfo.CONFIG_ORIENTATION));
			if (Build.VERSION.SDK_INT >= 13) {
				canForce = canForce && (hasConfigChange(configChanges, ActivityInfo.CONFIG_SCREEN_SIZE));
			}
			return canForce;
		} else {
			// A fixed manifest orientation allows only that same orientation to be forced.
			return (screenOrientation == orientation.getScreenOrientation());
		}
	}

	/**
	 * Reset original view orientation
	 */
	public void resetOrientation() {
		if (context != null && originalOrientation != null) {
			((Activity)context).setRequestedOrientation(originalOrientation);
		}
		// Cleared even when nothing was restored, so the next override captures a fresh original.
		originalOrientation = null;
	}
	
	/**
	 * Set the orientation for the ad view
	 */
	private void applyOrientation() {
		if (forcedOrientation == Orientation.NONE) {
			if (orientationAllowed) {
				resetOrientation();
			} else {
				// Not allowed to change: requests the orientation read from the current
				// configuration.
				setActivityOrientation(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			setActivityOrientation(forcedOrientation.getScreenOrientation());
		}
	}

	/**Set the orientation for the ad view
	 * @param orientation  Orientation
	 */
	private void setActivityOrientation(int orientation) {
		if (context != null) {
			if (originalOrientation == null) {
				originalOrientation = ((Activity)context).getRequestedOrientation();
			}
			((Activity)context).setRequestedOrientation(orientation);
		}
	}
	
	/**Returns true if the given config change flag is set
	 * @param orientation orientation
	 * @param cons cons
	 */
	private static boolean hasConfigChange(int orientation, int cons) {
		// Bit test. Flags 0x480 against CONFIG_ORIENTATION (0x80) give true.
		return (orientation & cons) != 0;
	}

	/**Enum orientation
	 * PORTRAIT = 1,
	 * LANDSCAPE = 0,
	 * NONE = -1
	 */
	public enum Orientation {
		PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), 
		LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE), 
		NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		private final int screenOrientation;
		
		private Orientation(int screenOrientation) {
			this.screenOrientation = screenOrientation;
		}

		/** Get the screen orientation
		 * @return int
		 */
		int getScreenOrientation() {// ActivityInfo.ScreenOrientation
			return screenOrientation;
		}
	}

	/**Parse orientation from string
	 * @param orientation orientation
	 * Return Orientation
	 */
	public Orientation parseOrientation(String orientation) {

		// Matching is case-sensitive. Null or any other text gives NONE.
		if ("portrait".equals(orientation)) {
			return Orientation.PORTRAIT;
		} else if ("landscape".equals(orientation)) {
			return Orientation.LANDSCAPE;
		} else {
			return Orientation.NONE;
		}
	}
	
	/**Parse orientation from int and return string.
	 * @param orientation orientation
	 * Return orientation
	 */
	public static String parseOrientationToString(int orientation) {

		// Any value other than 0 or 1 gives "none".
		if (0==orientation) {
			return "landscape";
		} else if (1==orientation) {
			return "portrait";
		} else {
			return "none";
		}
	}
}
