package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.view.View;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

/**
 * Not reusable across templates. viewIds and presenters accumulate over every inflate call, and
 * each TemplateController receives these same map instances.
 */
public class TemplateViewInflater {
    private ViewFactory viewFactory;

    // Map each unique view name to a new viewId
    private HashMap<String, Integer> viewIds = new HashMap<>();

    // Maintain a map of all presenters for the inflated views
    private HashMap<String, BaseViewPresenter> presenters = new HashMap<>();

    public TemplateViewInflater() {
        viewFactory = new ViewFactory();
    }

    /**
     * Inflate a full Mantis view
     * @param context the activity context to inflate views
     * @param details the template details to inform view construction
     * @return a {@link TemplateController} instance containing the full view heirarchy and
     * bindings to views for further sdk interaction
     */
    public TemplateController inflate(Context context, TemplateDetails details) {
        TemplateView templateView = new TemplateView(context);
        // Ids for the whole tree must exist before inflation, because inflateView only looks ids
        // up.
        assignViewIds(details);

        for (BaseViewDetails viewDetails: details.getViews()) {
            View childView = inflateView(context, viewDetails);
            templateView.addView(childView);
        }

        TemplateController controller = new TemplateController(viewIds, presenters, templateView);

        return controller;
    }

    private View inflateView(Context context, BaseViewDetails details) {
        View view = viewFactory.createView(context, details);

        // Views named "unnamed_view" never receive an id.
        if (viewIds.containsKey(details.getName())) {
            view.setId(viewIds.get(details.getName()));
        }

        if (details instanceof ContainerViewDetails) {
            ContainerView containerView = (ContainerView) view;

            for (BaseViewDetails childViewDetails: ((ContainerViewDetails) details).getChildren()) {
                View childView = inflateView(context, childViewDetails);
                containerView.addView(childView);
            }
        }

        // If the presenter fails, the view is logged and still returned without one. Presenters
        // are keyed by name, and children are inflated first, so a later view with the same name
        // replaces an earlier presenter.
        try {
            BaseViewPresenter presenter = ViewPresenterFactory.create(details);
            presenter.attachView(view);
            presenters.put(details.getName(), presenter);
        } catch (ViewPresenterFactory.UnsupportedViewException | IllegalArgumentException e) {
            YMLogger.w("TemplateViewInflater", "Error creating presenter - " + e.getClass().getName());
        }

        return view;
    }

    private void assignViewIds(TemplateDetails templateDetails) {
        for (BaseViewDetails details : templateDetails.getViews()) {
            assignViewId(details);
        }
    }

    private void assignViewId(BaseViewDetails details) {
        if (details instanceof ContainerViewDetails) {
            for (BaseViewDetails childDetails : ((ContainerViewDetails) details).getChildren()) {
                assignViewId(childDetails);
            }
        }

        // Children are handled before their parent. The first occurrence of a name gets the id,
        // and duplicates share it.
        if (!details.getName().equals("unnamed_view") && !viewIds.containsKey(details.getName())) {
            int viewId = ViewUtils.nextViewId();
            viewIds.put(details.getName(), viewId);
        }
    }
}
