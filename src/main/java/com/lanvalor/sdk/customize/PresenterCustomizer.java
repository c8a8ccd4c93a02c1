/*
 * Pushes values from a FormatConfiguration onto each presenter of a TemplateController, split by
 * presenter type. applyAll goes through the controller's presenters and dispatches on the concrete
 * class to set colors, elevation, margins, padding, heights, font sizes, weights, transforms and
 * typefaces. Most settings are written only when the configured value differs from a fixed
 * per-setting value, so presenters keep their own styling otherwise. Elevation, the placement
 * background color, callout visibility, weight and transform, and title and description typefaces
 * are set without such a check.
 */
package com.lanvalor.sdk.customize;

import android.support.v4.view.ViewCompat;
import android.widget.TextView;

import com.lanvalor.sdk.mantis.BaseViewPresenter;
import com.lanvalor.sdk.mantis.ButtonPresenter;
import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.ContainerView;
import com.lanvalor.sdk.mantis.ContainerViewDetails;
import com.lanvalor.sdk.mantis.FormatConfiguration;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.mantis.TextViewDetails;
import com.lanvalor.sdk.mantis.ViewDimensions;
import com.lanvalor.sdk.util.Dimensions;

import java.util.Collection;
import java.util.HashMap;

/**
 * Encapsulates the logic for applying a format customization to a {@link com.lanvalor.sdk.mantis.TemplateController}
 */
public class PresenterCustomizer {
    FormatConfiguration customization;
    TemplateController presenterController;

    public PresenterCustomizer(FormatConfiguration customization, TemplateController presenterController){
        this.customization = customization;
        this.presenterController = presenterController;
    }

    /**
     * Applies customizations to all {@link com.lanvalor.sdk.mantis.BaseViewPresenter}s of the controller
     */
    public void applyAll(){
        // Each presenter is handled once per call; presenters of a type that matches no branch are
        // left untouched.
        Collection<BaseViewPresenter> presenters = presenterController.getPresenters();
        for (BaseViewPresenter presenter : presenters){
            applyTo(presenter);
        }
    }

    private void applyTo(BaseViewPresenter presenter) {
        // The checks run in order and stop at the first match, so a presenter that is an instance
        // of several of these classes gets only the first treatment.
        if (presenter instanceof ContainerPresenter){
            applyContainer((ContainerPresenter) presenter);
        }
        else if (presenter instanceof ButtonPresenter){
            applyButton((ButtonPresenter) presenter);
        }
        else if(presenter instanceof TextPresenter){
            applyText((TextPresenter) presenter);
        }
        else if(presenter instanceof ImageButtonPresenter){
            applyElevation((ImageButtonPresenter) presenter);
        }
    }

    private void applyElevation(ImageButtonPresenter presenter) {
        // When the shadow flag is off, elevation is set to 0, which also clears any earlier
        // shadow.
        int elevation = 0;
        if (customization.isImageDisplayBoxShadow()){
            elevation = Dimensions.getDefaultElevation();
        }
        ViewCompat.setElevation(presenter.getView(), elevation);
    }

    /**
     * Applies customization options specific to {@link ContainerPresenter}
     */
    private void applyContainer(ContainerPresenter containerPresenter) {
        // The result of applyVisibility is cast to ContainerViewDetails, so a container presenter
        // must return that type; its role selects which settings apply.
        ContainerViewDetails containerViewDetails = (ContainerViewDetails) containerPresenter.applyVisibility();
        if (containerViewDetails.getRole() == ContainerView.BackgroundType.AD_BACKGROUND){
            // -1 is a flag value meaning no custom color is set
            if (customization.getAdBackgroundColor() != -1){
                containerPresenter.setBackgroundColor(customization.getAdBackgroundColor());
            }
            // override elevation if customization indicates
            int elevation = 0;
            if (customization.isAdDisplayBoxShadow()) {
                elevation = Dimensions.getDefaultElevation();
            }
            ViewCompat.setElevation(containerPresenter.getView(), elevation);
        } else if (containerViewDetails.getRole() == ContainerView.BackgroundType.PLACEMENT_BACKGROUND) {
            // Placement backgrounds always take the format background color.
            containerPresenter.setBackgroundColor(customization.getFormatBackgroundColor());

            // A nonzero margin fills the first two Margin arguments and sets the last two to 0 on
            // every dimension entry; a margin of 8 gives Margin(8, 8, 0, 0).
            if (customization.getPlacementMargin() != 0){
                int marginValue = customization.getPlacementMargin();
                ViewDimensions.Margin margin = new ViewDimensions.Margin(
                        marginValue,
                        marginValue,
                        0,
                        0);
                for (ViewDimensions contextualDimensions: containerViewDetails.getDimensions().values()){
                    contextualDimensions.setMargin(margin);
                }
            }
        }
    }

    /**
     * Applies customization options specific to {@link ButtonPresenter}
     */

    private void applyButton(ButtonPresenter buttonPresenter){
        // Each CTA setting is written only when it differs from its own compared value: -1 for the
        // background, the constant shown for border and text color, and 3 for the radius.
        if (customization.getCtaButtonBackgroundColor() != -1){
            buttonPresenter.setBackgroundColor(customization.getCtaButtonBackgroundColor());
        }
        if (customization.getCtaButtonBorderColor() != -16734209){
            buttonPresenter.setBorderColor(customization.getCtaButtonBorderColor());
        }
        if (customization.getCtaButtonTextColor() != -16734209){
            buttonPresenter.setTextColor(customization.getCtaButtonTextColor());
        }
        if (customization.getCtaCornerRadii() != 3){
            buttonPresenter.setCornerRadius(customization.getCtaCornerRadii());
        }
    }

    /**
     * Applies customization options specific to {@link TextPresenter}
     */
    private void applyText(TextPresenter textPresenter){
        // Uses the same cast rule as containers; the role picks the group that runs, and any other
        // role changes nothing.
        TextViewDetails textDetails = (TextViewDetails) textPresenter.applyVisibility();
        switch (textDetails.getRole()){
            case CALLOUT:
                // Visibility is always set to VISIBLE or GONE, so a hidden callout takes no layout
                // space.
                if (customization.getShowCallout()){
                    textPresenter.setVisibility(TextView.VISIBLE);
                } else {
                    textPresenter.setVisibility(TextView.GONE);
                }
                if (customization.getCalloutBackgroundColor() != -1) {
                    textPresenter.setBackgroundColor(customization.getCalloutBackgroundColor());
                }
                if (customization.getCalloutTextColor() != -8421505){
                    textDetails.setTextColor(customization.getCalloutTextColor());
                }
                // A positive padding is set equally on all four sides of every dimension entry,
                // each with its own Padding object; zero or negative leaves padding as it was.
                if (customization.getCalloutPadding() > 0){
                    int paddingValue = customization.getCalloutPadding();
                    for (ViewDimensions contextualDimensions : (Collection<ViewDimensions>) textDetails.getDimensions().values()){
                        ViewDimensions.Padding padding = new ViewDimensions.Padding(
                                paddingValue,
                                paddingValue,
                                paddingValue,
                                paddingValue
                        );
                        contextualDimensions.setPadding(padding);
                    }
                }
                // Height and font size are compared with 24 and 12, and only values that differ
                // are written.
                if (customization.getCalloutHeight() != 24){
                    for (ViewDimensions contextualDimensions: (Collection<ViewDimensions>)textDetails.getDimensions().values()){
                        contextualDimensions.setHeight(customization.getCalloutHeight());
                    }
                }
                if (customization.getCalloutFontSize() != 12){
                    // A new map with a single entry keyed by width 280 carries the configured size
                    // and is passed whole to setFontSizesByWidth.
                    HashMap<Integer, Integer> fontSizesByWidth = new HashMap<Integer, Integer>();
                    fontSizesByWidth.put(280, customization.getCalloutFontSize());
                    textDetails.setFontSizesByWidth(fontSizesByWidth);
                }
                textPresenter.setFontWeight(customization.getCalloutFontWeight());
                textPresenter.setTransform(customization.getCalloutFontTransform());
                break;
            case TITLE:
                // Title and description colors are written only when they differ from the compared
                // constant; their typefaces are always set.
                if (customization.getTitleTextColor() != -16777216){
                    textDetails.setTextColor(customization.getTitleTextColor());
                }
                textPresenter.setTypeface(customization.getTitleFontFamily());
                break;
            case DESCRIPTION:
                if (customization.getDescriptionTextColor() != -16777216){
                    textDetails.setTextColor(customization.getDescriptionTextColor());
                }
                textPresenter.setTypeface(customization.getDescriptionFontFamily());
                break;
            default:
                break;
        }
    }

}
