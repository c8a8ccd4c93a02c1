/*
 * Shows an ad's local HTML file in a WebView after swapping placeholder tokens for device, app and
 * ad values. populateTokens fills the token map and remembers the creative. setExtraReplacements
 * supplies the caller's tokens. loadHtml reads the file, applies both maps and loads the result;
 * it reads adInfo and extraReplacements, so both setters must run before it.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

final class AdWebView extends WebView {
	/**
	 * Caller-supplied tokens, matched exactly as given and applied after the standard ones.
	 */
	private HashMap extraReplacements;
	private AdCreative adInfo;
	/**
	 * Standard tokens filled by populateTokens; a repeat call overwrites the same keys.
	 */
	private HashMap replacements;

	public AdWebView(Context context) {
		super(context);
		this.replacements = new HashMap();
	}

	/**
	 * Ends every line, the last included, with the platform separator; on a read error it logs and
	 * returns whatever was read, possibly an empty string.
	 */
	private static String readFile(String path) {
		File file = new File(path);
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				builder.append(line);
				builder.append(System.getProperty("line.separator"));
			}
		} catch (IOException e) {
			ThriftAdSource.logError("Exception caught reading file: " + path + ", " + e.toString());
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					ThriftAdSource.logError("Exception closing html file: " + e.toString());
				}
		}
		return builder.toString();
	}

	private String applyReplacements(String html) {
		int i = 0;
		Object[] keys = this.replacements.keySet().toArray();
		String key;
		for (int j = 0; j < keys.length; j++) {
			key = (String) keys[j];
			String value = (String) this.replacements.get(key);
			// The keys are already upper case, so this leaves them unchanged.
			String token = key.toUpperCase();
			html = html.replace(token, value);
		}
		// Runs second, so a standard value containing an extra key gets replaced again, but not
		// the reverse.
		keys = this.extraReplacements.keySet().toArray();
		while (i < keys.length) {
			key = (String) keys[i];
			String value = (String) this.extraReplacements.get(key);
			html = html.replace(key, value);
			i++;
		}
		return html;
	}

	public final void populateTokens(AdCreative adCreative, int random) {
		AdManager adManager = AdManager.getInstance();
		this.adInfo = adCreative;
		DisplayInfo displayInfo = DisplayInfo.getInstance();
		// For example, a 480 by 800 display gives "480x800", used for both resolution tokens.
		String resolution = displayInfo.getWidth(getContext()) + "x" + displayInfo.getHeight(getContext());
		double[] location = AdDownloadHandler.getLocation(getContext());
		this.replacements.put("$$_SCREENRES_$$", resolution);
		this.replacements.put("$$_APPRES_$$", resolution);
		this.replacements.put("$$_LAT_$$", String.valueOf(location[0]));
		this.replacements.put("$$_LON_$$", String.valueOf(location[1]));
		this.replacements.put("$$_ADID_$$", adCreative.adID);
		this.replacements.put("$$_ADHEIGHT_$$", String.valueOf(adCreative.height));
		this.replacements.put("$$_ADWIDTH_$$", String.valueOf(adCreative.width));
		// The device ID goes into the page only as its hash.
		this.replacements.put("$$_DEVICEID_$$", AdDownloadHandler.md5Hash(AdDownloadHandler.getDeviceId(getContext())));
		this.replacements.put("$$_APPID_$$", adManager.getApplicationId());
		this.replacements.put("$$_APPVER_$$", adManager.getApplicationVersion());
		this.replacements.put("$$_SDKVER_$$", "2.1.7");
		this.replacements.put("$$_OSVER_$$", DeviceConstants.osVersion);
		this.replacements.put("$$_RANDOM_$$", String.valueOf(random));
	}

	public final void loadHtml(String path) {
		ThriftAdSource.logVerbose("Loading AdWebView with: " + path);
		String html = readFile(path);
		html = applyReplacements(html);
		// Relative references in the HTML resolve against the ad's own folder, next to mmbridge.js
		// under medialytics/<adID>.
		path = "file:///" + getContext().getFilesDir() + "/medialytics/" + this.adInfo.adID + "/mmbridge.js";
		clearView();
		loadDataWithBaseURL(path, html, "text/html", "utf-8", path);
	}

	public final void setExtraReplacements(HashMap extraReplacements) {
		this.extraReplacements = extraReplacements;
	}
}
