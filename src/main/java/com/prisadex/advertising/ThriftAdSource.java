/*
 * Fetches ad control data from a server and caches ad bundles on the device. fetchAds builds a
 * query URL from app, screen, device and location values and POSTs it under a partial wake lock.
 * handleResponse decodes the bytes with Apache Thrift into a slot response and turns each download
 * entry into an AdCreative through parseAdDownload. Bundles for new ads are fetched into a folder
 * under the app's files directory, and ads the data store already holds are marked downloaded and
 * saved. Registered listeners get per-ad results and then a final ready or no-ads call. start runs
 * the poll task on a new thread.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.RedEye_CTA.R;
import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

class ThriftAdSource implements AdSource {
	/**
	 * The listeners list, the wake lock and the ad URL are read directly by the static fetchAds.
	 */
	Context context;
	List listeners;
	PowerManager.WakeLock wakeLock;
	String adUrl;
	private boolean paused;
	private Runnable adPollTask;

	/**
	 * Leaves every field unset, so fetchAds and the listener methods need the Context constructor.
	 */
	ThriftAdSource() {
	}

	public ThriftAdSource(Context context) {
		// The default feed URL comes from a string resource and can be replaced later through
		// setUrl.
		adUrl = context.getString(R.string.prisadex_ad_url);
		paused = false;
		adPollTask = new AdPollTask(this);
		this.context = context;
		listeners = new ArrayList();
	}

	static void logDebug(String msg) {
		// Each helper writes only when the tag's log level is enabled.
		if (Log.isLoggable("PrisadexUniversalSDK", Log.DEBUG)) {
			Log.d("PrisadexUniversalSDK", msg);
		}
	}

	static void logError(String msg) {
		if (Log.isLoggable("PrisadexUniversalSDK", Log.ERROR)) {
			Log.e("PrisadexUniversalSDK", msg);
		}
	}

	static void logInfo(String msg) {
		if (Log.isLoggable("PrisadexUniversalSDK", Log.INFO)) {
			Log.i("PrisadexUniversalSDK", msg);
		}
	}

	static void logVerbose(String msg) {
		if (Log.isLoggable("PrisadexUniversalSDK", Log.VERBOSE)) {
			Log.v("PrisadexUniversalSDK", msg);
		}
	}

	// Reads the control plist: single "key" = "value"; entries and
	// "key" = ( ... ); lists, which are joined with commas.
	private static AdCreative parseAdDownload(MMAdDownload adDownload) {
		// Each single line relies on the trimmed line starting with its quote, so startQuote is 0
		// and indices in currLine and fromQuote agree. For example, "max" = "5"; has the separator
		// at 4, so the key is substring(1,4) = max and the value starts at 4+5, up to the closing
		// "; giving 5.
		AdCreative ad;
		String bundleURL;
		String plistFormatted;
		String line;
		String adKey;
		String adValue;
		boolean multiLiner;
		HashMap map = new HashMap();
		plistFormatted = adDownload.getAdControlPlist();
		bundleURL = adDownload.getBundleURL();
		// The bundle URL is stored in the same map under bundleURL, alongside the parsed plist
		// keys.
		map.put("bundleURL", bundleURL);
		try {
			BufferedReader br = new BufferedReader(
					new StringReader(plistFormatted), 8096);
			multiLiner = false;
			adValue = "";
			adKey = "";
			int length = "\" = \"".length();
			while ((line = br.readLine()) != null) {
				String trimmed = line.trim();
				if (!multiLiner) {
					String currLine;
					// Lines holding only a brace just wrap the dictionary and are skipped.
					if (trimmed.equals("{") || trimmed.equals("}")) {
						continue;
					}
					currLine = trimmed;
					int startQuote = currLine.indexOf('"');
					int eqIndex = currLine.indexOf("\" = \"");
					if (eqIndex != -1) {
						String fromQuote = currLine.substring(startQuote);
						adKey = fromQuote.substring(1, eqIndex);
						adValue = fromQuote.substring(eqIndex + length);
						adValue = adValue.substring(0, adValue.indexOf("\";"));
						adValue = adValue != null ? adValue : "";
						map.put(adKey, adValue);
						continue;
					}
					// A list opening such as "urls" = ( starts list mode, and the lines that
					// follow are collected until );.
					eqIndex = currLine.indexOf("\" = (");
					if (eqIndex != -1) {
						multiLiner = true;
						adKey = currLine.substring(1, eqIndex);
						adValue = "";
						continue;
					}
				}
				if (!multiLiner)
					continue;
				int eqIndex = trimmed.indexOf(");");
				if (eqIndex != -1) {
					multiLiner = false;
					map.put(adKey, adValue);
					continue;
				}
				// List items are joined with commas, so lines "a", and "b" yield a,b.
				if (!adValue.equals("")) {
					adValue = adValue + ",";
				}
				int indexFirst = trimmed.indexOf('"');
				int indexLast = trimmed.lastIndexOf('"');
				if (indexFirst == -1 || indexLast == -1)
					continue;
				String quoted = trimmed.substring(indexFirst + 1, indexLast);
				adValue = adValue + quoted;
			}
			ad = new AdCreative(map, true);
		} catch (IOException ioe) {
			logError("IOException caught parsing download object. "
					+ ioe.toString());
			// A read failure gives an empty creative in place of a partial one.
			ad = new AdCreative();
		}
		return ad;
	}

	/**
	 * Does nothing unless the network type reported is above 1. The udid is the MD5 of the device
	 * id, or of the application id when there is no device id.
	 */
	static void fetchAds(ThriftAdSource source) {
		if (!(AdDownloadHandler.getNetworkType(source.context) > 1)) {
			logVerbose("No Network connection... aborting download process.");
		} else {
			String baseUrl = source.adUrl;
			AdManager manager = AdManager.getInstance();
			DisplayInfo displayInfo = DisplayInfo.getInstance();
			String screenSize = displayInfo.getWidth(source.context) + "x"
					+ displayInfo.getHeight(source.context);
			String deviceId = AdDownloadHandler.getDeviceId(source.context);
			double[] location = AdDownloadHandler.getLocation(source.context);
			String udid = AdDownloadHandler.md5Hash(deviceId == null ? manager
					.getApplicationId() : deviceId);
			// Locale.US keeps the latitude and longitude with a dot as decimal mark, and spaces in
			// the model name are encoded as %20.
			String url = baseUrl.concat(String.format(Locale.US,
					"?appID=%s&appv=%s&p=2&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s",
					manager.getApplicationId(), manager.getApplicationVersion(),
					"2.1.7", screenSize, screenSize, udid,
					Double.valueOf(location[0]), Double.valueOf(location[1]),
					DeviceConstants.deviceModel.replace(" ", "%20"), DeviceConstants.osVersion));
			logVerbose("Thrift URL: " + url);
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			BinaryResponseHandler handler = new BinaryResponseHandler();
			// A partial wake lock keeps the CPU running for the request and response handling. It
			// is released on errors and again at the end; the isHeld check in releaseWakeLock
			// makes the second release a no-op.
			source.wakeLock = ((PowerManager) source.context
					.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "PrisadexUniversalSDK");
			source.wakeLock.acquire();
			byte[] response;
			try {
				response = (byte[]) client.execute(post, handler);
			} catch (ClientProtocolException e) {
				logError("ClientProtocolException thrown retrieving control data. "
						+ e.toString());
				source.releaseWakeLock();
				response = null;
			} catch (IOException e) {
				logError("IOException thrown retrieving control data. "
						+ e.toString());
				source.releaseWakeLock();
				response = null;
			}
			client.getConnectionManager().shutdown();
			logVerbose("Response from server: " + response);
			// A failed or empty response tells each listener that no ads are available.
			if (response != null && response.length > 0) {
				source.handleResponse(response);
			} else {
				Iterator iterator = source.listeners.iterator();
				while (iterator.hasNext()) {
					((AdDownloadHandler) iterator.next()).onNoAdsAvailable();
				}
			}
			source.releaseWakeLock();
		}
	}

	public final void addListener(AdDownloadHandler adDownloadHandler) {
		logDebug("Setting Thrift Source Listener: " + adDownloadHandler);
		listeners.add(adDownloadHandler);
	}

	private int downloadBundle(String bundle) {
		int creativeDownloaded = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(bundle.trim());
		logVerbose("Fetching bundle: " + bundle);
		try {
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_OK) {
				String fileName = bundle.substring(bundle.lastIndexOf("/") + 1);
				File f = new File(context.getFilesDir() + "/medialytics");
				if (!f.exists()) {
					logVerbose("Medialytics directory does not exist, creating now...");
					f.mkdirs();
				}
				String path = String.format("%s/%s/%s", context.getFilesDir(),
						"medialytics", fileName);
				File outputFile = new File(path);
				InputStream inStream = response.getEntity().getContent();
				int readBytes = 0;
				byte[] sBuffer = new byte[8192];
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(outputFile);
					while ((readBytes = inStream.read(sBuffer)) > 0) {
						outStream.write(sBuffer, 0, readBytes);
					}
				} finally {
					// Nested finally blocks close the input stream even when closing the output
					// stream throws.
					try {
						if (outStream != null) {
							outStream.close();
						}
					} finally {
						inStream.close();
					}
				}
				creativeDownloaded = 1;
			} else {
				logError("Error downloading creative from: " + bundle);
				logError("Error code: " + responseCode);
				creativeDownloaded = 0;
			}
		} catch (ClientProtocolException e) {
			logError("ClientProtocolException caught downloading creative from: "
					+ bundle);
			logError("Exception message: " + e.toString());
			creativeDownloaded = 0;
		} catch (IOException e) {
			logError("IOException caught downloading creative from: " + bundle);
			logError("Exception message: " + e.toString());
			creativeDownloaded = 0;
		} finally {
			// Shuts down the connection manager on every path, including after errors.
			client.getConnectionManager().shutdown();
		}
		return creativeDownloaded;
	}

	/**
	 * A response that cannot be decoded, or one with no download entries, tells listeners there
	 * are no ads. Otherwise every listener gets notifyAdReady after the loop, whatever the per-ad
	 * outcomes.
	 */
	private void handleResponse(byte[] response) {
		MMSlotZeroResponse myResponse;
		int size;
		Iterator downloads;
		AdDataStore dataStore;
		MMAdDownload download;
		TDeserializer deserializer = new TDeserializer(
				new TBinaryProtocol.Factory());
		myResponse = new MMSlotZeroResponse();
		try {
			deserializer.deserialize(myResponse, response);
		} catch (TException e) {
			logError("TException caught deserializing thrift response. "
							+ e.toString());
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				((AdDownloadHandler) iterator.next()).onNoAdsAvailable();
			}
			return;
		}
		size = myResponse.getAdDownloadsSize();
		if (size > 0) {
			logVerbose("Number of ads in response: " + size);
			downloads = myResponse.getAdDownloadsIterator();
			dataStore = AdManager.getInstance().getDataStore();
			for (; downloads.hasNext(); ) {
				download = (MMAdDownload) downloads.next();
				String url = download.getBundleURL();
				AdCreative ad = parseAdDownload(download);
				// Only ads the data store does not hold yet are downloaded. Known ads skip the
				// network and are saved as downloaded.
				if (!dataStore.containsAd(ad)) {
					logVerbose("Download Status: " + paused);
					// A bundle is fetched only for an http or https URL and when both impression
					// limits are positive. Any other ad keeps its prior creativeDownloaded value
					// and is reported as failed unless that value is 1.
					if ((url.startsWith("http://") || url.startsWith("https://"))
							&& ad.maxImpressions > 0
							&& ad.maxRunImpressions > 0) {
						ad.creativeDownloaded = downloadBundle(url);
					}
					Iterator iterator;
					if (ad.creativeDownloaded == 1) {
						iterator = listeners.iterator();
						while (iterator.hasNext()) {
							((AdDownloadHandler) iterator.next())
									.onAdDownloaded(ad);
						}
					} else {
						iterator = listeners.iterator();
						while (iterator.hasNext()) {
							((AdDownloadHandler) iterator.next())
									.onAdDownloadFailed(ad);
						}
					}
				} else {
					ad.creativeDownloaded = 1;
					dataStore.saveAd(ad);
				}
			}
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				AdDownloadHandler listener = (AdDownloadHandler) iterator.next();
				logDebug("Notifiying listener: " + listener);
				listener.notifyAdReady();
			}
		} else {
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext()) {
				((AdDownloadHandler) iterator.next()).onNoAdsAvailable();
			}
		}
	}

	/**
	 * pause and resume set the flag under the object's lock.
	 */
	public final synchronized void pause() {
		logVerbose("Pausing the download process...");
		paused = true;
	}

	final void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public final synchronized void resume() {
		logVerbose("Resuming the download process...");
		paused = false;
	}

	public final void setUrl(String url) {
		logVerbose("Switching the ThriftSource URL to: " + url);
		adUrl = url;
	}

	/**
	 * Each call starts a new thread, so calling it twice runs two poll tasks.
	 */
	public final void start() {
		new Thread(adPollTask).start();
	}
}
