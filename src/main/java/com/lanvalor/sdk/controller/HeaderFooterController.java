package com.lanvalor.sdk.controller;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperPlacementView;
import com.lanvalor.sdk.YMWrapperView;

import java.util.HashMap;

/**
 *  Contains the logic to control overlapping YMPlacements on the top and bottom
 *  of a site's main content view to show paddings in the background pattern
 *  on scroll.
 *  
 *  Must be constructed with a WrapperPlacementController that will
 *  control the data and view for the top of the screen, and one for the bottom placement.
 *  The YMWrapperView scroller is set separately with setScroller.
 *  
 *  Must have data loaded (with setData) and must have the underlying 
 *  views attached to the correct WrapperPlacementController
 *  (each WrapperPlacementController has a different view).
 */
public class HeaderFooterController {
	
	/**
	 * Set only by show(). Until then onScroll, showTop, showBottom and resetPositions do nothing.
	 */
	private boolean expanded;

	private WrapperPlacementController header;
	private WrapperPlacementController footer;
	
	/**
	 * A position with no entry counts as not visible.
	 */
	private HashMap<ScrollPosition, Boolean> visibility;
	private YMWrapperView scroller;
	
	public static enum ScrollPosition {
		SIDES, TOP, BOTTOM
	};
	
	public HeaderFooterController(WrapperPlacementController header,
								  WrapperPlacementController footer) {
		expanded = false;
		
		this.header = header;
		// Two-way link: each placement controller calls maybeShow() here once its asset is ready.
		this.header.setController(this);
		
		this.footer = footer;
		this.footer.setController(this);

		visibility = new HashMap<ScrollPosition, Boolean>();
	}
	
	public boolean isVisible(ScrollPosition type) {
		return (visibility.containsKey(type))
				? visibility.get(type)
				: false;
	}

	public void setVisible(ScrollPosition type, boolean isVisible) {
		visibility.put(type, isVisible);
	}
	
	public void setScroller(YMWrapperView view) {
		scroller = view;
	}

	/**
	 * Attaches the views to the controllers, setting up the two-way binding between
	 * them.
	 */
	public void attachViews(YMWrapperPlacementView header,
							YMWrapperPlacementView footer) {
		this.header.setView(header);
		header.setController(this.header);
		
		this.footer.setView(footer);
		footer.setController(this.footer);
	}
	
	/**
	 * Loads the header and footer data into their controllers.
	 * 
	 * @param headerData
	 * @param footerData
	 */
	public void setData(PlacementData headerData, PlacementData footerData) {
		header.loadData(headerData);
		footer.loadData(footerData);
	}

	/**
	 * Each placement gets its own pattern color, and the scroller background blends from the
	 * header color to the footer color. Needs the scroller and both views set.
	 */
	private void updateColors() {
		footer.applyBackground();
		String footerColor = footer.getBackgroundColor();

		header.applyBackground();
		String headerColor = header.getBackgroundColor();

		scroller.setBackgroundGradient(headerColor, footerColor);
	}
	
	/**
	 * Both inputs are positions relative to the total scroller height. The bottom value is
	 * compared against 1.0 and also ranges past it.
	 */
	public void onScroll(float relativeScrollLocationTop,
						 float relativeScrollLocationBottom) {
		
		if(expanded) {
			float thresholdToFullyDisplaceHeader = 0.0f;
			
			/*****************************************
			 * Header setup
			 *****************************************/

			thresholdToFullyDisplaceHeader = getThreshold();
			// The header shrinks linearly as the top scrolls away. With threshold 0.12, top at
			// 0.06 gives proportion 0.5; at 0.12 or more the header is hidden.
			if (relativeScrollLocationTop < thresholdToFullyDisplaceHeader) {
				float proportionToShow = 1.0f - (relativeScrollLocationTop / thresholdToFullyDisplaceHeader);
				header.setProportionalHeight(proportionToShow);
			} else {
				header.setProportionalHeight(0.0f);
			}

			/*****************************************
			* Footer setup
			*****************************************/
			float thresholdToDisplayFooter = 1.0f - getThreshold();
			// With t = threshold, the footer grows over (1-t, 1), stays full from 1 to 1+t,
			// shrinks up to 1+3t, and is hidden elsewhere.
			float limitToFullyDisplayInfiniteScrollFooter = 1.0f + getThreshold();
			float thresholdToHideInfiniteScrollFooter = 1.0f + (getThreshold() * 3);

			if (relativeScrollLocationBottom > thresholdToDisplayFooter && relativeScrollLocationBottom < 1.0f) {
				float relativeDistance = 1.0f - relativeScrollLocationBottom;
				// With t = 0.12, bottom at 0.94 gives distance 0.06 and proportion 0.5.
				float proportionToShow = 1.0f - (relativeDistance / getThreshold());
				footer.setProportionalHeight(proportionToShow);
			} else if (relativeScrollLocationBottom >= 1.0f && relativeScrollLocationBottom < limitToFullyDisplayInfiniteScrollFooter) {
				footer.setProportionalHeight(1.0f);
			} else if (relativeScrollLocationBottom > limitToFullyDisplayInfiniteScrollFooter && relativeScrollLocationBottom < thresholdToHideInfiniteScrollFooter) {
				float value = relativeScrollLocationBottom - limitToFullyDisplayInfiniteScrollFooter;
				// Shrinks over a span of 2t. With t = 0.12, bottom at 1.24 gives value 0.12 and
				// proportion 0.5.
				float proportionToShow = 1.0f - (value / (getThreshold() * 2.0f));
				footer.setProportionalHeight(proportionToShow);
			} else {
				footer.setProportionalHeight(0.0f);
			}
		}
	}

	/**
	 * Calculates the relative scroll distance over which the header and footer
	 * are shown or hidden.
	 */
	private float getThreshold() {
		// A max height of 100 in a scroller of 1000 gives 0.1; times 1.2 gives a threshold of
		// 0.12.
		float relativeMaxHeight = (float) header.getView().getMaxHeight() / (float) scroller.getTotalScrollerHeight();
		return relativeMaxHeight * 1.2f;
	}

	/**
	 * Called by each placement controller when its asset arrives. Shows only once both have an
	 * asset and a view.
	 */
	public void maybeShow() {
		if(header.isReady() && footer.isReady()) {
			show();
		}
	}
	
	/**
	 * The expanded flag keeps the side padding animation from running twice.
	 */
	private void show() {
		if(!expanded) {
			updateColors();
			scroller.animatePaddingIn(ScrollPosition.SIDES);
			header.ensureVisible();
			expanded = true;
		}
	}
	
	public void showTop() {
		if(expanded) {
			if(!isVisible(HeaderFooterController.ScrollPosition.TOP)) {
				scroller.animatePaddingIn(ScrollPosition.TOP);
				setVisible(HeaderFooterController.ScrollPosition.TOP, true);
			}

			if(isVisible(HeaderFooterController.ScrollPosition.BOTTOM)) {
				scroller.animatePaddingOut(ScrollPosition.BOTTOM);
				setVisible(HeaderFooterController.ScrollPosition.BOTTOM, false);
			}
		}
	}
	
	public void showBottom() {
		if(expanded) {
			if(isVisible(HeaderFooterController.ScrollPosition.TOP)) {
				scroller.animatePaddingOut(ScrollPosition.TOP);
				setVisible(HeaderFooterController.ScrollPosition.TOP, false);
			}

			if(!isVisible(HeaderFooterController.ScrollPosition.BOTTOM)) {
				scroller.animatePaddingIn(ScrollPosition.BOTTOM);
				setVisible(HeaderFooterController.ScrollPosition.BOTTOM, true);
			}
		}
	}
	
	/**
	 * Same result as showBottom: top padding out, bottom padding in.
	 */
	public void resetPositions() {
		if(expanded) {
			if(isVisible(HeaderFooterController.ScrollPosition.TOP)) {
				scroller.animatePaddingOut(ScrollPosition.TOP);
				setVisible(HeaderFooterController.ScrollPosition.TOP, false);
			}
	
			if(!isVisible(HeaderFooterController.ScrollPosition.BOTTOM)) {
				scroller.animatePaddingIn(ScrollPosition.BOTTOM);
				setVisible(HeaderFooterController.ScrollPosition.BOTTOM, true);
			}
		}
	}
}
