/*
 * Binds a single feature ad after the shared base binding. The first ad's image, button, title and
 * description go to their presenters, and all four open the same click-through action. The image
 * gets a border and the button gets elevation.
 */
package com.lanvalor.sdk.format;

import android.support.v4.view.ViewCompat;

import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.SecondaryContentItem;
import com.lanvalor.sdk.util.Dimensions;

import java.util.List;

public class FeatureFormat extends BaseFormat {

  @Override
  public void bind(TemplateController controller, Placement placement) throws TemplateController.PresenterNotFoundException {

    super.bind(controller, placement);

    List<Advertisement> advertisements = placement.getAdvertisements();
    // The first ad must be a SecondaryContentItem. An empty ad list makes get(0) throw.
    SecondaryContentItem featureAdvertisement = (SecondaryContentItem) advertisements.get(0);

    // A null first ad leaves the feature presenters untouched, although the base binding above has
    // already run.
    if(featureAdvertisement != null){
      ImageButtonPresenter imageButtonPresenter = (ImageButtonPresenter)controller.getPresenter("mainImage");
      imageButtonPresenter.loadImage(featureAdvertisement.getImageUrl());
      imageButtonPresenter.setAction(featureAdvertisement.getClickThroughAction());
      imageButtonPresenter.setBorderEnabled(true);

      ButtonPresenter buttonPresenter = (ButtonPresenter)controller.getPresenter("mainButton");
      buttonPresenter.setText(featureAdvertisement.getButtonText());
      buttonPresenter.setAction(featureAdvertisement.getClickThroughAction());
      // The elevation value comes from Dimensions and is shared with the other card formats here.
      ViewCompat.setElevation(buttonPresenter.getView(), Dimensions.getElevation());

      TextPresenter titleTextPresenter = (TextPresenter)controller.getPresenter("featureTitle");
      titleTextPresenter.setText(featureAdvertisement.getTitle());
      titleTextPresenter.setAction(featureAdvertisement.getClickThroughAction());

      TextPresenter descriptionTextPresenter = (TextPresenter)controller.getPresenter("featureDescription");
      descriptionTextPresenter.setText(featureAdvertisement.getDescription());
      descriptionTextPresenter.setAction(featureAdvertisement.getClickThroughAction());
    }
  }
}
