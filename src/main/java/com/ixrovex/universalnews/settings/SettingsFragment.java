package com.ixrovex.universalnews.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.RedEye_CTA.R;

/**
 * The Settings screen (drawer "Settings"): the article text size (the system size, or the size of
 * the slider), the about page with the app's version, the privacy policy (SettingsActivity's privacy
 * branch) and the terms of service.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preferences);
    }
}
