/*
 * Binds a postcard from the first ad, after the shared base binding. The image (with a border),
 * the elevated button, the title and the description all carry the ad's click-through action, and
 * a subtext line is filled as well. FormatFactory returns this class for two ids, so both share
 * this one binding.
 */
package com.lanvalor.sdk.format;

import android.support.v4.view.ViewCompat;

import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.SubtextCard;
import com.lanvalor.sdk.util.Dimensions;

public class PostcardFormat extends BaseFormat {

  @Override public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    super.bind(controller, placement);
    // The first ad must be a non-null SubtextCard, or the calls below throw.
    SubtextCard postcardAdvertisement =
        (SubtextCard) placement.getAdvertisements().get(0);

    ImageButtonPresenter imageButtonPresenter =
        (ImageButtonPresenter) controller.getPresenter("mainImage");
    imageButtonPresenter.loadImage(postcardAdvertisement.getImageUrl());
    imageButtonPresenter.setAction(postcardAdvertisement.getClickThroughAction());
    imageButtonPresenter.setBorderEnabled(true);


    ButtonPresenter buttonPresenter =
        (ButtonPresenter) controller.getPresenter("mainButton");
    buttonPresenter.setText(postcardAdvertisement.getButtonText());
    buttonPresenter.setAction(postcardAdvertisement.getClickThroughAction());
    ViewCompat.setElevation(buttonPresenter.getView(), Dimensions.getElevation());


    TextPresenter titleTextPresenter =
        (TextPresenter) controller.getPresenter("postcardTitle");
    titleTextPresenter.setText(postcardAdvertisement.getTitle());
    titleTextPresenter.setAction(postcardAdvertisement.getClickThroughAction());

    TextPresenter descriptionTextPresenter =
        (TextPresenter) controller.getPresenter("postcardDescription");
    descriptionTextPresenter.setText(postcardAdvertisement.getDescription());
    descriptionTextPresenter.setAction(postcardAdvertisement.getClickThroughAction());

    // The subtext gets only text, so it is the one field here not wired to the click-through
    // action.
    TextPresenter subtextTextPresenter =
        (TextPresenter) controller.getPresenter("postcardSubtext");
    subtextTextPresenter.setText(postcardAdvertisement.getSubtext());
  }
}
