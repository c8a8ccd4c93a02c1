/*
 * Values read once from Build when the class loads, plus a shared date format; legacySdk is true
 * for SDK level 3 or lower.
 */
package com.prisadex.advertising;

import android.os.Build;

import java.text.SimpleDateFormat;

interface DeviceConstants {
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final boolean legacySdk = Integer.parseInt(Build.VERSION.SDK) <= 3;
	public static final String osVersion = Build.VERSION.RELEASE;
	public static final String deviceModel = Build.MODEL;
}
