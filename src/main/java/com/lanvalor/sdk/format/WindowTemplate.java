/*
 * Binds the first advertisement of a placement, read as a StaticImageAd, to a single
 * BlurredBackgroundWindow presenter. The presenter loads the image, takes the click action, and
 * gets a ScrollEventGenerator built from the placement's page view id, page view time and
 * placement id.
 */
package com.lanvalor.sdk.format;

import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.StaticImageAd;
import com.lanvalor.sdk.mantis.BlurredBackgroundWindow;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.tracking.ScrollEventGenerator;
import com.lanvalor.sdk.util.Clock;

public class WindowTemplate extends BaseFormat {

	@Override
	public void bind(TemplateController controller, Placement placement) throws TemplateController.PresenterNotFoundException {
		super.bind(controller, placement);

		// There is no null check: a null first element makes the next call throw
		// NullPointerException, and an empty list throws on get(0).
		StaticImageAd windowAdvertisement = (StaticImageAd) placement.getAdvertisements().get(0);

		BlurredBackgroundWindow windowPresenter = (BlurredBackgroundWindow) controller.getPresenter("mainWindow");
		windowPresenter.loadImage(windowAdvertisement.getImageUrl());
		windowPresenter.setAction(windowAdvertisement.getClickThroughAction());

		ScrollEventGenerator generator =
			new ScrollEventGenerator(new Clock(), placement.getPageViewId(), placement.getPageViewTime(), placement.getPlacementId());

		windowPresenter.setEventGenerator(generator);
	}
}
