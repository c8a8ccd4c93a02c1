/*
 * Describes one ad placement: its ids, page view time, creative format, layout URL, A/B test id,
 * callout text, advertisements and format customization. Instances come only from
 * PlacementBuilder, since the constructor is private, and the class has no setters. The builder
 * starts each required field at a sentinel value. build() throws IllegalArgumentException for the
 * first required field that is still null or at its sentinel, or when no advertisement was added.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.mantis.FormatConfiguration;

import java.util.ArrayList;
import java.util.List;

public class Placement {

	private String placementId;
	private String pageViewId;
	private long pageViewTime;
	private int creativeFormatId;
	private String layoutDataUrl;
	private String abTestId;
	private String calloutText;
	private List<Advertisement> advertisements;
	private FormatConfiguration customization = new FormatConfiguration();

	private Placement(String placementId,
					  String pageViewId,
					  long pageViewTime,
					  int creativeFormatId,
					  String layoutDataUrl,
					  String abTestId,
					  String calloutText,
					  List<Advertisement> advertisements,
					  FormatConfiguration customization) {

		this.placementId = placementId;
		this.pageViewId = pageViewId;
		this.pageViewTime = pageViewTime;
		this.creativeFormatId = creativeFormatId;
		this.layoutDataUrl = layoutDataUrl;
		this.abTestId = abTestId;
		this.calloutText = calloutText;
		this.advertisements = advertisements;
		this.customization = customization;
	}


	/********************   ACCESSORS    ********************/


	public String getPlacementId() {
		return placementId;
	}

	public String getPageViewId() {
		return pageViewId;
	}

	public long getPageViewTime() {
		return pageViewTime;
	}

	public int getCreativeFormatId() {
		return creativeFormatId;
	}

	public int getAdvertisementCount() {
		// The list is never null for a built Placement, because build() passes the builder's list,
		// which the builder's constructor creates.
		return advertisements.size();
	}

	public String getLayoutDataUrl() {
		return layoutDataUrl;
	}

	public String getAbTestId() {
		return abTestId;
	}

	public String getCalloutText() {
		return calloutText;
	}

	public List<Advertisement> getAdvertisements() {
		// Returns the list itself, so callers can change the placement's advertisements; the
		// format templates read element 0 as the ad to bind.
		return advertisements;
	}

	public FormatConfiguration getCustomization() {
		return customization;
	}


	/********************   BUILDER    ********************/


	public static class PlacementBuilder {

		/**
		 * placementViewId and placementViewTime become the Placement's pageViewId and
		 * pageViewTime.
		 */
		private String placementId, placementViewId, layoutDataUrl, abTestId, calloutText;
		private long placementViewTime;
		private int creativeFormatId;
		private List<Advertisement> advertisements;
		private FormatConfiguration customization;

		/**
		 * Required fields start at sentinel values that build() rejects; the abTestId sentinel and
		 * the default callout text are not checked and pass through into the Placement.
		 */
		public PlacementBuilder() {
			this.placementId = "invalid_placement_id";
			this.placementViewId = "invalid_placement_view_id";
			this.placementViewTime = -18999;
			this.creativeFormatId = -4;
			this.layoutDataUrl = "invalid_layout_url";
			this.abTestId = "invalid_ab_test_id";
			this.calloutText = "You May Like";
			this.advertisements = new ArrayList<>();
			this.customization = new FormatConfiguration();
		}

		public PlacementBuilder withPlacementId(String placementId) {
			this.placementId = placementId;
			return this;
		}

		public PlacementBuilder withPlacementViewId(String placementViewId) {
			this.placementViewId = placementViewId;
			return this;
		}

		public PlacementBuilder withPlacementViewTime(long placementViewTime) {
			this.placementViewTime = placementViewTime;
			return this;
		}

		public PlacementBuilder withCreativeFormatId(int creativeFormatId) {
			this.creativeFormatId = creativeFormatId;
			return this;
		}

		public PlacementBuilder withLayoutDataUrl(String layoutDataUrl) {
			this.layoutDataUrl = layoutDataUrl;
			return this;
		}

		public PlacementBuilder withAbTestId(String abTestId) {
			this.abTestId = abTestId;
			return this;
		}

		public PlacementBuilder withCalloutText(String calloutText) {
			this.calloutText = calloutText;
			return this;
		}

		/**
		 * Appends to the builder's list, so repeated calls accumulate; a null argument makes
		 * addAll throw NullPointerException.
		 */
		public PlacementBuilder addAdvertisements(List<Advertisement> advertisements) {
			this.advertisements.addAll(advertisements);
			return this;
		}

		/**
		 * A null customization is accepted here and by build().
		 */
		public PlacementBuilder withCustomization(FormatConfiguration customization) {
			this.customization = customization;
			return this;
		}

		/**
		 * The checks run in this order and the first failure wins. Example: new
		 * PlacementBuilder().withPlacementId("p1").build() passes the id check, then throws "No
		 * valid Placement View ID set" because the view id is still at its sentinel.
		 */
		public Placement build() throws IllegalArgumentException {

			if (placementId == null || placementId.equals("invalid_placement_id"))
				throw new IllegalArgumentException("No valid Placement ID set");
			if (placementViewId == null || placementViewId.equals("invalid_placement_view_id"))
				throw new IllegalArgumentException("No valid Placement View ID set");
			// A real view time equal to -18999 is rejected too, since the check compares against
			// the sentinel value alone.
			if (placementViewTime == -18999)
				throw new IllegalArgumentException("No valid Placement View Time set");
			if (creativeFormatId == -4)
				throw new IllegalArgumentException("No valid Creative Format ID set");
			if (layoutDataUrl == null || layoutDataUrl.equals("invalid_layout_url"))
				throw new IllegalArgumentException("No valid Layout URL set");
			if (advertisements.size() <= 0)
				throw new IllegalArgumentException("No advertisements added to placement");

			// The builder's own list goes into the Placement uncopied, so calling
			// addAdvertisements on the same builder after build also changes the built Placement's
			// list.
			return new Placement(placementId, placementViewId, placementViewTime, creativeFormatId, layoutDataUrl, abTestId, calloutText, advertisements, customization);
		}

	}

}
