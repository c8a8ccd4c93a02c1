/*
 * Shared binding step for the ad formats here: it writes the placement callout text, decides
 * whether the retargeting icon is shown and where its click leads, and registers the controller as
 * the click listener on the main container. Each format subclass in this package calls it through
 * super, some before and some after filling its own presenters.
 */
package com.lanvalor.sdk.format;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.URLUtil;

import com.lanvalor.sdk.ApiUrls;
import com.lanvalor.sdk.ClickAction;
import com.lanvalor.sdk.ClickThroughActionFactory;
import com.lanvalor.sdk.R;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.AssetManager2;
import com.lanvalor.sdk.model.Placement;

public abstract class BaseFormat {

  /**
   * Presenters are looked up by id in the controller. A missing id raises
   * PresenterNotFoundException and stops binding at that point, so presenters set before it keep
   * their values.
   */
  public void bind(TemplateController controller, Placement placement)
      throws TemplateController.PresenterNotFoundException {

    TextPresenter calloutPresenter =
        (TextPresenter) controller.getPresenter("placementCallout");
    calloutPresenter.setText(placement.getCalloutText());

    // The icon link defaults to the privacy URL. The first ad with a valid retargeting URL other
    // than "invalid_url" replaces it, and the retargeted flag is read for every ad.
    boolean containsRetargetedAd = false;
    boolean retargetedUrlFound = false;
    String retargetedUrl = ApiUrls.getPrivacyUrl();
    for (Advertisement advertisement : placement.getAdvertisements()) {
      if (advertisement.isRetargeted()) containsRetargetedAd = true;
      String retargetingUrl = advertisement.getRetargetingUrl();
      if (!retargetedUrlFound && !"invalid_url".equals(retargetingUrl)
          && URLUtil.isValidUrl(retargetingUrl)) {
        retargetedUrl = advertisement.getRetargetingUrl();
        retargetedUrlFound = true;
      }
    }

    ImageViewPresenter retargetingIconPresenter =
        (ImageViewPresenter) controller.getPresenter("retargetingIcon");

    // The icon is shown only when at least one ad is retargeted. Its click opens retargetedUrl,
    // which stays the privacy URL unless the loop found a usable URL. Example: ads whose URLs are
    // "invalid_url" and then a valid one link to the second ad's URL.
    if (containsRetargetedAd) {

      ClickThroughActionFactory factory = new ClickThroughActionFactory();
      ClickAction retargetingAction = factory.createWebsiteAction(retargetedUrl);
      retargetingIconPresenter.setAction(retargetingAction);

      // The bitmap is decoded from resources on each bind and cached under the same key that
      // loadImage is given next.
      final Bitmap retargetingIconDrawable =  BitmapFactory.decodeResource(YMSdk.getAppContext().getResources(), R.drawable.adchoicesicon);
      retargetingIconDrawable.setHasAlpha(true);
      AssetManager2.getInstance().cacheBitmap("adchoicesicon", retargetingIconDrawable);

      retargetingIconPresenter.loadImage("adchoicesicon");
    } else {

      retargetingIconPresenter.setVisibility(View.GONE);
    }

    ContainerPresenter mainContainer =
        (ContainerPresenter) controller.getPresenter("mainContainer");
    // The controller itself handles clicks for the whole container.
    mainContainer.addClickListener(controller);
  }
}
