package com.prisadex.advertising;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The JavaScript bridge of an ad view and its WebViewClient. The creative's mmbridge.js sends
 * "mmbridge://COMMAND?url=URL" (or calls MMBridge.call where the view adds this as "MMBridge"):
 * expand, close, open (embedded browser or video player), reload, showLoading, hideLoading. Any
 * other link the creative follows is a click-through and opens like open. Commands run on the main
 * thread. While registered, the accelerometer is passed to the page's mmbridge.acceleration.
 */
final class AdController extends WebViewClient implements SensorEventListener {
	AdView adView;
	String ad;
	private SensorManager sensorManager;
	private boolean sensorRegistered = false;

	AdController(Context context, AdView view) {
		adView = view;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("mmbridge:")) {
			Uri uri = Uri.parse(url);
			call(uri.getHost(), uri.getQueryParameter("url"));
		} else {
			call("open", url);
		}
		return true;
	}

	@JavascriptInterface
	public final void call(String command, String url) {
		ThriftAdSource.logVerbose("Bridge command: " + command + " " + url);
		if ("open".equals(command)) {
			ad = url;
			adView.clickReceived = true;
			SharedHandlerHolder.shared.post(new OpenBrowserTask(this));
		} else if ("reload".equals(command)) {
			ad = url;
			SharedHandlerHolder.shared.post(new RunnableReloadTask(this));
		} else if ("hideLoading".equals(command)) {
			SharedHandlerHolder.shared.post(new DismissLoadingViewTask(this));
		} else if ("expand".equals(command)) {
			SharedHandlerHolder.shared.post(adView::expand);
		} else if ("close".equals(command)) {
			SharedHandlerHolder.shared.post(adView::dismiss);
		} else if ("showLoading".equals(command)) {
			SharedHandlerHolder.shared.post(adView::showLoadingView);
		}
	}

	final void openMiniBrowser(String url) {
		if (url != null)
			adView.launchPrisadexBrowser(url);
	}

	final void reloadAd(String url) {
		if (url != null)
			adView.loadUrl(url);
	}

	final void registerSensor() {
		if (!sensorRegistered && sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorRegistered = sensor != null
					&& sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	final void cleanUp() {
		if (sensorRegistered)
			sensorManager.unregisterListener(this);
		sensorRegistered = false;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		adView.loadUrl("javascript:mmbridge.acceleration(" + event.values[0] + "," + event.values[1] + ","
				+ event.values[2] + ")");
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
