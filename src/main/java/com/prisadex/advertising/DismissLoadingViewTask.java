/*
 * Runnable that tells the controller's ad view to dismiss its loading view when run.
 */
package com.prisadex.advertising;

final class DismissLoadingViewTask implements Runnable{
    
    private AdController host;
    
    DismissLoadingViewTask(final AdController adController){
        this.host = adController;
    }
    
    @Override
    public final void run() {
        this.host.adView.dismissLoadingView();
    }

}
