package com.lanvalor.sdk;

import android.content.Context;

import com.lanvalor.sdk.customize.PresenterCustomizer;
import com.lanvalor.sdk.format.BaseFormat;
import com.lanvalor.sdk.format.FormatFactory;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TemplateDetails;
import com.lanvalor.sdk.mantis.TemplateDetailsParser;
import com.lanvalor.sdk.mantis.TemplateViewInflater;
import com.lanvalor.sdk.tracking.ViewabilityEventGenerator;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * Creates a View for a Placement. Steps:
 * 1) hold the placement
 * 2) request the template for the placement
 * 3) build the template controller from the template data
 * 4) pass the template controller to the listener
 */

public class PlacementViewCreator implements TemplateManager.TemplateListener {

    ViewCreatorListener listener;
    Placement placement;

    Context context;

    /***
     * Stores the context and the ViewCreatorListener that is notified when the view is built.
     */

    public PlacementViewCreator(Context context, ViewCreatorListener listener) {
        this.context  = context;
        this.listener  = listener;
    }

    /***
     * Setter for Placement, calls the request for the template
     */

    public void setPlacement(Placement placement) {
        // Setting a placement starts the template request at once. A null placement only logs an
        // error.
        this.placement = placement;
        requestTemplate();
    }

    /***
     * Requests template for placement if placement is not equal to null
     */

    private void requestTemplate() {
        if (this.placement != null) {
            YMLogger.i("PlacementViewCreator", "6 - Beginning Template Request for placement ID - " + placement.getPlacementId());
            // This object is the callback, so onTemplateReady runs when the template data arrives.
            TemplateManager.getInstance().requestTemplate(placement, this);

        } else {
            YMLogger.e("PlacementViewCreator", "Placement is null");
        }
    }

    /***
     * Builds the placement view with the stored placement and the templateData passed in
     * @param templateData data that we need to build the actual view with
     */
    private void buildPlacementView(String templateData) throws JSONException {

        YMLogger.i("PlacementViewCreator", "10 - Building Placement View from template data for placement ID - " + placement.getPlacementId());

        // Any failure while parsing, inflating, binding or customizing is logged here. The
        // listener gets onViewCreated only when every step succeeds.
        try {
            JSONObject jsonObject = new JSONObject(templateData);
            TemplateDetails templateDetails = TemplateDetailsParser.parse(jsonObject);

            TemplateViewInflater inflater = new TemplateViewInflater();
            TemplateController controller = inflater.inflate(context, templateDetails);

            // Viewability events carry the placement's page view id and time, linking them to the
            // response that delivered this placement.
            ViewabilityEventGenerator eventGenerator = new ViewabilityEventGenerator(
                    new com.lanvalor.sdk.util.Clock(),
                    placement.getPageViewId(),
                    placement.getPageViewTime(),
                    placement.getPlacementId());
            controller.setEventGenerator(eventGenerator);

            // Binds placement data to presenters
            BaseFormat format = new FormatFactory().createFormat(placement.getCreativeFormatId());
            format.bind(controller, placement);

            // Applies the placement's customization to the bound presenters
            PresenterCustomizer customizer = new PresenterCustomizer(placement.getCustomization(), controller);
            customizer.applyAll();

            if (listener != null) {

                listener.onViewCreated(controller);
            }
        } catch (TemplateController.PresenterNotFoundException ex2) {
            // Raised when the inflated template lacks a presenter the format needs.
            YMLogger.e("PlacementViewCreator", "Required presenter not found", ex2);
            if (listener != null) {
                listener.onError();
            }
        } catch (Exception ex3) {
            YMLogger.e("PlacementViewCreator", "Error building template", ex3);
            if (listener != null) {
                listener.onError();
            }
        }
    }

    @Override
    public void onTemplateReady(String templateData) {
        try {
            buildPlacementView(templateData);
        } catch (JSONException ex2) {
            if (listener != null) {
                listener.onError();
            }
        }
    }



    /**
     * Callbacks for the outcome of building a placement view.
     */
    public interface ViewCreatorListener {
        void onViewCreated(TemplateController template);
        void onError();
    }
}
