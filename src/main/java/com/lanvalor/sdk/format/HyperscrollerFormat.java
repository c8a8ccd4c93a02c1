/*
 * Binds a hyperscroller placement. After the base binding, the first ad's image and click-through
 * action go to the hyperscroller presenter, together with a scroll event generator keyed by the
 * placement's page-view id, page-view time and placement id.
 */
package com.lanvalor.sdk.format;

import com.lanvalor.sdk.mantis.HyperscrollerPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.model.ImageAdvertisement;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.tracking.ScrollEventGenerator;
import com.lanvalor.sdk.util.Clock;

/**
 * Hyperscroller Format - draws a hyperscroller from placement data
 */
public class HyperscrollerFormat extends BaseFormat {

  @Override public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    super.bind(controller, placement);

    // The first ad must be an ImageAdvertisement. When it is null, only the base binding takes
    // effect.
    ImageAdvertisement advertisement =
        (ImageAdvertisement) placement.getAdvertisements().get(0);

    if (advertisement != null) {
      HyperscrollerPresenter hyperscrollerPresenter =
          (HyperscrollerPresenter) controller.getPresenter("mainHyperscroller");
      hyperscrollerPresenter.setAction(advertisement.getClickThroughAction());
      hyperscrollerPresenter.loadImage(advertisement.getImageUrl());
      ScrollEventGenerator eventGenerator =
          new ScrollEventGenerator(new Clock(), placement.getPageViewId(),
              placement.getPageViewTime(), placement.getPlacementId());
      hyperscrollerPresenter.setEventGenerator(eventGenerator);
    }
  }
}
