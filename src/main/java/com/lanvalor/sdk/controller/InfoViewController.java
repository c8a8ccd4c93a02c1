package com.lanvalor.sdk.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperView;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.view.ConfigurationViewBuilder;
import com.lanvalor.sdk.view.YMConfigurationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller class for a YMConfigurationView, which combines a site's existing
 * scroller with top and bottom placements.
 * 
 * The Controller may be given a ListView or a ScrollView that
 * is used as the scroller for the top and bottom placements.
 * 
 * It must be given placementIds for the data to be requested from.
 *
 */
public class InfoViewController implements PlacementDataManager.WrapperListener {

	private UniqueId uniqueId;
	private List<String> placementIds;
	/**
	 * Placements are requested at most once per controller; later id changes do not send a new
	 * request.
	 */
	private boolean requested;

	private View scrollerView;
	private ViewGroup container;
	private YMWrapperView.ScrollMode scrollerType = YMWrapperView.ScrollMode.UNINITIALIZED;
	private YMConfigurationView infoView;

	public InfoViewController(YMConfigurationView infoView) {
		this.infoView = infoView;
		placementIds = new ArrayList<>();
		// Each controller gets its own id, which is passed along with the request.
		uniqueId = UniqueId.nextId();
		requested = false;
	}

	public void setPlacementIds(List<String> placementIds) {
		this.placementIds = placementIds;
		// The caller's list is stored, not copied; addPlacementIds later appends to that same
		// list.
		requestIfNeeded();
	}

	public void addPlacementIds(String placementIds) {
		if (placementIds != null) {
			// Comma-separated, with empty pieces skipped and no trimming. For example, "a,,b" adds
			// a and b, while "a, b" adds " b".
			String[] placementIdArray = placementIds.split(",");
			for (int i = 0; i < placementIdArray.length; i++) {
				if (placementIdArray[i] != null && !placementIdArray[i].isEmpty()) {
					this.placementIds.add(placementIdArray[i]);
				}
			}
			requestIfNeeded();
		}
	}

	private void requestPlacements() {
		if (!requested && !placementIds.isEmpty()) {
			PlacementDataManager.getInstance().requestWrappedPlacements(placementIds, this, uniqueId);
			requested = true;
		}
	}

	public void onRefresh() {
		requestIfNeeded();
	}

	private void requestIfNeeded() {
		if (!requested && !placementIds.isEmpty()) {
			requestPlacements();
		}
	}

	@Override
	public void onWrappedPlacementsReady(PlacementData headerData, PlacementData footerData) {
		buildView(headerData, footerData);
	}

	/**
	 * Builds the top and bottom content into the view using
	 * ConfigurationViewBuilder.
	 *
	 * @param headerData
	 * @param footerData
	 */
	private void buildView(PlacementData headerData, PlacementData footerData) {
		ConfigurationViewBuilder builder = new ConfigurationViewBuilder(infoView.getContext())
				.setData(headerData, footerData)
				.setContainer(container);

		// Without a scroller set, the mode stays UNINITIALIZED and the builder gets neither a list
		// nor a scroll view.
		switch (scrollerType) {
		case LIST_VIEW:
			builder.setListView((ListView) scrollerView);
			break;
		case SCROLL_VIEW:
			builder.setScrollView((ScrollView) scrollerView);
			break;
		default:
			//Not implemented
			break;
		}

		builder.build();
	}

	public void setLocation(ViewGroup location) {
		this.container = location;
	}

	public void setScroller(View mainScroller, YMWrapperView.ScrollMode scrollerType) {
		// Any other view is ignored and leaves the previous scroller and mode in place.
		if (mainScroller instanceof ListView || mainScroller instanceof ScrollView) {
			this.scrollerView = mainScroller;
			this.scrollerType = scrollerType;
		}
	}
}
