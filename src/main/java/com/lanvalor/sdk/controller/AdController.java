/*
 * Keeps a static registry mapping each UniqueId to the AdController built with it, so other code
 * can find a controller by id. Each constructor registers itself, and subclasses decide what
 * onAdLoaded does with the view. onAdFailed passes the error code, wrapped in a YMException, to
 * the current listener.
 */
package com.lanvalor.sdk.controller;

import android.view.View;

import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.util.UniqueId;

import java.util.HashMap;
import java.util.Map;

public abstract class AdController {
	
	//Multiton to control AdView Controllers
	private static volatile Map<UniqueId, AdController> controllers;
	
	protected UniqueId uniqueId;
	protected YMPlacementListener listener;
	
	/**
	 * The first call finds no map, builds it and returns a new NullAdController, which registers
	 * itself under id 0 rather than the requested id. Later calls return the map entry for id.
	 */
	public static AdController getController(UniqueId id) {
		AdController controller;
		if(controllers == null) {
			controllers = new HashMap<UniqueId, AdController>();

			controller = new NullAdController();
		} else {
			controller = controllers.get(id);
		}
		return controller;
	}

	public static void registerController(UniqueId id, AdController controller) {
		if(controllers == null) {
			controllers = new HashMap<UniqueId, AdController>();
		}
		
		// A second controller registered under the same id replaces the first.
		controllers.put(id, controller);
	}
	
	public AdController(UniqueId uniqueId) {
		this.uniqueId = uniqueId;
		registerController(uniqueId, this);
		
		// A default listener is set so onAdFailed has a target even if setListener is never
		// called.
		listener = new YMPlacementListener.DefaultPlacementListener();
	}
	
	public void setListener(YMPlacementListener listener) {
		this.listener = listener;
	}
	
	/**
	 * called when an ad loads
	 * @param adView
	 */
	public abstract void onAdLoaded(View adView);

	/**
	 * Called when the creation of an ad has failed.
	 * 
	 * @param errorCode
	 */
	public void onAdFailed(com.lanvalor.sdk.YMException.ErrorCode errorCode) {
		listener.adDisplayFailed(new YMException(errorCode));
	}
	
	public static class NullAdController extends AdController {

		public NullAdController() {
			super(new UniqueId(0));
		}

		@Override
		public void onAdLoaded(View adView) {
			//There is no view to show the ad in.
		}
		
		@Override
		public void onAdFailed(com.lanvalor.sdk.YMException.ErrorCode errorCode) {
			super.onAdFailed(errorCode);
		}
		
	}
}
