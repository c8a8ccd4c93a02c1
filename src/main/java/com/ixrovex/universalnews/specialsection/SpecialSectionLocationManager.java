/*
 * Holds one process-wide instance, created on the first getInstance call, with a GPS-enabled flag,
 * the user's location and a fixed city-center location. Both locations start at the same
 * coordinates; only the user location and the flag have setters. Getters return the stored
 * Location objects themselves, so changes a caller makes to them are seen by all callers.
 */
package com.ixrovex.universalnews.specialsection;

import android.location.Location;

public class SpecialSectionLocationManager {
	private static SpecialSectionLocationManager mInstance = null;
	private boolean mIsGPSEnabled = false;
	private Location mUserLocation = new Location("");
	private Location mCenterOfCityLocation = new Location("");
	
	private SpecialSectionLocationManager() {
		Double defaultLat = 34.05;
		Double defaultLong = -118.25;
		mCenterOfCityLocation.setLatitude(defaultLat);
		mCenterOfCityLocation.setLongitude(defaultLong);
		// the user location will be initialized the center of the city point
		mUserLocation.setLatitude(defaultLat);
		mUserLocation.setLongitude(defaultLong);
	}
	
	public static SpecialSectionLocationManager getInstance() {
		if(mInstance == null)
			mInstance = new SpecialSectionLocationManager();
		
		return mInstance;
	}
	
	public Location getCenterOfCityLocation() { 
		return mCenterOfCityLocation; 
	}
	
	public Location getUserLocation() { return mUserLocation; }
	
	public void setUserLocation(Location userLocation) { mUserLocation = userLocation; }
	
	public boolean isGPSEnabled() { return mIsGPSEnabled; }
	
	public void setIsGPSEnabled(boolean gpsEnabled) { mIsGPSEnabled = gpsEnabled; }

}
