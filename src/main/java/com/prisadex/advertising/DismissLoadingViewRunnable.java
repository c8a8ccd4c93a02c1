package com.prisadex.advertising;

/**
 * Dismisses the loading view of the controller's ad view
 */
final class DismissLoadingViewRunnable implements Runnable{

    private AdController host;
    
    DismissLoadingViewRunnable(final AdController adController){
        this.host = adController;
    }
    
    @Override
    public final void run() {
        host.adView.dismissLoadingView();
    }

}
