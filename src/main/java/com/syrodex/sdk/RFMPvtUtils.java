package com.syrodex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;

import com.syrodex.util.RFMLog;

import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * @exclude The SDK's private helpers: layout constants, screen metrics, URLs, device id, its
 * bundled images (assets/bitmaps/NAME.png) and the cookie store shared by its requests.
 */
public class RFMPvtUtils {
	private static boolean hwAccelerationAllowed = true;
	private static CookieStore cookieStore;
	private static HttpContext httpContext;

	public static int getFillParentLP() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * The metrics of the whole display, in pixels.
	 */
	public static DisplayMetrics a(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * A URL that came percent-encoded as a whole ("http%3A%2F%2F...") is decoded, and HTML-escaped
	 * ampersands are unescaped. Any other URL comes back unchanged.
	 */
	public static String decodeUrl(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim().replace("&amp;", "&");
		if (!url.contains("://")) {
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				RFMLog.e("RFMPvtUtils", "error", "Failed to decode url " + url);
			}
		}
		return url;
	}

	public static String fetchDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Reads the bundled image at assets/PATH.png, or null. scaleToDensity draws it at the screen's
	 * density (the images are made for mdpi).
	 */
	public static Bitmap getBitmap(Context context, String path, boolean scaleToDensity) {
		try {
			InputStream in = context.getAssets().open(path + ".png");
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (scaleToDensity) {
				options.inDensity = DisplayMetrics.DENSITY_MEDIUM;
				options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			RFMLog.e("RFMPvtUtils", "error", "Failed to read image " + path + ", " + e);
			return null;
		}
	}

	public static synchronized CookieStore getCookieStoreInstance() {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
		return cookieStore;
	}

	public static synchronized HttpContext getHttpContextInstance() {
		if (httpContext == null) {
			httpContext = new BasicHttpContext();
		}
		return httpContext;
	}

	/**
	 * Sets up WebView cookie syncing for the SDK's web views.
	 */
	public static void initialize(Context context) {
		CookieSyncManager.createInstance(context);
	}

	public static boolean isHwAccelerationAllowed() {
		return hwAccelerationAllowed;
	}

	public static void setHwAccelerationAllowed(boolean allowed) {
		hwAccelerationAllowed = allowed;
	}

	/**
	 * A link that only another app can open: any scheme but http(s), about, javascript and data
	 * (market:, mailto:, sms:, geo:, intent:), or a Play Store page.
	 */
	public static boolean isSpecialAppLink(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
		if (scheme.equals("http") || scheme.equals("https")) {
			return "play.google.com".equalsIgnoreCase(uri.getHost()) || "market.android.com".equalsIgnoreCase(uri.getHost());
		}
		return !(scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data") || scheme.length() == 0);
	}

	/**
	 * A link to a video file, which the device's player opens.
	 */
	public static boolean isVideoLink(String url) {
		String path = Uri.parse(url).getPath();
		return path != null && path.toLowerCase().matches(".*\\.(mp4|3gp|webm|mkv|m3u8)$");
	}
}
