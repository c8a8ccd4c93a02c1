package com.lanvalor.sdk.controller;

import android.content.Context;

import com.lanvalor.sdk.ClickAction;
import com.lanvalor.sdk.ClickThroughActionFactory;
import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperPlacementView;
import com.lanvalor.sdk.model.AdLayoutConfig;
import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The controller for a YMWrapperPlacementView, which is a placement
 * that shows an image on either the top or bottom of 
 * a YMWrapperView.
 * 
 * WrapperPlacementController is driven by a HeaderFooterController.
 *
 */
public class WrapperPlacementController implements AssetManager2.AssetListener, TemplateManager.TemplateListener {
	
	private AdLayoutConfig model;
	/**
	 * Starts null. Compared against the model's device type to decide when to fetch the asset
	 * again.
	 */
	private AdLayoutConfig.DeviceType modelListener;
	
	private YMWrapperPlacementView view;
	private HeaderFooterController controller;

	private boolean assetReady;
	private String assetUrl;
	
	public WrapperPlacementController() {
		assetReady = false;
		model = new AdLayoutConfig();
	}
	
	public AdLayoutConfig getModel() {
		return model;
	}
	
	public void setController(HeaderFooterController baseController) {
		controller = baseController;
	}
	
	/**
	 * Sets the view.  If the asset has already been downloaded, the view is
	 * given it at once through YMWrapperPlacementView's
	 * onAssetDownloaded() method.
	 * 
	 * @param view
	 */
	public void setView(YMWrapperPlacementView view) {
		this.view = view;
		if(this.view != null) {
			// Covers an asset that finished before the view was attached.
			if(assetReady) {
				view.onAssetDownloaded(assetUrl, model.getDeviceType());
			}
		}
	}
	
	public YMWrapperPlacementView getView() {
		return this.view;
	}
	
	public void loadData(PlacementData data) {
		try {
			getModel().load(data);
		} catch (JSONException e) {
			YMLogger.e("WrapperPlacementController", "Error parsing JSON for model", e);
		}
	}

	/**
	 * Sets the container width for the model in density-independent pixels
	 * and downloads the asset again when the device type changes.
	 * 
	 * @param width
	 */
	public void onWidthChanged(int width) {
		// Converts pixels to dp, truncating. For example, 720 px at density 2.0 gives 360.
		model.setContainerWidth((int) (width / DisplaySettings.getInstance().getDensity()));
		// Width changes that keep the same device type fetch nothing again.
		if(modelListener != model.getDeviceType()) {
			downloadAsset();
			modelListener = model.getDeviceType();
		}
	}

	/**
	 * Uses the asset at once if it is cached, otherwise requests its download.
	 */
	public void downloadAsset() {
		String assetToDownload = model.getImageUrl();
		// A cached asset goes through the same onAssetDownloaded path at once, so the view update
		// and maybeShow happen as for a fresh download.
		if(AssetManager2.getInstance().isAssetCached(assetToDownload)) {
			onAssetDownloaded(assetToDownload);
		} else {
			AssetManager2.getInstance().requestAsset(assetToDownload, this);
		}
	}
	
	public void ensureVisible() {
		// Animates only from zero height, so repeated calls do not restart the animation.
		if(view != null && view.getCurrentHeight() == 0) {
			view.animateHeight();
		}
	}
	
	public void setProportionalHeight(float proportionalHeight) {
		if(view != null) {
			view.setProportionalHeight(proportionalHeight);
		}
	}
	
	public boolean isReady() {
		return assetReady && getView() != null;
	}

	public void applyBackground() {
		String color = getModel().getPatternColor();
		// Needs a view. HeaderFooterController calls this only after isReady() holds for both
		// placements.
		getView().setBackgroundColor(color);
	}

	public String getBackgroundColor() {
		return getModel().getPatternColor();
	}
	
	public void runCta(Context context) {
		AdLayoutConfig config = getModel();
		if(config != null) {
			try {
				// Only the first entry in "ads" drives the click action. An empty array does
				// nothing; a missing key is logged.
				JSONArray adsArray = getModel().getPlacementData().getJson().getJSONArray("ads");
				if(adsArray.length() > 0) {
					JSONObject firstAd = adsArray.getJSONObject(0);
					
					JSONObject configurables = firstAd.getJSONObject("configurables");
					JSONObject actions = firstAd.getJSONObject("actions");
					
					ClickAction action = new ClickThroughActionFactory().createAction(configurables, actions);
					action.perform(context);
				}
			} catch (JSONException e) {
				YMLogger.e("WrapperPlacementController", "Error Parsing Json for CTA", e);
			}
		}
	}
	
	@Override
	public void onTemplateReady(String templateData) {
		if(view != null) {
			if(assetReady) {
				view.onAssetDownloaded(assetUrl, model.getDeviceType());
			}
		}
	}

	/**
	 * Implements AssetListener
	 */
	@Override
	public void onAssetDownloaded(String assetUrl) {
		// Downloads for any other URL, such as one requested for an earlier device type, are
		// ignored.
		if(getModel().getImageUrl().equals(assetUrl)) {
			this.assetUrl = assetUrl;
			assetReady = true;
			if(view != null) {
				view.onAssetDownloaded(this.assetUrl, model.getDeviceType());
				// maybeShow is reached here only with a view attached.
				controller.maybeShow();
			}
		}
	}
	
	@Override
	public void onAssetDownloadFailed(String assetUrl) {
		// isReady() then returns false, so the pair is not shown.
		if(getModel().getImageUrl().equals(assetUrl)) {
			assetReady = false;
		}
	}
}
