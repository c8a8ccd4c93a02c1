package com.ixrovex.universalnews.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.RedEye_CTA.R;
import com.adobe.mobile.Config;
import com.comscore.analytics.comScore;
import com.ensighten.Ensighten;
import com.ensighten.model.EnsightenGestureRecognizerFactory;
import com.ensighten.model.activity.EnsightenActivityHandler;
import com.ixrovex.universalnews.MainActivity;

/**
 * Activity responsible for detecting whether or not the onboarding slides have been shown previously.
 */

public class OnboardingDetectorActivity extends Activity {

    /**
     * Decides where the app opens and then finishes. No layout is set, so this screen is never
     * visible: it only starts MainActivity or OnboardingActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle override reports to Ensighten before calling the superclass method.
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreate", new Object[]{savedInstanceState});
        super.onCreate(savedInstanceState);

        /*
         * Initialize Ensighten.
         */
        Ensighten.bootstrap(this, getString(R.string.ensighten_client_id), getString(R.string.ensighten_app_id), true);

        /*
         * Return whether or not the onboarding slides have already been shown.
         */
        boolean didShowSlides = getSharedPreferences("secure_preferences", MODE_PRIVATE).getBoolean("onboarding_slides_shown", false);

        /*
         * If the slides have been shown, bypass them and go directly to the MainActivity.
         */
        if (didShowSlides) {

            // Only this branch forwards the p2pid extra. The onboarding path starts
            // OnboardingActivity without it.
            Intent mainIntent = new Intent(this, MainActivity.class);

            /*
             * Pass p2pId as an extra to the MainActivity as long as it is not empty.
             */
            String p2pId = getIntent().getStringExtra("p2pid-key");
            // isEmpty treats a missing (null) extra and an empty string alike, so neither is
            // copied to MainActivity.
            if (!TextUtils.isEmpty(p2pId)) {
                mainIntent.putExtra("p2pid-key", p2pId);
            }

            startActivity(mainIntent);

        } else {

            /*
             * If the slides have not yet been shown, show them.
             */
            startActivity(new Intent(this, OnboardingActivity.class));

        }

        // Finishing after startActivity removes this screen from the back stack. Back from the
        // next screen then does not return to an empty activity.
        finish();

        /*
         * Process View Event.
         */
        Ensighten.processView(this, "onCreate");

    }

    @Override
    public void onResume() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onResume", null);
        super.onResume();

        /*
         * Collect Lifecycle Data.
         */
        Config.collectLifecycleData();

        /*
         * Tag this activity as an entry point
         */
        comScore.onEnterForeground();

        /*
         * Process View Event.
         */
        Ensighten.processView(this, "onResume");

    }

    @Override
    protected void onPause() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onPause", null);
        super.onPause();

        /*
         * Tag this activity as an exit point
         */
        comScore.onExitForeground();

        /*
         * Process View Event.
         */
        Ensighten.processView(this, "onPause");

    }

    /**
     * Every touch is shown to the four-finger recognizer first. The result still comes from super,
     * so the recognizer never consumes an event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        EnsightenGestureRecognizerFactory.getFourFingerGestureRecognizer().process(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onActivityResult",
                new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        EnsightenActivityHandler.onLifecycleMethod(this, "onCreateDialog", new Object[]{Integer.valueOf(id), args});
        // The one-argument super overload is called, so args reaches only the Ensighten hook.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onDestroy", null);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onRestart", null);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStart", null);
        super.onStart();
        Ensighten.processView(this, "onStart");
    }

    @Override
    protected void onStop() {
        EnsightenActivityHandler.onLifecycleMethod(this, "onStop", null);
        super.onStop();
    }

}
