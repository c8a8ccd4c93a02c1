/*
 * Binds the first advertisement of a placement, read as a CountdownCard, onto the named presenters
 * of a ticker layout: a countdown clock, a background image and its mask, title and description
 * texts, a call-to-action button and an optional price ribbon. The countdown, mask, texts and
 * button start at alpha 0, and so does the ribbon when it has a configuration; without one the
 * ribbon is set invisible instead. The image, mask, ribbon, texts, button and countdown are then
 * handed to a TickerController, which is registered as the click listener of the main container.
 */
package com.lanvalor.sdk.format;

import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.lanvalor.sdk.model.CountdownCard;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.CountdownPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.RibbonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.util.Dimensions;

public class TickerTemplate extends BaseFormat {

	@Override
	public void bind(TemplateController controller, Placement placement) throws TemplateController.PresenterNotFoundException {
		super.bind(controller, placement);

		// get(0) throws on an empty list rather than returning null, so the null check below only
		// catches a null first element; a first element of another Advertisement subtype fails
		// this cast with ClassCastException.
		CountdownCard tickerAdvertisement = (CountdownCard) placement.getAdvertisements().get(0);

		if (tickerAdvertisement != null) {
			CountdownPresenter countdownClockPresenter = (CountdownPresenter) controller.getPresenter("countdown");
			countdownClockPresenter.setExpirationTime(tickerAdvertisement.getExpirationTime());
			// Color.parseColor throws IllegalArgumentException for a string it can't parse, which
			// ends bind with the presenters above already configured.
			countdownClockPresenter.setMainColor(Color.parseColor(tickerAdvertisement.getTimeRemainingColor()));

			countdownClockPresenter.setAction(tickerAdvertisement.getClickThroughAction());
			// Alpha 0 keeps the view in the layout, taking its space, but fully transparent.
			countdownClockPresenter.getView().setAlpha(0f);

			ImageViewPresenter imagePresenter = (ImageViewPresenter) controller.getPresenter("backgroundImage");
			imagePresenter.loadImage(tickerAdvertisement.getImageUrl());

			ContainerPresenter imageMaskPresenter = (ContainerPresenter) controller.getPresenter("backgroundImageMask");
			imageMaskPresenter.getView().setAlpha(0f);

			TextPresenter textPresenter = (TextPresenter) controller.getPresenter("titleText");
			textPresenter.setText(tickerAdvertisement.getTitle());
			textPresenter.setAction(tickerAdvertisement.getClickThroughAction());
			textPresenter.getView().setAlpha(0f);

			TextPresenter descriptionPresenter = (TextPresenter) controller.getPresenter("descriptionText");
			descriptionPresenter.setText(tickerAdvertisement.getDescription());
			descriptionPresenter.setAction(tickerAdvertisement.getClickThroughAction());
			descriptionPresenter.getView().setAlpha(0f);

			ButtonPresenter mainButton = (ButtonPresenter) controller.getPresenter("mainButton");
			mainButton.setText(tickerAdvertisement.getButtonText());
			mainButton.setBackgroundColor(Color.parseColor(tickerAdvertisement.getButtonBackgroundColor()));
			mainButton.setBorderColor(Color.parseColor(tickerAdvertisement.getButtonBorderColor()));
			mainButton.setTextColor(Color.parseColor(tickerAdvertisement.getButtonTextColor()));
			mainButton.setAction(tickerAdvertisement.getClickThroughAction());
			mainButton.getView().setAlpha(0f);

			ViewCompat.setElevation(mainButton.getView(), Dimensions.getDefaultElevation());

			RibbonPresenter mainRibbon = (RibbonPresenter) controller.getPresenter("priceRibbon");
			// With no ribbon configuration the ribbon is only made INVISIBLE; its alpha and
			// elevation are left as they were, and it is still passed to TickerController below.
			if (tickerAdvertisement.getRibbonConfiguration() != null) {
				mainRibbon.setConfiguration(tickerAdvertisement.getRibbonConfiguration());
				mainRibbon.getView().setAlpha(0f);

				ViewCompat.setElevation(mainRibbon.getView(), Dimensions.getDefaultElevation());
			}
			else {
				mainRibbon.setVisibility(View.INVISIBLE);
			}

			ContainerPresenter mainContainerPresenter = (ContainerPresenter) controller.getPresenter("mainContainer");
			// mainContainer is never made transparent, so its click listener can be reached while
			// the views inside it are at alpha 0.
			TickerController tickerController =
				new TickerController(imagePresenter, imageMaskPresenter, mainRibbon, textPresenter, descriptionPresenter, mainButton, countdownClockPresenter);
			mainContainerPresenter.addClickListener(tickerController);
		}

	}
}
