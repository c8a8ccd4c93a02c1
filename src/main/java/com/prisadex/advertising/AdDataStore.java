/*
 * Storage contract for ad creatives: insert, save, update, find by id, list, page by range, clear.
 */
package com.prisadex.advertising;

import java.util.Vector;

interface AdDataStore {
	long insertAd(AdCreative ad);

	boolean saveAd(AdCreative ad);

	void clear();

	Vector getAllAds();

	boolean containsAd(AdCreative ad);

	Vector getAdsRange(int first, int max);

	void updateAd(AdCreative ad);

	AdCreative findAd(String adId);
}
