/*
 * Turns a view-details object into a newly built Android view, choosing the view class by the
 * details' runtime type. createView is the only entry point. Each private create method calls a
 * single view constructor with the given context, so the details decide only which class is built
 * and none of their fields reach the view here. The factory keeps no state, so one instance can
 * serve any number of calls.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.view.View;

/**
 * Factory class used to construct instances of a view object from it's respective
 * ViewDetails class
 */
public class ViewFactory {

    /**
     * The class has no fields, so this constructor has nothing to set up.
     */
    public ViewFactory() { }

    /**
     * Constructs and returns a view for the specified details
     *
     * @throws IllegalArgumentException If details correspond to unsupported type
     */
    public View createView(Context context, BaseViewDetails details) throws IllegalArgumentException {
        // The instanceof tests run in the order written and the first match wins. If one details
        // class extends another listed here, the subclass's test must stay above its parent's, or
        // the parent's view would be built instead.
        if (details instanceof ContainerViewDetails) {
            return createContainerView(context);
        } else if (details instanceof ButtonViewDetails) {
            return createButtonView(context);
        } else if (details instanceof TextViewDetails) {
            return createTextView(context);
        } else if (details instanceof ImageViewDetails2) {
            // ImageViewDetails2 yields a plain ImageView, while ImageViewDetails, tested further
            // down, yields a ScrollImageView.
            return createImageView(context);
        } else if (details instanceof ImageButtonDetails) {
            return createImageButtonView(context);
        } else if (details instanceof WindowViewDetails) {
            return createWindowView(context);
        } else if (details instanceof HyperscrollerDetails) {
            return createHyperscrollerView(context);
        } else if (details instanceof ImageViewDetails) {
            return createScrollImageView(context);
        } else if (details instanceof CountdownDetails) {
            return createCountdownView(context);
        } else if (details instanceof RibbonViewDetails) {
            return createRibbonView(context);
        } else if (details instanceof SimpleViewDetails) {
            return createVideoContainerView(context);
        } else if (details instanceof CarouselDetails) {
            return createCarouselListView(context);
        } else if (details instanceof MainstageDetails) {
            // Mainstage details produce a MainstageView.
            return createMainstageView(context);
        } else {
            // A null details argument also ends up here, because instanceof is false for null.
            throw new IllegalArgumentException("ViewDetails correspond to unsupported type");
        }
    }

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        return textView;
    }

    private ContainerView createContainerView(Context context) {
        ContainerView containerView = new ContainerView(context);
        return containerView;
    }

    private ButtonView createButtonView(Context context) {
        ButtonView buttonView = new ButtonView(context);
        return buttonView;
    }

    private ImageButtonView createImageButtonView(Context context) {
        ImageButtonView imageButtonView = new ImageButtonView(context);
        return imageButtonView;
    }

    private ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        return imageView;
    }

    private WindowView createWindowView(Context context) {
        return new WindowView(context);
    }

    private HyperscrollerView createHyperscrollerView(Context context) {
        return new HyperscrollerView(context);
    }

    private ScrollImageView createScrollImageView(Context context) {
        return new ScrollImageView(context);
    }

    private CountdownView createCountdownView(Context context) {
        return new CountdownView(context);
    }

    private RibbonView createRibbonView(Context context) {
        return new RibbonView(context);
    }

    private VideoViewContainer createVideoContainerView(Context context) {
        return new VideoViewContainer(context);
    }

    private CarouselListView createCarouselListView(Context context) {
        return new CarouselListView(context);
    }

    /**
     * Declared to return View rather than MainstageView, unlike its siblings; callers of
     * createView see only View either way.
     */
    private View createMainstageView(Context context) {
        return new MainstageView(context);
    }
}
