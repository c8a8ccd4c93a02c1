/*
 * Base presenter that owns one attached view and the details object describing its style and its
 * dimensions per width. Setters store values in the details or in fields and reapply them to the
 * view once one is attached; before attachView they are only stored. Layout is driven by a
 * template width: getDimensionsFor picks the breakpoint entry, applyLayout applies its padding and
 * the layout params, and hasDimensionsChanged compares against the width last applied. A click on
 * the view runs the click action, then each registered listener.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.ClickAction;
import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.NullClickThroughAction;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseViewPresenter implements View.OnClickListener {

    protected ClickAction action;

    protected List<ClickListener> clickListeners;

    /**
     * Width of the last successful applyLayout. The start value -1 matches no breakpoint, so
     * before the first layout hasDimensionsChanged compares against no dimensions.
     */
    private int lastTemplateWidth = -1;

    protected View view;
    private int visibility;

    public static class BreakpointNotFoundException extends Exception {
    }

    protected BaseViewDetails viewDetails;

    public BaseViewPresenter(BaseViewDetails viewDetails) {
        this.visibility = View.VISIBLE;
        this.viewDetails = viewDetails;
        // Starts with a NullClickThroughAction, so onClick has an action to call before setAction
        // is used.
        action = new NullClickThroughAction();
        clickListeners = new ArrayList<>();
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        applyVisibility();
    }

    public View getView() {
        return view;
    }

    public void setAction(ClickAction action) {
        this.action = action;
    }

    public void setBackgroundColor(int backgroundColor) {
        viewDetails.setBackgroundColor(backgroundColor);
        applyStyle();
    }

    public interface ClickListener {
        void onAction();
    }

    public void addClickListener(ClickListener clickListener) {
        if (clickListener != null) {
            clickListeners.add(clickListener);
        }
    }

    protected void applyStyle() {
        if (view != null) {
            applyVisibility();
            view.setBackgroundColor(viewDetails.getBackgroundColor());
        }
    }

    private void applyVisibility() {
        if (view != null) {
            // Only the three View visibility constants reach the view; any other value stays in
            // the field and is only logged.
            switch (visibility) {
                case View.VISIBLE:
                case View.INVISIBLE:
                case View.GONE:
                    view.setVisibility(visibility);
                    break;
                default:
                    YMLogger.w("Presenter", "Attempting to set invalid visibility status to view");
                    break;
            }
        }
    }

    public boolean hasDimensionsChanged(int templateWidth) throws BreakpointNotFoundException {
        boolean changed = false;

        // When no breakpoint fits the last width, as before the first successful applyLayout, the
        // old dimensions stay null and any new dimensions that are found count as a change.
        ViewDimensions curDimensions = null;
        try {
            curDimensions = getDimensionsFor(lastTemplateWidth);
        } catch (BreakpointNotFoundException e) {
        }

        // Unlike the old width, a missing breakpoint for the new width is thrown to the caller.
        // Example: with breakpoints 320 and 600, last width 400 and new width 500 both pick 320,
        // so the result is false; new width 700 picks 600 and gives true if those dimensions
        // differ by equals.
        ViewDimensions newDimensions = getDimensionsFor(templateWidth);
        if (newDimensions != null && !newDimensions.equals(curDimensions)) {
            changed = true;
        }
        return changed;
    }

    /**
     * Picks the largest breakpoint key not above templateWidth. For example, keys 320 and 600 with
     * width 500 give 320, and width 200 throws. Key 0, the entry of a view without dimensions,
     * fits every width.
     */
    public ViewDimensions getDimensionsFor(int templateWidth) throws BreakpointNotFoundException {
        List<Integer> keys = new ArrayList<>(viewDetails.getDimensions().keySet());
        Collections.sort(keys);

        // Starting at -1 means a negative key is never chosen and an empty map always throws.
        int largestSupportedWidth = -1;
        for (Integer i : keys) {
            if (i > largestSupportedWidth && i <= templateWidth) {
                largestSupportedWidth = i;
            }
        }

        if (largestSupportedWidth < 0) {
            throw new BreakpointNotFoundException();
        }

        return viewDetails.getDimensions().get(largestSupportedWidth);
    }

    public void applyLayout(final RelativeLayout.LayoutParams layoutParams, int templateWidth) {
        try {
            if (view != null) {
                // Padding values are in dp and are converted to pixels before setPadding.
                ViewDimensions.Padding p = getDimensionsFor(templateWidth).getPadding();
                DisplaySettings ds = DisplaySettings.getInstance();

                view.setPadding(ds.dpToPx(p.getLeft()),
                        ds.dpToPx(p.getTop()),
                        ds.dpToPx(p.getRight()),
                        ds.dpToPx(p.getBottom()));

                // The layout params are set on a later turn of the view's message queue rather
                // than during this call, followed by requestLayout so they take effect.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setLayoutParams(layoutParams);
                        view.requestLayout();
                    }
                });
            }
            // Recorded even when no view is attached, but not when the width has no breakpoint,
            // because the throw skips this line.
            lastTemplateWidth = templateWidth;
        } catch (BreakpointNotFoundException e) {
            // No breakpoint fits this width; lastTemplateWidth stays unchanged.
        }
    }

    @Override
    public void onClick(View v) {
        // The click action runs first, with the application context from YMSdk; the listeners then
        // run in the order they were added.
        action.perform(YMSdk.getAppContext());
        for (ClickListener clickListener : clickListeners) {
            if (clickListener != null) {
                clickListener.onAction();
            }
        }
    }

    public void attachView(View view) {
        this.view = view;
        // A recycled view belongs to the presenter attached last; the image presenters check this
        // so that an earlier one's late download leaves the view alone.
        view.setTag(this);
    }
}
