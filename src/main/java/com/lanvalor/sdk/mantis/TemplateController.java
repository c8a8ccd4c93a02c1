/*
 * Keeps a template's presenters laid out for the current width and forwards viewability changes.
 * As the TemplateView's size listener, it re-runs layout only when the width changes. Each
 * presenter whose dimensions change at that width gets RelativeLayout parameters built from its
 * dimensions and the view-id map. If any presenter has no breakpoint for the width, the whole
 * template is hidden. As a visibility listener, it passes width and height percentages to an
 * optional ViewabilityEventGenerator.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.tracking.ViewabilityEventGenerator;
import com.lanvalor.sdk.util.YMLogger;

import java.util.Collection;
import java.util.HashMap;

public class TemplateController implements TemplateView.SizeListener, ContainerPresenter.VisibilityListener {
    /**
     * Maps keys to view ids for ViewUtils.createLayoutParams. The map is stored as given, not
     * copied.
     */
    private HashMap<String, Integer> viewIds;
    private HashMap<String, BaseViewPresenter> presenters;
    private TemplateView view;
    /**
     * Starts at -1, so the first onSizeChanged with any other width runs layout.
     */
    private int lastWidth = -1;

    public TemplateView getView() {
        return view;
    }
    private ViewabilityEventGenerator eventGenerator;

    public void setEventGenerator(ViewabilityEventGenerator eventGenerator) {
        this.eventGenerator = eventGenerator;
    }

    public static class PresenterNotFoundException extends Exception {
        public PresenterNotFoundException(String detailMessage) {
            super(detailMessage);
        }
    }

    public BaseViewPresenter getPresenter(String key) throws PresenterNotFoundException {
        // The check uses containsKey rather than a null result, so a key mapped to null returns
        // null instead of throwing.
        if (!presenters.containsKey(key)) {
            throw new PresenterNotFoundException("Unable to find presenter - " + key);
        }
        return presenters.get(key);
    }

    public Collection<BaseViewPresenter> getPresenters() {
        // HashMap.values is a live view, so later changes to the map show through the returned
        // collection.
        return presenters.values();
    }

    public TemplateController(HashMap<String, Integer> classIds, HashMap<String, BaseViewPresenter> presenters, TemplateView view) {
        this.viewIds = classIds;
        this.presenters = presenters;
        this.view = view;
        // With a null view no size listener is registered, and getView returns null.
        bindViewListener();
    }

    private void bindViewListener() {
        if (view != null) {
            view.setListener(this);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (width != lastWidth) {
            YMLogger.i("TemplateController", "Adjusting Template to following width in DP - " + width);
            Collection<BaseViewPresenter> views = presenters.values();
            // Every presenter is still visited after a missing breakpoint, so the others get their
            // layout even though the template is then hidden.
            boolean showView = true;
            for (BaseViewPresenter presenter : views) {
                try {
                    if (presenter.hasDimensionsChanged(width)) {
                        ViewDimensions dimensions = presenter.getDimensionsFor(width);
                        RelativeLayout.LayoutParams params = ViewUtils.createLayoutParams(dimensions, viewIds);
                        presenter.applyLayout(params, width);
                    }
                } catch (BaseViewPresenter.BreakpointNotFoundException e) {
                    showView = false;
                }
            }
            if (!showView) {
                this.view.setVisibility(View.GONE);
            } else {
                this.view.setVisibility(View.VISIBLE);
            }
            // The width is recorded even when the template was hidden. A repeat of the same width
            // is skipped, so the template stays hidden until the width changes.
            lastWidth = width;
        }
    }

    @Override
    public void onVisibilityChanged(int widthPercentage, int heightPercentage) {
        if (eventGenerator !=null) {
            eventGenerator.onViewabilityChanged(widthPercentage, heightPercentage);
        }
    }
}
