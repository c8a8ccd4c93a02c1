package com.prisadex.advertising;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Call populateTokens and setExtraReplacements before loadHtml, since loadHtml needs adInfo and
 * the extra map to be set.
 */
final class AdWebView extends WebView {
	private HashMap extraReplacements;
	private AdCreative adInfo;
	private HashMap replacements;

	public AdWebView(Context paramContext) {
		super(paramContext);
		this.replacements = new HashMap();
	}

	/**
	 * Any IOException is logged and the text read so far is returned, which may be empty. Every
	 * line, the last included, ends with the platform line separator.
	 */
	private static String readFile(String paramString) {
		Object localObject1 = new File(paramString);
		StringBuilder localStringBuilder = new StringBuilder();
		Object localObject2 = null;
		try {
			BufferedReader localBufferedReader = new BufferedReader(new FileReader((File) localObject1));
			localObject2 = localBufferedReader;
			while (true) {
				String str = ((BufferedReader) localObject2).readLine();
				if (str == null)
					break;
				localStringBuilder.append(str);
				localStringBuilder.append(System.getProperty("line.separator"));
			}
		} catch (IOException localIOException1) {
			ThriftAdSource.logError("Exception caught reading file: " + paramString + ", " + localIOException1.toString());
		} finally {
			if (localObject2 != null)
				try {
					((BufferedReader) localObject2).close();
				} catch (IOException localIOException3) {
					ThriftAdSource.logError("Exception closing html file: " + localIOException3.toString());
				}
		}
		return localStringBuilder.toString();
	}

	/**
	 * Built-in tokens are replaced before the extra ones, so an extra key can also match text a
	 * built-in value put in. HashMap order decides which key wins where keys overlap.
	 */
	private String applyReplacements(String paramString) {
		int i = 0;
		Object[] arrayOfObject = this.replacements.keySet().toArray();
		String str1;
		String str3;
		for (int j = 0; j < arrayOfObject.length; j++) {
			str1 = (String) arrayOfObject[j];
			String str2 = (String) this.replacements.get(str1);
			// The built-in keys are already upper case, so this leaves them unchanged.
			str3 = str1.toUpperCase();
			paramString = paramString.replace(str3, str2);
		}
		arrayOfObject = this.extraReplacements.keySet().toArray();
		while (i < arrayOfObject.length) {
			str1 = (String) arrayOfObject[i];
			str3 = (String) this.extraReplacements.get(str1);
			// Extra keys are matched exactly as given, without changing their case.
			paramString = paramString.replace(str1, str3);
			i++;
		}
		return paramString;
	}

	public final void populateTokens(AdCreative paramAdCreative, int paramInt) {
		AdManager localAdManager = AdManager.getInstance();
		this.adInfo = paramAdCreative;
		DisplayInfo localFixedDpiDisplayInfo = DisplayInfo.getInstance();
		// The screen and app resolution tokens get the same width-by-height string, for example
		// 480 and 800 give "480x800".
		String str1 = localFixedDpiDisplayInfo.getWidth(getContext()) + "x" + localFixedDpiDisplayInfo.getHeight(getContext());
		double[] arrayOfDouble = AdDownloadHandler.getLocation(getContext());
		this.replacements.put("$$_SCREENRES_$$", str1);
		this.replacements.put("$$_APPRES_$$", str1);
		// getLocation must return at least two values, latitude then longitude.
		this.replacements.put("$$_LAT_$$", String.valueOf(arrayOfDouble[0]));
		this.replacements.put("$$_LON_$$", String.valueOf(arrayOfDouble[1]));
		this.replacements.put("$$_ADID_$$", paramAdCreative.adID);
		this.replacements.put("$$_ADHEIGHT_$$", String.valueOf(paramAdCreative.height));
		this.replacements.put("$$_ADWIDTH_$$", String.valueOf(paramAdCreative.width));
		this.replacements.put("$$_DEVICEID_$$", AdDownloadHandler.md5Hash(AdDownloadHandler.getDeviceId(getContext())));
		this.replacements.put("$$_APPID_$$", localAdManager.getApplicationId());
		this.replacements.put("$$_APPVER_$$", localAdManager.getApplicationVersion());
		this.replacements.put("$$_SDKVER_$$", "2.1.7");
		this.replacements.put("$$_OSVER_$$", DeviceConstants.osVersion);
		this.replacements.put("$$_RANDOM_$$", String.valueOf(paramInt));
	}

	public final void loadHtml(String paramString) {
		ThriftAdSource.logVerbose("Loading AdWebView with: " + paramString);
		String str = readFile(paramString);
		str = applyReplacements(str);
		// This per-ad base URL lets relative references in the HTML resolve inside that ad's own
		// directory.
		paramString = "file:///" + getContext().getFilesDir() + "/medialytics/" + this.adInfo.adID + "/mmbridge.js";
		clearView();
		loadDataWithBaseURL(paramString, str, "text/html", "utf-8", paramString);
	}

	public final void setExtraReplacements(HashMap paramHashMap) {
		this.extraReplacements = paramHashMap;
	}
}
