/*
 * Binds a carousel placement from its first ad, which supplies the slide items, the looping and
 * highlight flags, the header logo and the header text. A pane event generator built from the
 * placement's page-view id, page-view time and placement id is attached to the carousel presenter.
 * The shared base binding runs last, and only when that first ad is not null.
 */
package com.lanvalor.sdk.format;

import com.lanvalor.sdk.mantis.CarouselPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.CarouselAdvertisement;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.tracking.PaneEventGenerator;
import com.lanvalor.sdk.util.Clock;

/**
 * Display the default placement properties and populate the carousel slide deck
 */
public class CarouselFormat extends BaseFormat {

  @Override public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    // The first ad must be a CarouselAdvertisement, or the cast throws ClassCastException. An
    // empty list makes get(0) throw IndexOutOfBoundsException.
    CarouselAdvertisement carouselAdvertisement =
        (CarouselAdvertisement) placement.getAdvertisements().get(0);

    if (carouselAdvertisement != null) {
      CarouselPresenter list =
          (CarouselPresenter) controller.getPresenter("carouselList");
      PaneEventGenerator eventGenerator =
          new PaneEventGenerator(new Clock(), placement.getPageViewId(),
              placement.getPageViewTime(), placement.getPlacementId());
      list.setEventGenerator(eventGenerator);
      list.setCarouselItems(carouselAdvertisement.getItems());
      list.setLoopEnabled(carouselAdvertisement.isLoopEnabled());
      list.setHighlightEnabled(carouselAdvertisement.isHighlightEnabled());
      ImageViewPresenter imagePresenter =
          (ImageViewPresenter) controller.getPresenter("carouselIcon");
      imagePresenter.loadImage(carouselAdvertisement.getHeaderLogoUrl());

      TextPresenter carouselTitlePresenter =
          (TextPresenter) controller.getPresenter("carouselTitle");
      carouselTitlePresenter.setText(carouselAdvertisement.getHeaderText());

      // Base binding comes after the carousel fields, so a null first ad also leaves the callout,
      // retargeting icon and click listener unbound.
      super.bind(controller, placement);
    }
  }
}
