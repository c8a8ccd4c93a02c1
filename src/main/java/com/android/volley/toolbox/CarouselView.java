/*
 * Runnable that, when run, calls the stored handler's handle with the stored ButtonModel and a
 * false flag.
 */
package com.android.volley.toolbox;

class CarouselView
implements Runnable {
    final ButtonModelHandler handler;
    private final ButtonModel buttonModel;

    CarouselView(ButtonModelHandler handler, ButtonModel buttonModel) {
        this.handler = handler;
        this.buttonModel = buttonModel;
    }

    @Override
    public void run() {
        this.handler.handle(this.buttonModel, false);
    }
}
