package com.lanvalor.sdk.controller;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.PlacementViewCreator;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.model.PlacementParser;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;

/**
 * A run-once class handling the details of requesting a placement:
 * 
 * 1.) Requests Json from PlacementDataManager
 * 2.) Once json is parsed into a Placement, PlacementViewCreator
 *  is used to create a view from it.
 * 3.) A created view is passed to the AdController (Registered by the UniqueId in the AdController's multiton)
 *  for use by the consumer.
 * 
 *
 */
public class PlacementRequestHandler implements PlacementDataManager.PlacementListener, PlacementViewCreator.ViewCreatorListener {

	private UniqueId controllerId;
	private String placementId;
	private PlacementViewCreator loader;

	/**
	 * The caller keeps no reference to the handler; results come back only through the listener
	 * callbacks below.
	 */
	public static void start(UniqueId controllerId, String placementId) {
		PlacementRequestHandler handler = new PlacementRequestHandler(controllerId, placementId);
		handler.register();
	}

	public PlacementRequestHandler(UniqueId controllerId, String placementId) {
		this.controllerId = controllerId;
		this.placementId = placementId;
	}

	public void register() {
		PlacementDataManager.getInstance().requestPlacement(placementId, this);
	}

	@Override
	public void onPlacementDataReady(PlacementData placementData) {
		// Parse failures and unsupported creative formats both reach the controller as
		// INTERNAL_ERROR; only the log message tells them apart.
		try {
			Placement placement = new PlacementParser(placementData.getPlacementViewId(), placementData.getPlacementViewTime())
					.parsePlacement(placementData.getJson());

			// The view creator is kept in a field; its result arrives in onViewCreated.
			loader = new PlacementViewCreator(YMSdk.getAppContext(), this);
			loader.setPlacement(placement);
		} catch (JSONException e) {
			// The controller is looked up by id, so the handler holds no direct reference to it.
			AdController.getController(controllerId).onAdFailed(YMException.ErrorCode.INTERNAL_ERROR);
			YMLogger.e("PlacementRequestHandler", "Error converting PlacementData JSON into Placement object");
		} catch (IllegalArgumentException e) {
			AdController.getController(controllerId).onAdFailed(YMException.ErrorCode.INTERNAL_ERROR);
			YMLogger.e("PlacementRequestHandler", "Unsupported creative format returned");
		}

	}

	@Override
	public void onPlacementError(String placementId, String errorCode) {
		// Every error path reports INTERNAL_ERROR; the placementId and errorCode given here are
		// not passed on.
		AdController.getController(controllerId).onAdFailed(YMException.ErrorCode.INTERNAL_ERROR);
	}

	@Override
	public void onError() {
		AdController.getController(controllerId).onAdFailed(YMException.ErrorCode.INTERNAL_ERROR);
	}

	@Override
	public void onViewCreated(TemplateController controller) {
		AdController.getController(controllerId).onAdLoaded(controller.getView());
	}

}
