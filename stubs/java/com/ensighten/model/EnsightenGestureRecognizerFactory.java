// Stand-in for the Ensighten SDK's gesture recognizer factory (not served by any registry): the
// four-finger gesture opened Ensighten's debug console; here it recognizes nothing.
package com.ensighten.model;

import android.view.MotionEvent;

public final class EnsightenGestureRecognizerFactory {
    private static final GestureRecognizer FOUR_FINGER = new GestureRecognizer();

    private EnsightenGestureRecognizerFactory() {}

    public static GestureRecognizer getFourFingerGestureRecognizer() {
        return FOUR_FINGER;
    }

    public static final class GestureRecognizer {
        public boolean process(MotionEvent event) {
            return false;
        }
    }
}
