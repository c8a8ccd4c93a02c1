/*
 * Maps a view details object to the presenter for its kind. create tests the runtime type against
 * each details class in a fixed order and passes the details to the matching presenter's
 * constructor through a private helper. A type that matches none of them raises
 * UnsupportedViewException.
 */
package com.lanvalor.sdk.mantis;

public class ViewPresenterFactory {

    /**
     * Checks run top to bottom and the first match wins, so a details class that extends another
     * listed class must be checked before it to get its own presenter. A null argument fails every
     * instanceof test and ends in UnsupportedViewException.
     */
    public static BaseViewPresenter create(BaseViewDetails viewDetails) throws UnsupportedViewException {
        BaseViewPresenter retVal;
        if (viewDetails instanceof ButtonViewDetails) {
            retVal = createButtonPresenter((ButtonViewDetails)viewDetails);
        } else if (viewDetails instanceof ContainerViewDetails) {
            retVal = createContainerPresenter((ContainerViewDetails)viewDetails);
        } else if (viewDetails instanceof ImageViewDetails2) {
            retVal = createImagePresenter((ImageViewDetails2)viewDetails);
        } else if (viewDetails instanceof TextViewDetails) {
            retVal = createTextPresenter((TextViewDetails)viewDetails);
        } else if (viewDetails instanceof ImageButtonDetails) {
            retVal = createImageButtonPresenter((ImageButtonDetails)viewDetails);
        } else if (viewDetails instanceof WindowViewDetails) {
            // Window details produce a BlurredBackgroundWindow, which the return type of create
            // shows is a BaseViewPresenter.
            retVal = createWindowPresenter((WindowViewDetails)viewDetails);
        } else if (viewDetails instanceof HyperscrollerDetails) {
            retVal = createHyperscrollerPresenter((HyperscrollerDetails)viewDetails);
        } else if (viewDetails instanceof ImageViewDetails) {
            // ImageViewDetails is a separate check from ImageViewDetails2 above and yields a
            // SlidingImagePresenter.
            retVal = createPullPresenter((ImageViewDetails)viewDetails);
        } else if (viewDetails instanceof CountdownDetails) {
            retVal = createCountdownPresenter((CountdownDetails) viewDetails);
        } else if (viewDetails instanceof RibbonViewDetails) {
            retVal = createRibbonPresenter((RibbonViewDetails) viewDetails);
        } else if (viewDetails instanceof SimpleViewDetails) {
            // SimpleViewDetails gives a VideoPresenter, so any details subtype not matched above
            // would get one too.
            retVal = createVideoPresenter((SimpleViewDetails)viewDetails);
        } else if (viewDetails instanceof CarouselDetails) {
            retVal = createCarouselPresenter((CarouselDetails)viewDetails);
        } else if (viewDetails instanceof MainstageDetails) {
            // MainstageDetails goes through createViewPresenter, which returns a
            // MainstagePresenter.
            retVal = createViewPresenter((MainstageDetails)viewDetails);
        } else {
            throw new UnsupportedViewException();
        }
        return retVal;
    }

    /**
     * Each helper wraps a single constructor, and its narrower return type records which presenter
     * class a details type maps to.
     */
    private static ButtonPresenter createButtonPresenter(ButtonViewDetails buttonViewDetails) {
        return new ButtonPresenter(buttonViewDetails);
    }

    private static ContainerPresenter createContainerPresenter(ContainerViewDetails containerViewDetails) {
        return new ContainerPresenter(containerViewDetails);
    }

    private static ImageViewPresenter createImagePresenter(ImageViewDetails2 imageViewDetails) {
        return new ImageViewPresenter(imageViewDetails);
    }

    private static TextPresenter createTextPresenter(TextViewDetails textViewDetails) {
        return new TextPresenter(textViewDetails);
    }

    private static ImageButtonPresenter createImageButtonPresenter(ImageButtonDetails imageButtonViewDetails) {
        return new ImageButtonPresenter(imageButtonViewDetails);
    }

    private static BlurredBackgroundWindow createWindowPresenter(WindowViewDetails windowViewDetails) {
        return new BlurredBackgroundWindow(windowViewDetails);
    }

    private static HyperscrollerPresenter createHyperscrollerPresenter(HyperscrollerDetails hyperscrollerViewDetails) {
        return new HyperscrollerPresenter(hyperscrollerViewDetails);
    }

    private static SlidingImagePresenter createPullPresenter(ImageViewDetails pullViewDetails) {
        return new SlidingImagePresenter(pullViewDetails);
    }

    private static CountdownPresenter createCountdownPresenter(CountdownDetails countdownClockViewDetails) {
        return new CountdownPresenter(countdownClockViewDetails);
    }

    private static RibbonPresenter createRibbonPresenter(RibbonViewDetails ribbonViewDetails) {
        return new RibbonPresenter(ribbonViewDetails);
    }

    private static VideoPresenter createVideoPresenter(SimpleViewDetails simpleViewDetails) {
        return new VideoPresenter(simpleViewDetails);
    }

    private static CarouselPresenter createCarouselPresenter(CarouselDetails carouselViewDetails) {
        return new CarouselPresenter(carouselViewDetails);
    }

    private static MainstagePresenter createViewPresenter(MainstageDetails mainstageViewDetails) {
        return new MainstagePresenter(mainstageViewDetails);
    }

    /**
     * A checked exception, so every caller of create must handle details types that have no
     * presenter.
     */
    public static class UnsupportedViewException extends Exception {}
}
