/*
 * Binds up to four store cards from the placement's ads in list order, after the shared base
 * binding. Each filled card's image, button, title and description share that ad's click-through
 * action. Positions with no ad have their storeContainer hidden. It follows the same steps as the
 * domino binding, but uses BasicCard ads and has no bottom-row rule.
 */
package com.lanvalor.sdk.format;

import android.support.v4.view.ViewCompat;
import android.view.View;

import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.BasicCard;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.util.Dimensions;

import java.util.List;

public class StoreFormat extends BaseFormat {

  @Override public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    super.bind(controller, placement);
    List<Advertisement> advertisements = placement.getAdvertisements();

    // the template has four store positions; unused ones are hidden
    for (int i = 0; i < 4; i++) {

      // Example with one ad: position 0 is filled, and storeContainer1 to storeContainer3 are
      // hidden.
      if (i < advertisements.size()) {

        // Each of the first four ads must be a BasicCard. A fifth or later ad is never read.
        BasicCard storeAdvertisement = (BasicCard) advertisements.get(i);

        ImageButtonPresenter imageButtonPresenter =
            (ImageButtonPresenter) controller.getPresenter("mainImage" + i);
        imageButtonPresenter.loadImage(storeAdvertisement.getImageUrl());
        imageButtonPresenter.setAction(storeAdvertisement.getClickThroughAction());
        imageButtonPresenter.setBorderEnabled(true);

        ButtonPresenter buttonPresenter =
            (ButtonPresenter) controller.getPresenter("mainButton" + i);
        buttonPresenter.setText(storeAdvertisement.getButtonText());
        buttonPresenter.setAction(storeAdvertisement.getClickThroughAction());
        ViewCompat.setElevation(buttonPresenter.getView(), Dimensions.getElevation());

        TextPresenter titleTextPresenter =
            (TextPresenter) controller.getPresenter("titleText" + i);
        titleTextPresenter.setText(storeAdvertisement.getTitle());
        titleTextPresenter.setAction(storeAdvertisement.getClickThroughAction());

        TextPresenter descriptionTextPresenter =
            (TextPresenter) controller.getPresenter("descriptionText" + i);
        descriptionTextPresenter.setText(storeAdvertisement.getDescription());
        descriptionTextPresenter.setAction(storeAdvertisement.getClickThroughAction());
      } else {

        // Only the container is looked up for an empty position, so the image, button and text ids
        // for that index are not required there.
        ContainerPresenter containerPresenter =
            (ContainerPresenter) controller.getPresenter("storeContainer" + i);
        containerPresenter.setVisibility(View.GONE);
      }
    }
  }
}
