/*
 * Contract for an ad feed: listeners, URL, start, pause and resume.
 */
package com.prisadex.advertising;

interface AdSource {
	void addListener(AdDownloadHandler adDownloadHandler);

	void pause();

	void resume();

	void setUrl(String url);

	void start();
}
