/*
 * Lets a video view drive its host activity: set content and orientation, finish, and start other
 * activities for a result.
 */
package com.syrodex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public interface BaseVideoViewControllerListener {
    void onSetContentView(View view);

    void onSetRequestedOrientation(int requestedOrientation);

    void onFinish();

    void onStartActivityForResult(Class<? extends Activity> clazz, int requestCode,
            Bundle extras);
}
