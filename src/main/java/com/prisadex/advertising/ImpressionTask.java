package com.prisadex.advertising;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fires an ad's tracking pixels once an impression is recorded: one GET each, with $$_RANDOM_$$ replaced
 * by the number the creative got for the same token.
 */
final class ImpressionTask implements Runnable {
	private List trackingPixels;
	private int random;

	ImpressionTask(List trackingPixels, int random) {
		this.trackingPixels = trackingPixels;
		this.random = random;
	}

	@Override
	public final void run() {
		for (Object pixel : trackingPixels) {
			String url = ((String) pixel).trim().replace("$$_RANDOM_$$", String.valueOf(random));
			HttpClient client = new DefaultHttpClient();
			try {
				client.execute(new HttpGet(url));
			} catch (IOException | IllegalArgumentException e) {
				ThriftAdSource.logError("Exception caught firing tracking pixel: " + url + ", " + e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
