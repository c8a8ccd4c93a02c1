package com.ixrovex.universalnews.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.RedEye_CTA.R;
import com.ixrovex.universalnews.MainActivity;
import com.ixrovex.universalnews.util.Constants;

/**
 * The welcome slide shown on the first run. Leaving it records that the slides were shown, so
 * OnboardingDetectorActivity goes straight to the main screen from then on, and opens the main
 * screen telling it to skip its splash.
 */
public class OnboardingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        findViewById(R.id.onboarding_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnboarding();
            }
        });
    }

    private void finishOnboarding() {
        getSharedPreferences(Constants.PREFERENCES_FILE, MODE_PRIVATE).edit()
                .putBoolean(Constants.ONBOARDING_SLIDES_SHOWN, true).apply();

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("fromOnboarding", true);
        startActivity(mainIntent);
        finish();
    }
}
