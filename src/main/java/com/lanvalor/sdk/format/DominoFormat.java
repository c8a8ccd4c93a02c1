/*
 * Binds up to four domino tiles from the placement's ads, one tile per ad in list order, after the
 * shared base binding. Each filled tile's image, button, title and description share that ad's
 * click-through action. Tiles beyond the ad count are hidden, and the bottom row is hidden when
 * there are two or fewer ads. Presenter ids are built by appending the tile index, 0 to 3, to a
 * fixed prefix.
 */
package com.lanvalor.sdk.format;

import android.support.v4.view.ViewCompat;
import android.view.View;

import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.PrimaryContentItem;
import com.lanvalor.sdk.util.Dimensions;

import java.util.List;

public class DominoFormat extends BaseFormat {

  @Override public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    super.bind(controller, placement);
    List<Advertisement> advertisements = placement.getAdvertisements();

    // the template has four domino positions; unused ones are hidden
    for (int i = 0; i < 4; i++) {

      // Example with three ads: indices 0 to 2 are filled and dominoContainer3 is hidden. Ads past
      // the fourth are never read.
      if (i < advertisements.size()) {

        // Each ad in the first four positions must be a PrimaryContentItem, or the cast throws.
        PrimaryContentItem dominoAdvertisement = (PrimaryContentItem) advertisements.get(i);

        ImageButtonPresenter imageButtonPresenter =
            (ImageButtonPresenter) controller.getPresenter("mainImage" + i);
        imageButtonPresenter.loadImage(dominoAdvertisement.getImageUrl());
        imageButtonPresenter.setAction(dominoAdvertisement.getClickThroughAction());
        imageButtonPresenter.setBorderEnabled(true);

        ButtonPresenter buttonPresenter =
            (ButtonPresenter) controller.getPresenter("mainButton" + i);
        buttonPresenter.setText(dominoAdvertisement.getButtonText());
        buttonPresenter.setAction(dominoAdvertisement.getClickThroughAction());
        // Raises the button by the shared elevation from Dimensions through the support-library
        // call, so the call can be made on any API level.
        ViewCompat.setElevation(buttonPresenter.getView(), Dimensions.getElevation());

        TextPresenter titleTextPresenter =
            (TextPresenter) controller.getPresenter("titleText" + i);
        titleTextPresenter.setText(dominoAdvertisement.getTitle());
        titleTextPresenter.setAction(dominoAdvertisement.getClickThroughAction());

        TextPresenter descriptionTextPresenter =
            (TextPresenter) controller.getPresenter("descriptionText" + i);
        descriptionTextPresenter.setText(dominoAdvertisement.getDescription());
        descriptionTextPresenter.setAction(dominoAdvertisement.getClickThroughAction());
      } else {

        ContainerPresenter containerPresenter =
            (ContainerPresenter) controller.getPresenter("dominoContainer" + i);
        containerPresenter.setVisibility(View.GONE);
      }
    }

    // Example: with 2 ads, positions 2 and 3 are hidden one by one in the loop and the bottom row
    // container is hidden as well. With 3 ads the row stays visible.
    if (advertisements.size() <= 2) {

      ContainerPresenter bottomRowPresenter =
          (ContainerPresenter) controller.getPresenter("bottomRowContainer");
      bottomRowPresenter.setVisibility(View.GONE);
    }
  }
}
