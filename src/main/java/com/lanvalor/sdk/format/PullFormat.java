/*
 * Binds a pull placement. After the base binding, the first ad's image and click-through action go
 * to the sliding image presenter, which also gets a scroll event generator keyed by the
 * placement's page-view id, page-view time and placement id.
 */
package com.lanvalor.sdk.format;

import com.lanvalor.sdk.mantis.SlidingImagePresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.model.ImageAd;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.tracking.ScrollEventGenerator;
import com.lanvalor.sdk.util.Clock;

/**
 * Populates pull format from placement data
 */

public class PullFormat  extends BaseFormat {

  @Override public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    super.bind(controller, placement);

    // The first ad must be a non-null ImageAd, because the calls below use it without a check.
    ImageAd pullAdvertisement = (ImageAd) placement.getAdvertisements().get(0);

    SlidingImagePresenter pullPresenter =
        (SlidingImagePresenter) controller.getPresenter("mainPull");
    pullPresenter.loadImage(pullAdvertisement.getImageUrl());
    pullPresenter.setAction(pullAdvertisement.getClickThroughAction());
    ScrollEventGenerator generator = new ScrollEventGenerator(new Clock(), placement.getPageViewId(),
        placement.getPageViewTime(), placement.getPlacementId());
    pullPresenter.setEventGenerator(generator);
  }
}
