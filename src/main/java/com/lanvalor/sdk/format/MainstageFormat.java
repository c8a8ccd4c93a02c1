/*
 * Binds a mainstage placement from its first ad. That ad supplies the item list with its looping
 * flag and event properties, a call-to-action button with its own text and background colors, and
 * a colored header with title text and an icon. The shared base binding runs at the end and is
 * skipped when the first ad is null.
 */
package com.lanvalor.sdk.format;

import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.MainstagePresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.MainstageAdvertisement;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.tracking.EventProperties;

public class MainstageFormat extends BaseFormat {

  @Override public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    // The first ad must be a MainstageAdvertisement. An empty list throws from get(0).
    MainstageAdvertisement mainstageAdvertisement =
        (MainstageAdvertisement) placement.getAdvertisements().get(0);

    if (mainstageAdvertisement != null) {
      MainstagePresenter list =
          (MainstagePresenter) controller.getPresenter("mainstageList");
      list.setItems(mainstageAdvertisement.getMainstageItems());
      list.setLoopEnabled(mainstageAdvertisement.isLoopEnabled());
      // Unlike the generator-based formats, the list receives plain EventProperties. The arguments
      // here are ordered placement id, page-view id, page-view time.
      EventProperties eventGeneratorProperties =
          new EventProperties(placement.getPlacementId(), placement.getPageViewId(),
              placement.getPageViewTime());
      list.setEventProperties(eventGeneratorProperties);


      ButtonPresenter buttonPresenter =
          (ButtonPresenter) controller.getPresenter("mainButton");
      buttonPresenter.setText(mainstageAdvertisement.getButtonText());
      buttonPresenter.setTextColor(mainstageAdvertisement.getCtaTextColor());
      buttonPresenter.setBackgroundColor(mainstageAdvertisement.getCtaBackgroundColor());
      // The border uses the CTA background color, so the border and the button fill match.
      buttonPresenter.setBorderColor(mainstageAdvertisement.getCtaBackgroundColor());
      buttonPresenter.setAction(mainstageAdvertisement.getClickThroughAction());

      TextPresenter headerTextPresenter =
          (TextPresenter) controller.getPresenter("mainstageTitle");
      headerTextPresenter.setText(mainstageAdvertisement.getHeaderText());
      headerTextPresenter.setTextColor(mainstageAdvertisement.getHeaderTextColor());

      ImageViewPresenter headerIconPresenter =
          (ImageViewPresenter) controller.getPresenter("mainstageIcon");
      headerIconPresenter.loadImage(mainstageAdvertisement.getHeaderImageUrl());


      ContainerPresenter headerContainerPresenter =
          (ContainerPresenter) controller.getPresenter("mainstageHeader");
      headerContainerPresenter.setBackgroundColor(mainstageAdvertisement.getHeaderBackgroundColor());

      // Runs last, so a presenter lookup that fails above leaves the callout and retargeting icon
      // unset.
      super.bind(controller, placement);
    }
  }
}
